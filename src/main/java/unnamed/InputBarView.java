package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The text part of an input bar: the edit text and send button found in the bar's view. It shows
 * and hides the keyboard, keeps the keyboard state the bar reports, and tells the bar's listener
 * of typing, focus changes and the text to send.
 */
public class InputBarView {
	private final Context context;
	private final View root;
	private final TextWatcher textWatcher;
	private int editTextId;
	private int sendButtonId;
	private EditText editText;
	private View sendButton;
	private MediaBarListener listener;
	private boolean keyboardShown = false;

	public InputBarView(Context context, View root, TextWatcher textWatcher) {
		this.context = context;
		this.root = root;
		this.textWatcher = textWatcher;
	}

	public InputBarView withEditText(int id) {
		editTextId = id;
		return this;
	}

	public InputBarView withSendButton(int id) {
		sendButtonId = id;
		return this;
	}

	public void initViews() {
		editText = (EditText) root.findViewById(editTextId);
		sendButton = root.findViewById(sendButtonId);
		editText.addTextChangedListener(textWatcher);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onTextEdited(s);
				}
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				onEditTextFocusChange(view, hasFocus);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	protected void onEditTextFocusChange(View view, boolean hasFocus) {
		if (listener != null) {
			listener.onInputFocusChanged(hasFocus);
		}
	}

	/** Blank text is not sent; sent text is cleared from the edit text. */
	private void send() {
		String text = editText.getText().toString().trim();
		if (text.length() > 0 && listener != null) {
			listener.sendMessage(text);
			editText.setText("");
		}
	}

	public void setListener(MediaBarListener listener) {
		this.listener = listener;
	}

	public EditText getEditText() {
		return editText;
	}

	public View getSendButton() {
		return sendButton;
	}

	/** Replaces the selection (or inserts at the cursor). */
	public void insertText(String text) {
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	public void showKeyboard() {
		editText.requestFocus();
		inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	public void onKeyboardShown() {
		keyboardShown = true;
	}

	public void onKeyboardHidden() {
		keyboardShown = false;
	}

	public void onStart() {
	}

	/** A stopped screen leaves no keyboard up. */
	public void onStop() {
		hideKeyboard();
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
