package unnamed;

/**
 * Told on the main thread how a TwitterShare went: onShared when the post was handed to the
 * Twitter app, onShareFailed when it could not be.
 */
public interface ShareListener {

	void onShared();

	void onShareFailed();
}
