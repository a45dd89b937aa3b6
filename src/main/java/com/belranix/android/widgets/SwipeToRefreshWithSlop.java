/*
 * Keeps SwipeRefreshLayout from intercepting a move once the finger has travelled farther
 * horizontally than the system touch slop since the down, so horizontal drags reach the children.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeToRefreshWithSlop extends SwipeRefreshLayout {

	private int touchSlop;
	private float downX;
    
    public SwipeToRefreshWithSlop(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
    
          switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
                // Only the x of the down is kept, for comparison on later moves.
                downX = MotionEvent.obtain(event).getX();
                break;
          case MotionEvent.ACTION_MOVE:

              // For example, with a slop of 16, a down at 100 and a move to 120 give 20 > 16, so
              // the event is not intercepted and super is skipped.
              if (Math.abs(event.getX() - downX) > touchSlop) {
            	  return false;
              }

                break;
          default:
                break;
          }
          
          return super.onInterceptTouchEvent(event);
    }	
	
	   
}
