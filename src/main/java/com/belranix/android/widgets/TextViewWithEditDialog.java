/*
 * On click, opens an AlertDialog whose EditText is prefilled with the view's current text, and
 * writes the trimmed result back through applyText when OK is pressed. Title, hint, line count,
 * cancel button and theme are read at click time, so setters affect the next dialog opened.
 */
package com.belranix.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.DebugLog;
import unnamed.StringUtils;

public class TextViewWithEditDialog extends TextView implements View.OnClickListener {

	private String hint;
	private String title;
	private AlertDialog.Builder dialogBuilder;
	private boolean cancelable = true;
	private int lines = 1;
	/**
	 * -1 selects the default dialog style in onClick.
	 */
	private int dialogTheme = -1;

	public TextViewWithEditDialog(Context context) {
		super(context);
		registerClickListener();
	}

	public TextViewWithEditDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerClickListener();
	}

	public TextViewWithEditDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerClickListener();
	}

	private void registerClickListener() {
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception while building the dialog is logged, and no dialog is shown.
		try {
			
			if (dialogTheme != -1) {
				dialogBuilder = new AlertDialog.Builder(getContext(), dialogTheme);
			} else {
				dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogBelranixDefault);
			}
			
			// The layout's root must be a FrameLayout holding an EditText with the id
			// android.R.id.text1.
			FrameLayout container = (FrameLayout) View.inflate(getContext(), R.layout.edit_text_in_dialog, null);
	        final EditText et = (EditText)container.findViewById(android.R.id.text1);
	        et.setLines(lines);
	        et.setMaxLines(lines);
	        et.setText(getText());
	        // Puts the cursor after the existing text.
	        et.setSelection(et.getText().length());
	        et.setHint(this.hint);
	        // Multi-line input is set only when lines > 1; a single line keeps the input type from
	        // the layout.
	        if (lines > 1) {
	        	et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	        }

			dialogBuilder.setView(container);
			dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// The text is trimmed before it is applied; for example, "  a b " becomes "a
		        	// b".
		        	String modText = et.getText().toString().trim();
		        	applyText(modText);
                    dialog.dismiss();
                }
			});
			
			if (cancelable) {
				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.cancel();
	                }
				});
			}
			
			// A null or empty title leaves the dialog without a title.
			if (!StringUtils.isNullOrEmpty(title))
				dialogBuilder.setTitle(title);
			
			AlertDialog dialog = dialogBuilder.create();
			// Requests that the soft keyboard appear as soon as the dialog opens.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
		}
		catch (Exception ex) {
			DebugLog.e("error creating dialog", ex.getMessage(), ex);
		} 
	}

	/**
	 * The OK button goes through this method, so overriding it changes what happens to the edited
	 * text.
	 */
	public void applyText(String modText) {
		setText(modText);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		this.title = newTitle;
	}	
	
	public void setHasCancel(boolean set) {
		cancelable = set;
	}

	public void setDialogTheme(int style) {
		dialogTheme = style;
	}
	
	public int getLines() {
		return lines;
	}
	
	/**
	 * Does not call super: the count is stored only for the dialog's EditText, and this view's own
	 * line setting is unchanged.
	 */
	@Override
	public void setLines(int lines) {
		this.lines = lines;
	}
	
	/**
	 * A String overload that stores the hint for the dialog's EditText only; it does not set this
	 * view's own hint.
	 */
	public void setHint(String set) {
		hint = set;
	}
	
}
