/*
 * TextView that acts as a spinner: a tap opens a single-choice dialog over the items, and the
 * chosen row becomes the text only when OK is pressed, after which the optional listener receives
 * the index. The text comes from buildLabel, which shows a blank for row 0 when firstItemBlank is
 * set and a string resource for position -1. setItems and setSelectedPosition change the text
 * without notifying the listener.
 */
package com.belranix.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.Arrays;
import java.util.List;

import unnamed.AppController;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class SingleSpinner extends TextView implements View.OnClickListener {

	/**
	 * Package-private; receives the index on OK and on any call to notifySelection.
	 */
	ItemSelectionListener listener;

	private List<String> items;
	private int selectedPosition;
	private String title;

	private AlertDialog.Builder dialogBuilder;
	/**
	 * -1 means the default dialog style is used.
	 */
	private int theme = -1;

	private boolean firstItemBlank = false;

	public SingleSpinner(Context context) {
		super(context);
		setupClickListener();
	}

	public SingleSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClickListener();
	}

	public SingleSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClickListener();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		updateText();
	}

	/**
	 * A position outside the items leaves the text unchanged, though the position is still stored.
	 */
	private void updateText() {
		if (items != null && items.size() > selectedPosition
				&& selectedPosition >= 0) {
			setText(buildLabel(items, selectedPosition));
		}
	}

	private void setupClickListener() {
		setOnClickListener(this);
	}

	public void setItems(String[] items, int selectedPosition) {
		// Arrays.asList returns a fixed-size list backed by the caller's array, so later writes to
		// that array show up the next time the dialog opens.
		applyItems(Arrays.asList(items), selectedPosition);
	}

	private void applyItems(List<String> items, int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.items = items;

		setText(buildLabel(items, selectedPosition));
	}

	public void setListener(ItemSelectionListener listener) {
		this.listener = listener;
	}

	protected Spannable buildLabel(List<String> items, int selectedPosition) {
		if (selectedPosition == 0 && firstItemBlank) {
			return new SpannableString("");
		} else {
			return isNoneSelected(selectedPosition) ?
					new SpannableString(AppController.getApp().getResources().getString(R.string.empty_string)) :
					new SpannableString(items.get(selectedPosition));
		}
	}

	protected boolean isNoneSelected(int selectedPosition) {
		return selectedPosition == -1;
	}

	@Override
	public void onClick(View v) {
		try {
			// The builder is rebuilt on every tap, so a theme set later takes effect the next time
			// the dialog opens.
			if (theme != -1)
				dialogBuilder = new AlertDialog.Builder(getContext(), theme);
			else
				dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogBelranixDefault);

			// A one-element array lets the row listener update a value captured by the inner
			// classes. It starts at the current selection, which is also the row shown checked;
			// with -1, no row is checked.
			final int[] pendingPosition = {selectedPosition};
			dialogBuilder.setSingleChoiceItems(
					items.toArray(new CharSequence[items.size()]), selectedPosition,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DebugLog.logVerbose("singlespinner", "selecting: " + which);
							// Tapping a row only holds the index for this dialog; it is dropped if
							// the dialog is cancelled. The text and listener change only on OK.
							pendingPosition[0] = which;
						}
					});
			dialogBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK commits and notifies even when the chosen row is the same as
							// before.
							selectedPosition = pendingPosition[0];
							notifySelection();
							dialog.dismiss();
						}
					});

            dialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

			// The title is shown only when it is non-empty.
			if (!StringUtils.isEmpty(title)) {
				dialogBuilder.setTitle(title);
			}

			dialogBuilder.show();
		} catch (Exception e) {
			// Any failure, including items not yet set, is logged and no dialog appears.
			Log.e("SingleSpinner", "Could not open the selection dialog", e);
		}
	}

    /**
     * Public, so callers that set the position themselves can refresh the text and fire the
     * listener.
     */
    public void notifySelection() {
        updateText();
        if (listener != null) {
            listener.onItemSelected(selectedPosition);
        }
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public void setFirstItemLeaveBlank(boolean firstItemBlank) {
		this.firstItemBlank = firstItemBlank;
	}

	public interface ItemSelectionListener {
		public void onItemSelected(int index);
	}
}
