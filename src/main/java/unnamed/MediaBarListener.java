package unnamed;

import android.text.Editable;

/**
 * Callbacks a media bar sends to its host; isMediaBarVisible is the only query.
 */
public interface MediaBarListener {

	boolean isMediaBarVisible();

	void onMediaBarShown();
	void onMediaBarHidden();

	void onNextClicked();
	void onPreviousClicked();
	void onPlayClicked();
	void onPauseClicked();

	void sendMessage(String text);
	void onInputFocusChanged(boolean focused);

	void onSeekStart();
	void onSeekEnd();

	void onTextEdited(Editable editable_arg);
}
