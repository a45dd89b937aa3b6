/*
 * ImageButton whose touch hit rectangle is enlarged by margins read from the ExtendTouchArea
 * styleable attributes, either one per side or a shared extendAll. Integer.MAX_VALUE marks a
 * margin as unset. getHitRect prefers a side's own margin, falls back to extendAll, and otherwise
 * leaves that side as the superclass computed it.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.ResourceIds;

public class ImageButtonExtendTouch extends ImageButton
{

	/**
	 * These defaults hold until a constructor reads the attributes; a margin given neither in XML
	 * nor in a style keeps MAX_VALUE.
	 */
	private float extendAll = Integer.MAX_VALUE;
	private float extendUp = Integer.MAX_VALUE;
	private float extendDown = Integer.MAX_VALUE;
	private float extendLeft = Integer.MAX_VALUE;
	private float extendRight = Integer.MAX_VALUE;

	public ImageButtonExtendTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ExtendTouchArea);

		extendAll = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendAll, Integer.MAX_VALUE);
		extendUp = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendUp, Integer.MAX_VALUE);
		extendDown = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendDown, Integer.MAX_VALUE);
		extendLeft = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendLeft, Integer.MAX_VALUE);
		extendRight = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendRight, Integer.MAX_VALUE);

		a.recycle();
	}

	public ImageButtonExtendTouch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Passing defStyle lets a theme style supply margins that the layout XML does not set.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ExtendTouchArea, defStyle, 0);

		extendAll = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendAll, Integer.MAX_VALUE);
		extendUp = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendUp, Integer.MAX_VALUE);
		extendDown = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendDown, Integer.MAX_VALUE);
		extendLeft = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendLeft, Integer.MAX_VALUE);
		extendRight = a.getDimension(ResourceIds.styleable.ExtendTouchArea_extendRight, Integer.MAX_VALUE);

		a.recycle();
	}

	private boolean isDimensionSet(float floatValue)
	{
		// Any value given explicitly counts as set, including 0 or a negative margin that shrinks
		// the rectangle.
		return floatValue < Integer.MAX_VALUE;
	}

	@Override
	public void getHitRect(Rect outRect)
	{
		super.getHitRect(outRect);

		if (outRect != null)
		{
			// Example: extendAll 12 and extendLeft 0 leave the left edge unchanged while top,
			// right and bottom move out by 12 px. Each float margin is applied and the result is
			// truncated back to int.
			if (isDimensionSet(extendUp)) 
			{
				outRect.top -= extendUp;
			}
			else if (isDimensionSet(extendAll)) 
			{
				outRect.top -= extendAll;
			}

			if (isDimensionSet(extendLeft)) 
			{
				outRect.left -= extendLeft;
			}
			else if (isDimensionSet(extendAll)) 
			{
				outRect.left -= extendAll;
			}

			if (isDimensionSet(extendRight)) 
			{
				outRect.right += extendRight;
			}
			else if (isDimensionSet(extendAll)) 
			{
				outRect.right += extendAll;
			}

			if (isDimensionSet(extendDown)) 
			{
				outRect.bottom += extendDown;
			}
			else if (isDimensionSet(extendAll)) 
			{
				outRect.bottom += extendAll;
			}

		}
	}

}
