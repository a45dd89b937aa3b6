package unnamed;

import android.text.Editable;

/**
 * Callbacks a media bar sends to its host; showIcebreakerIfDue is the only one with a result (false
 * when it opened the icebreaker popup).
 */
public interface MediaBarListener {

	boolean showIcebreakerIfDue();

	void onMediaBarShown();
	void onMediaBarHidden();

	void onGalleryClicked();
	void onGiftsClicked();
	void onSmileysMenuDismissed();
	void onPickImageRequested();

	void sendMessage(String text);
	void onInputFocusChanged(boolean focused);

	void onInputActivated();
	void onInputDeactivated();

	void onTextEdited(Editable editable_arg);
}
