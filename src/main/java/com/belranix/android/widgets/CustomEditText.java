/*
 * EditText that passes the back key to an optional listener before the input method sees it, and
 * that enlarges its touch hit rectangle by margins read from the ExtendTouchArea styleable
 * attributes. Integer.MAX_VALUE marks a margin as not set. getHitRect applies a side's own margin
 * when it is set, otherwise the shared extendAll margin, and otherwise leaves that side as the
 * superclass computed it.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import unnamed.BackButtonListener;
import com.branovan.android.R;

public class CustomEditText extends EditText
{
	private BackButtonListener backButtonListener;
	/**
	 * Integer.MAX_VALUE means unset; the Context-only constructor keeps these defaults, so its hit
	 * rectangle is never enlarged.
	 */
	private float extendAll = Integer.MAX_VALUE;
	private float extendUp = Integer.MAX_VALUE;
	private float extendDown = Integer.MAX_VALUE;
	private float extendLeft = Integer.MAX_VALUE;
	private float extendRight = Integer.MAX_VALUE;

	public CustomEditText(Context context)
	{
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendTouchArea);

		// These indices are positions in R.styleable.ExtendTouchArea and must follow that array's
		// attribute order; an attribute given neither in XML nor in a style returns the MAX_VALUE
		// default.
		extendAll = a.getDimension(0, Integer.MAX_VALUE);
		extendUp = a.getDimension(1, Integer.MAX_VALUE);
		extendDown = a.getDimension(4, Integer.MAX_VALUE);
		extendLeft = a.getDimension(2, Integer.MAX_VALUE);
		extendRight = a.getDimension(3, Integer.MAX_VALUE);

		a.recycle();
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendTouchArea, defStyle, 0);

		extendAll = a.getDimension(0, Integer.MAX_VALUE);
		extendUp = a.getDimension(1, Integer.MAX_VALUE);
		extendDown = a.getDimension(4, Integer.MAX_VALUE);
		extendLeft = a.getDimension(2, Integer.MAX_VALUE);
		extendRight = a.getDimension(3, Integer.MAX_VALUE);

		a.recycle();
	}
	
	private boolean isDimensionSet(float floatValue)
	{
		// Any value given explicitly counts as set, including 0 and a negative margin that shrinks
		// the rectangle.
		return floatValue < Integer.MAX_VALUE;
	}
	
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
	     // Returning true consumes the back key here, so neither the input method nor the
	     // superclass handles it; with no listener the event proceeds normally.
	     if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.getBackButtonListener() != null) 
	     {
	         this.getBackButtonListener().onBackButtonPressed();
	         return true;
	     }
	     return super.onKeyPreIme(keyCode, event);
	}

	private BackButtonListener getBackButtonListener()
	{
		return backButtonListener;
	}
	
	public void setOnBackButtonPressedListener(BackButtonListener listener)
	{
		this.backButtonListener = listener;
	}

	@Override
	public void getHitRect(Rect outRect)
	{
		super.getHitRect(outRect);

		if (outRect != null)
		{
			// A side-specific margin overrides extendAll: with extendAll 10 and extendUp 4, the
			// top moves out 4 px and the other three sides 10 px. The float margin is subtracted
			// and the result is truncated back to int.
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
