/*
 * Lets the user pick a height in whole centimetres from 91 to 271 with a number picker and reports
 * the value to a listener when OK is pressed. The positive button's handler is swapped after show,
 * so tapping OK runs onClick, which notifies the listener and then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.branovan.android.R;

public class HeightInCentimetersDialog extends AlertDialog implements View.OnClickListener {

    private MaterialNumberPicker picker;
    private OnHeightSelectedListener listener;

    public HeightInCentimetersDialog(Context context, int theme, int currentValCentimeters) {
		super(context, theme);

        // Both buttons get null listeners here: Cancel just dismisses, and OK is rewired in show.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), (OnClickListener)null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (OnClickListener)null);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.height_in_centimeters_picker_dialog,null);
		setView(v);

        picker = (MaterialNumberPicker)v.findViewById(R.id.num_picker_centimeters);
        picker.setMinValue(91);
        picker.setMaxValue(271);
        picker.setValue(currentValCentimeters);

	}

    @Override
    public void show() {
        super.show();
        // getButton only returns the button once the dialog is shown, so this has to follow
        // super.show().
        this.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    public void setListener(OnHeightSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // With no listener set, OK only closes the dialog.
            listener.onHeightSelected(picker.getValue());
        }
        dismiss();
    }

    public static interface OnHeightSelectedListener {
        public void onHeightSelected(int heightInCentimeters);
    }
}
