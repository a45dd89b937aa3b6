package unnamed;

/**
 * Callbacks for a change in loading state and for a retry request.
 */
public interface LoadListener {
	void onLoadingChanged(boolean isLoading);
	void onRetry();
}
