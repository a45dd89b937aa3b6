/*
 * Shows a text view that opens a multi-choice dialog and keeps one boolean check per item.
 * setItems or setItemsWithListener store the items and the checks array and write the selected
 * labels as the text. A click builds an AlertDialog over that same array, and the multi-choice
 * callback edits it in place, with rules for an "everything" entry at index 0 when doNotShow is
 * set. OK rewrites the text and tells the listener. getSelectedString turns the checks into
 * comma-separated indices, and setItems must run before a click because the dialog reads items and
 * checkedItems.
 */
package com.belranix.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.List;

import unnamed.AppController;
import unnamed.CheckedStateListener;
import unnamed.StringUtils;

public class MultiSpinner extends TextView implements DialogInterface.OnMultiChoiceClickListener, View.OnClickListener {
    
    private List<String> items;
    /**
     * Holds the caller's array when one is passed in and is shared with the open dialog, so edits
     * from either side are visible to the other.
     */
    private boolean[] checkedItems;
    private CheckedStateListener listener;
    private AlertDialog.Builder dialogBuilder;
    private String title;
    private boolean hasCancel;
    /**
     * When true, index 0 acts as an "everything" entry that excludes all other checks.
     */
    private boolean doNotShow = false;
    /**
     * -1 means no theme was set, so the default dialog style is used.
     */
    private int themeResId = -1;

    public MultiSpinner(Context context) {
        super(context);
        initClickListener();
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    private void initClickListener() {
        this.setOnClickListener(this);
    }

    public void setItems(List<String> items, boolean[] selections) {
        applyItems(items, selections);
    }

    public void setItemsWithListener(List<String> items, boolean[] selections, CheckedStateListener listener) {
        applyItems(items, selections);
        this.listener = listener;
    }
    
    private void applyItems(List<String> items, boolean[] selections) {
        this.checkedItems = selections;
        this.items = items;
        
        // A null selections array gets a fresh all-false array of the items' size.
        if (checkedItems == null) {
            checkedItems = new boolean[items.size()];
            for (int i = 1; i < checkedItems.length; i++) {
                checkedItems[i] = false;
            }
            if (doNotShow) {
                checkedItems[0] = true; // initial is everything
            }
        }

        this.setText(buildSelectionText(items, checkedItems));
    }

    public void setListener(CheckedStateListener listener) {
        this.listener = listener;
    }

    protected Spannable buildSelectionText(List<String> items, boolean[] selections) {
    	Spannable joinedText;
    	if (isNoneSelected(selections)) {
            // Nothing checked, including a null array, shows the R.string.empty_string text.
            joinedText = new SpannableString(AppController.getApp().getResources().getString(R.string.empty_string));
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            for (int i = 0; i < items.size(); i++) {
                if (selections[i]) {
                    spannable.append(items.get(i));
                    spannable.append(", ");
                }
            }
            if (spannable.length() > 0) {
                // Drops only the last comma: "A, B, " becomes "A, B " with its final space kept.
                spannable.delete(spannable.length() - 2, spannable.length() - 1);
            }
            joinedText = spannable;
        }
    	return joinedText;
    }

    /**
     * True for null, for an empty array, or for one with no true entry.
     */
    protected boolean isNoneSelected(boolean[] selections) {
        if (selections != null) {
            for (boolean selected : selections) {
                if (selected) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (themeResId != -1) {
                dialogBuilder = new AlertDialog.Builder(getContext(), themeResId);
            } else {
                dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogBelranixDefault);
            }
            
            // The dialog toggles checkedItems in place. Cancel restores the earlier checks; the text
            // and the listener are updated only on OK.
            dialogBuilder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), checkedItems, MultiSpinner.this);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSelectionConfirmed(dialog);
                    dialog.dismiss();
                }
            });

            if (hasCancel) {
                // The same array the dialog edits, so copying the snapshot back into it restores
                // both the dialog's backing state and checkedItems.
                final boolean[] shownChecks = checkedItems;
                // Snapshot taken when the dialog opens, before any toggles.
                final boolean[] previousChecks = checkedItems.clone();
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.arraycopy(previousChecks, 0, shownChecks, 0, previousChecks.length);
                        dialog.cancel();
                    }
                });
            }
            
            if (!StringUtils.isBlank(title))
                dialogBuilder.setTitle(title);
            
            dialogBuilder.show();
        }catch (Exception e) {
            // Any failure while building or showing the dialog is logged, and the click does
            // nothing more.
            Log.e("MultiSpinner", "Could not open the selection dialog", e);
        }
        
    }

    public void onSelectionConfirmed(DialogInterface dialog) {
        // Called on OK; the listener receives the live array, not a copy.
        setText(buildSelectionText(items, checkedItems));
        if (listener != null)
            listener.onStatesChanged(checkedItems);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        ListView list = ((AlertDialog) dialog).getListView();
        // Unchecking the last checked entry clears everything and, with doNotShow, checks index 0
        // again, so in that mode the list never ends with nothing checked.
        if (!isChecked) { // check if all are unchecked
            setItemChecked(which, false, list);
            boolean dontSelectNone = false;
            for (boolean checked : checkedItems) {
                if (checked) {
                    dontSelectNone = true;
                    break;
                }
            }
            
            if (!dontSelectNone) {
                for (int i = 0; i < checkedItems.length; i++)
                    setItemChecked(i, false, list);
                
                if (doNotShow)
                    setItemChecked(0, true, list); // reset to everything
            }
        } else {
            // With doNotShow, checking index 0 clears indices 1 and up; without it, index 0 is an
            // ordinary entry.
            if (which == 0) { // "everything" was checked, need to uncheck all others
                if (doNotShow) {
                    for (int i = 1; i < checkedItems.length; i++)
                        setItemChecked(i, false, list);
                }
                setItemChecked(0, true, list);
                
            } else {
                // With doNotShow, checking any other entry unchecks the "everything" entry.
                if (doNotShow) {
                    setItemChecked(0, false, list);
                }
                setItemChecked(which, true, list);

            }
        }
    }
    
    private void setItemChecked(int index, boolean value, ListView list) {
        // Keeps the model array and the visible list in step.
        checkedItems[index] = value;
        list.setItemChecked(index, value); // this is needed too or else the ui-checkbox is not actually set

    }

    public void setDoNotShow(boolean doNotShow) {
        this.doNotShow = doNotShow;
    }

    public String getSelectedString() {
        return buildSelectedString(0);
    }

    public String getSelectedString(int offset) {
        return buildSelectedString(offset);
    }

    private String buildSelectedString(int arrayOffset) {
        StringBuilder returnedString = new StringBuilder();
        if (checkedItems != null) {

            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    // Indices are shifted by arrayOffset: checks true,false,true with offset 1
                    // give "1,3".
                    returnedString.append(i + arrayOffset);
                    returnedString.append(",");

                }
            }
            // Removes the trailing comma; no checks give "".
            if (returnedString.length() > 0)
                returnedString.deleteCharAt(returnedString.length() - 1);
            return returnedString.toString();
        } else {
            return "";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasCancel(boolean hasCancel) {
        this.hasCancel = hasCancel;
    }

    public void setTheme(int theme) {
        themeResId = theme;
    }
}
