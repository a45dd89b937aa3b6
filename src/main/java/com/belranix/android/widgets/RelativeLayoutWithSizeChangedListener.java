/*
 * RelativeLayout that forwards each size change, after the superclass has handled it, to one
 * optional listener together with the old size.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutWithSizeChangedListener extends RelativeLayout 
{
	private SizeChangedListener listener;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A null listener skips the call; on the first layout the old width and height arrive as
		// 0.
		if (listener!=null)
			listener.onLayoutSizeChanged(w,h,oldw,oldh);
	}

	public RelativeLayoutWithSizeChangedListener(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public RelativeLayoutWithSizeChangedListener(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SizeChangedListener getListener() 
	{
		return listener;
	}

	public void setListener(SizeChangedListener listener) 
	{
		this.listener = listener;
	}

	public interface SizeChangedListener 
	{
		public void onLayoutSizeChanged(int w, int h, int oldw, int oldh);
	}
}
