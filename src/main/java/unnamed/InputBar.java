package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The chat screen's input bar (the media bar): text entry with its keyboard and emoji panel, the
 * media buttons, and the state it keeps across the chat's lifecycle. It also takes the emoji
 * panel's picks.
 */
public interface InputBar extends EmojiCallback {
	void initViews();

	void setListener(MediaBarListener listener);

	void setMeetMeUser(boolean isMeetMeUser);

	EditText getEditText();

	void insertText(String text);

	void showKeyboard();

	void onKeyboardShown();

	void onKeyboardHidden();

	void setSmileysMenuVisible(boolean visible);

	boolean isSmileysMenuVisible();

	boolean hasNoActiveMediaButton();

	void closeActiveMedia(boolean doCallback);

	void onSaveInstanceState(Bundle bundle);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onActivityResult(int requestCode, int resultCode, Intent data, Context context);

	void onStart();

	void onStop();

	void onResume();

	void onPause();

	/** An emoji picked on the panel is typed into the text. */
	@Override
	default void onEmojiSelected(String emoji) {
		insertText(emoji);
	}

	/** The emoji panel's delete key: removes the character before the cursor. */
	@Override
	default void onDeletePressed() {
		getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	default void onPanelDismissed() {
		setSmileysMenuVisible(false);
	}
}
