/*
 * Splits touch gestures in a horizontal list by direction. The raw position of each down event is
 * stored. Later move events whose horizontal travel exceeds their vertical travel stop the parent
 * from intercepting and go through normal dispatch. Mostly vertical moves let the parent intercept
 * again.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import com.belranix.android.widgets.horizontalview.HorizontalListView;

public class InterceptListView extends HorizontalListView {

	/**
	 * Float.MIN_VALUE marks that no down event has been seen yet; it is the smallest positive
	 * float, not a negative one.
	 */
	private float downX = Float.MIN_VALUE;
	private float downY = Float.MIN_VALUE;
	
	public InterceptListView(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			recordDownPosition(ev);
		}
		
		boolean handled = false;
		
		// Until the first down event arrives, each event is both handled locally and dispatched
		// normally.
		if (downX == Float.MIN_VALUE) {
			onTouchEvent(ev);
			handled = super.dispatchTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (isHorizontalMove(ev)) {
					requestDisallowInterceptTouchEvent(true);
					return super.dispatchTouchEvent(ev);
				} else {
					requestDisallowInterceptTouchEvent(false);
					onTouchEvent(ev);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				super.dispatchTouchEvent(ev);
			}
			
			// Down events, up events and non-horizontal moves end here, so the inherited gesture
			// detector decides what is reported as handled.
			handled = this.gestureDetector.onTouchEvent(ev);
		}
		
		return handled;
	}
	
	private void recordDownPosition(MotionEvent ev) {
		if (ev == null) {
			downX = Float.MIN_VALUE;
			downY = Float.MIN_VALUE;
		} else {
			downX = ev.getRawX();
			downY = ev.getRawY();
		}
	}
	
	private boolean isHorizontalMove(MotionEvent ev) {
		// Example: a down at (100,100) and a move to (130,110) give 30 > 10, so the move is
		// horizontal; a tie counts as vertical.
		return (Math.abs(downX - ev.getRawX()) > Math.abs(downY - ev.getRawY()));
	}

}
