package unnamed;

/**
 * Receives emoji picks and panel open and dismiss events from the popups.
 */
public interface EmojiCallback {
	/**
	 * Called when an emoji has been selected
	 * @param emoji The emoji code that has been selected
	 */
    void onEmojiSelected(String emoji);

    void onPanelOpened();

	/**
	 * Called after the popup has been dismissed by a touch outside of it
	 */
    void onPanelDismissed();
}
