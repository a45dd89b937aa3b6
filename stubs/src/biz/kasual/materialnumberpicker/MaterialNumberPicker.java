/*
 * Stand-in replacement for MaterialNumberPicker (biz.kasual.materialnumberpicker): the platform
 * NumberPicker; the app uses its min, max, value and formatter.
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

	public MaterialNumberPicker(Context context) {
		super(context);
	}

	public MaterialNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
