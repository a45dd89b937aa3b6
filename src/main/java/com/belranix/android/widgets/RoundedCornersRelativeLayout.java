/*
 * RelativeLayout that clips its children to a rounded rectangle over its own bounds, with the
 * radius read from the RoundedCorners styleable. Without a positive radius, or on the API levels
 * excluded below, children draw unclipped.
 */
package com.belranix.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branovan.android.R;

public class RoundedCornersRelativeLayout extends RelativeLayout {

/**
 * Integer.MAX_VALUE marks the radius as not set; isRadiusSet counts only smaller values as a
 * radius.
 */
private float cornerRadius = (float) Integer.MAX_VALUE;
	
public RoundedCornersRelativeLayout(Context context, AttributeSet attrs) 
{
	super(context, attrs);
	// Integer.MAX_VALUE here stands for no default style attribute, which selects the two-argument
	// obtainStyledAttributes call.
	readAttributes(context, attrs, Integer.MAX_VALUE);
}

public RoundedCornersRelativeLayout(Context context, AttributeSet attrs, int defStyle) 
{
	super(context, attrs, defStyle);
	readAttributes(context, attrs, defStyle);
}

@SuppressLint("NewApi")
private void readAttributes(Context context, AttributeSet attrs, int defStyle)
{
	TypedArray a;
	
	if(defStyle == Integer.MAX_VALUE) {
		a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCorners);
	} else {
		a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCorners, defStyle, 0);
	}
	
	// Reads index 0 of the RoundedCorners styleable; if it is absent, the not-set marker remains.
	cornerRadius = a.getDimension(0, (float) Integer.MAX_VALUE);
	
	a.recycle();
}

private boolean shouldRoundCorners()
{
	// clipping is skipped on API 14 and 15 (Ice Cream Sandwich)
	boolean b = isRadiusSet(cornerRadius) 
				&& cornerRadius > 0.0f
				&& Build.VERSION.SDK_INT != 14
				&& Build.VERSION.SDK_INT != 15;
	
	return b;
}

private boolean isRadiusSet(float value)
{
	if(value < (float) Integer.MAX_VALUE)
		return true;
	return false;
}

@Override
protected void dispatchDraw(Canvas canvas)
{
	// dispatchDraw draws only the children, so the layout's own background is never clipped.
	if(shouldRoundCorners())
	{
		// restore below undoes this clip. If building or applying the path throws, children draw
		// unclipped, yet save and restore still pair up because the radius cannot change in
		// between.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		
		try {
			Path clippingPath = new Path();
			clippingPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CCW);
			canvas.clipPath(clippingPath);
		} catch(Exception e) {}
	}
	
	super.dispatchDraw(canvas);
	
	if(shouldRoundCorners())
	{
		canvas.restore();
	}
}

}
