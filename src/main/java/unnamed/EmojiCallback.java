package unnamed;

/**
 * Receives emoji picks, delete presses and panel dismiss events from the emoji panel and popups.
 */
public interface EmojiCallback {
	/**
	 * Called when an emoji has been selected
	 * @param emoji The emoji code that has been selected
	 */
    void onEmojiSelected(String emoji);

	/**
	 * Called when the emoji panel's delete button is pressed, and repeated while it is held (after
	 * 700 ms, then every 200 ms)
	 */
    void onDeletePressed();

	/**
	 * Called after the popup has been dismissed by a touch outside of it
	 */
    void onPanelDismissed();
}
