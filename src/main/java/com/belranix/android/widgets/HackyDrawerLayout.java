/*
 * Any throwable raised by the drawer's interception logic is discarded and reported as no
 * interception, so the event goes on to the children.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that swallows anything thrown while intercepting touch events.
 */
public class HackyDrawerLayout extends DrawerLayout
{

	public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (Throwable tr)
		{
			// ignore
		}
		return false;
	}
}
