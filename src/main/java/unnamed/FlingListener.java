package unnamed;

/**
 * Told by HorizontalListView when a fling starts and when it has stopped.
 */
public interface FlingListener {

	void onFling();

	void onFlingEnded();
}
