package unnamed;

/**
 * The view holding the chat's messages and input; the media bar tells it before and after the
 * keyboard or a media panel changes the layout.
 */
public interface MainHolder {
	void onLayoutWillChange();

	void onLayoutChanged();
}
