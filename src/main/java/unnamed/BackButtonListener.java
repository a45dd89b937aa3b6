package unnamed;

/**
 * Gets the back key from CustomEditText before the IME does.
 */
public interface BackButtonListener {

	void onBackButtonPressed();
}
