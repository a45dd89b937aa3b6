/*
 * Enlarges a Button's hit rectangle by dimensions from the ExtendTouchArea style attributes. Each
 * side uses its own attribute if it is set, otherwise extendAll, otherwise it stays at the normal
 * bound. Integer.MAX_VALUE marks an attribute as unset throughout.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.ResourceIds;

public class ButtonExtendTouch extends Button {
	
	/**
	 * Integer.MAX_VALUE means not set, and isExtended tests for exactly that value.
	 */
	private float extendAll = Integer.MAX_VALUE;
	private float extendUp = Integer.MAX_VALUE;
	private float extendDown = Integer.MAX_VALUE;
	private float extendLeft = Integer.MAX_VALUE;
	private float extendRight = Integer.MAX_VALUE;
	
	public ButtonExtendTouch(final Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	public ButtonExtendTouch(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute, so a theme style can also supply
		// these dimensions.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ExtendTouchArea, defStyle, 0);
		extendAll = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendAll, Integer.MAX_VALUE);
		extendUp = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendUp, Integer.MAX_VALUE);
		extendDown = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendDown, Integer.MAX_VALUE);
		extendLeft = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendLeft, Integer.MAX_VALUE);
		extendRight = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendRight, Integer.MAX_VALUE);
		a.recycle();
	}
	
	private boolean isExtended(float value) {
		return (value < Integer.MAX_VALUE);
	}
	
	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		if (outRect != null) {
			if (isExtended(extendUp)) {
				// getDimension returns pixels. Example: extendUp 10px moves a top of 100 to 90,
				// and a per-side value wins over extendAll.
				outRect.top -= extendUp;
			}
			else if (isExtended(extendAll)) {
				outRect.top -= extendAll;
			}
			if (isExtended(extendLeft)) {
				outRect.left -= extendLeft;
			}
			else if (isExtended(extendAll)) {
				outRect.left -= extendAll;
			}
			if (isExtended(extendRight)) {
				outRect.right += extendRight;
			}
			else if (isExtended(extendAll)) {
				outRect.right += extendAll;
			}
			if (isExtended(extendDown)) {
				outRect.bottom += extendDown;
			}
			else if (isExtended(extendAll)) {
				outRect.bottom += extendAll;
			}
		}
	}

}
