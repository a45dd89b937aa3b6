package unnamed;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;

/**
 * The text part of the simple chat input bar, the bar without media buttons: an InputBarView found
 * by the simple bar's ids that also hands its listener back to the bar and shows or hides the
 * keyboard when the bar is activated or deactivated.
 */
public class InputHelper extends InputBarView {
	private MediaBarListener listener;

	public InputHelper(Context context, View bar, TextWatcher textWatcher) {
		super(context, bar, textWatcher);
	}

	@Override
	public InputHelper withSendButton(int id) {
		super.withSendButton(id);
		return this;
	}

	public InputHelper withMessageText(int id) {
		withEditText(id);
		return this;
	}

	public MediaBarListener getListener() {
		return listener;
	}

	public void setMediaListener(MediaBarListener listener) {
		this.listener = listener;
		setListener(listener);
	}

	public void activate() {
		showKeyboard();
	}

	public void deactivate() {
		hideKeyboard();
	}

	public void resetInput() {
		getEditText().setText("");
	}

	/** Hides the keyboard and tells the listener, which closes the smileys menu. */
	public void hideMediaBar() {
		hideKeyboard();
		listener.onMediaBarHidden();
	}

	/** Nothing to bring back: the keyboard comes up again when the text is tapped. */
	public void onResume() {
	}

	/** A paused screen leaves no keyboard up. */
	public void onPause() {
		hideKeyboard();
	}
}
