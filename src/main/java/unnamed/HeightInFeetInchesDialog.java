/*
 * Picks a height on two wheels, feet from 3 to 8 and inches from 0 to 11, and hands both numbers
 * to a listener when OK is pressed. As in the centimetre dialog, the OK button's click handler is
 * replaced after show so that onClick can notify the listener before dismissing. Cancel uses the
 * default dismiss.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.branovan.android.R;

public class HeightInFeetInchesDialog extends AlertDialog implements View.OnClickListener {

    private MaterialNumberPicker feetPicker;
    private MaterialNumberPicker inchesPicker;

    private OnHeightSelectedListener listener;

	public HeightInFeetInchesDialog(Context context, int theme, int currentValFeet, int currentValInches) {
		super(context, theme);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), (OnClickListener)null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (OnClickListener)null);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.height_in_feet_inches_dialog,null);
		setView(v);


        feetPicker = (MaterialNumberPicker)v.findViewById(R.id.num_picker_feet);
        feetPicker.setMinValue(3);
        feetPicker.setMaxValue(8);
        feetPicker.setValue(currentValFeet);
        // Feet are shown with a single apostrophe, so 5 reads as 5'.
        feetPicker.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return (value + "'");
            }

        });

        inchesPicker = (MaterialNumberPicker)v.findViewById(R.id.num_picker_inches);
        inchesPicker.setMinValue(0);
        inchesPicker.setMaxValue(11);
        inchesPicker.setValue(currentValInches);
        // Inches are shown with two apostrophes, so 7 reads as 7''. The maximum is 11 because 12
        // inches would make another foot.
        inchesPicker.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return value + "''";
            }

        });
    }

    @Override
    public void show() {
        super.show();
        // This must follow super.show(), because the button does not exist before then.
        this.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    public void setListener(OnHeightSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Feet and inches are passed without conversion, so 5' 7'' arrives as (5, 7).
            listener.onHeightSelected(feetPicker.getValue(), inchesPicker.getValue());
        }
        dismiss();
    }

    public static interface OnHeightSelectedListener {
        public void onHeightSelected(int feet, int inches);
    }
}
