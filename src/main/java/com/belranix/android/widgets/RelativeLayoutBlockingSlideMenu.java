/*
 * RelativeLayout that keeps its parent from intercepting touches while a gesture is horizontal or
 * still short. Once the finger has travelled mostly vertically past a threshold dimension, the
 * parent is allowed to intercept. On every measure pass it also reports its last laid-out size to
 * an optional listener.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belranix.android.chatinput.CustomMeasurableLinearLayout;
import com.branovan.android.R;

public class RelativeLayoutBlockingSlideMenu extends RelativeLayout
{
	/**
	 * Static, so all instances share one threshold, which is reloaded from resources whenever an
	 * instance is built.
	 */
	private static int slideReleaseDistance;
	private float startX;
	private float startY;
	private boolean horizontalDragging = false;
	private CustomMeasurableLinearLayout.SizeChangeListener measureListener;
	
	public RelativeLayoutBlockingSlideMenu(Context context)
	{
		super(context);
		loadDimensions();
	}

	public RelativeLayoutBlockingSlideMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadDimensions();
	}

	public RelativeLayoutBlockingSlideMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadDimensions();
	}
	
	private void loadDimensions()
	{
		slideReleaseDistance = getResources().getDimensionPixelSize(R.dimen.slide_menu_vertical_movement_to_release);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		requestDisallowInterceptTouchEvent(true); //stop your parent intercepting on screen touches       
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                horizontalDragging = false;
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            	// Vertical travel past the threshold that outweighs horizontal travel lets the
            	// parent intercept, for example to scroll. If horizontal travel passes the
            	// threshold first, horizontalDragging latches until the next down and the parent
            	// stays blocked.
            	if (!horizontalDragging && Math.abs(startY-event.getY()) > slideReleaseDistance && Math.abs(startY-event.getY()) > Math.abs(startX-event.getX()))
            	{
            		requestDisallowInterceptTouchEvent(false); //allow them to scroll past
            	}
            	else
            	{
            		if (Math.abs(startX-event.getX()) > slideReleaseDistance)
            			horizontalDragging = true;
            	}
            	break;
            default:
                break;
        }
        // Every event still goes through the normal dispatch; only the parent's interception is
        // toggled.
        return super.dispatchTouchEvent(event);
    }
	
	public void setMeasureWidthListener(CustomMeasurableLinearLayout.SizeChangeListener measureListener) 
	{
		this.measureListener = measureListener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// getWidth and getHeight give the size from the last layout, not the size just measured,
    	// so passes before the first layout report nothing.
    	int width = getWidth();
    	int height = getHeight();
    	if (measureListener != null && width > 0 && height > 0)
    		measureListener.onSizeChanged(width, height);
    }
}
