/*
 * Button whose text is shown in upper case unless the first UppercaseTextView attribute is false.
 * The XML text is re-applied after construction, and every later setText call is uppercased.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.StringUtils;

public class UppercaseButton extends Button {

	private boolean uppercaseEnabled = true;

	public UppercaseButton(Context context) {
		super(context);
	}

	public UppercaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Integer.MAX_VALUE marks that no default style was given, selecting the two-argument
		// attribute lookup.
		applyUppercaseAttributes(context, attrs, Integer.MAX_VALUE);
	}
	
	public UppercaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyUppercaseAttributes(context, attrs, defStyle);
	}

	private void applyUppercaseAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a;
		if (defStyle == Integer.MAX_VALUE) 
			a = context.obtainStyledAttributes(attrs, R.styleable.UppercaseTextView);
		else
			a = context.obtainStyledAttributes(attrs, R.styleable.UppercaseTextView, defStyle, 0);
		uppercaseEnabled = a.getBoolean(0, true);

		if (uppercaseEnabled) {
			// Looks for a string resource behind android:text first. If that yields null or an
			// empty string, it falls back to the raw attribute value.
			String text = "";
			try {
				// When android:text is not a resource reference, the empty_string id is used as
				// the default.
				final int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", R.string.empty_string);
				text = context.getString(textId);
			} catch (Exception ex) {
			}
			
			if (StringUtils.isNullOrEmpty(text)) {
				try {
					text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
				} catch (Exception ex) {
				}				
			}

			if (!StringUtils.isNullOrEmpty(text)) {
				// Needed because the field initializer runs only after the Button constructor
				// returns, so text set from XML during super was not uppercased.
				setText(text.toUpperCase());
			}	

		}
		
		a.recycle();
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// During the superclass constructor, uppercaseEnabled is still false, so text passes
		// through unchanged until the field is initialized.
		if (uppercaseEnabled)
			super.setText(text.toString().toUpperCase(), type);
		else
			super.setText(text, type);
	}	
	
}
