package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button placed in layouts as a vertical tab.
 */
public class VerticalButton extends Button {

	public VerticalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
