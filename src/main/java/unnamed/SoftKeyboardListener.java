package unnamed;

/**
 * Implementers get a refresh request and show and hide notices through these three callbacks.
 */
public interface SoftKeyboardListener {

	void onLayoutChanged();

	void onKeyboardShown();

	void onKeyboardHidden();
}
