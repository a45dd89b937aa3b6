/*
 * Records where each touch gesture starts and, once the finger has moved vertically farther than
 * the system touch slop, asks the parent chain to stop intercepting, so an enclosing view no
 * longer takes over that vertical drag.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Stops the parent from intercepting touches once a vertical drag exceeds the touch slop.
 */
public class DrawerSwipeRefreshLayout extends SwipeRefreshLayout
{

	private final int touchSlop;
	private float lastTouchY;

	public DrawerSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{

		case MotionEvent.ACTION_DOWN:
		{
			this.lastTouchY = ev.getY();

			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			// Only vertical distance from the down point counts; the result of super is returned
			// unchanged in every case.
			if (Math.abs(this.lastTouchY - ev.getY()) > this.touchSlop)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			break;
		}

		}
		return super.onInterceptTouchEvent(ev);
	}
}
