/*
 * RelativeLayout that can freeze its measuring. pause, or an onLayoutWillChange call, makes it
 * report its current size without measuring children. resume, or an onLayoutChanged call, restores
 * normal measuring.
 */
package com.belranix.android.chatinput.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.MainHolder;
import unnamed.Pausable;

public class PausableRelativeLayout extends RelativeLayout implements Pausable, MainHolder {

	private boolean resumed = true;

	public PausableRelativeLayout(Context context) {
		super(context);
	}

	public PausableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PausableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void resume() {
		resumed = true;
	}

	@Override
	public void pause() {
		resumed = false;
	}

	/**
	 * Freezing before a layout change and thawing after it keeps the view at its old size while
	 * the change is in progress.
	 */
	@Override
	public void onLayoutWillChange() {
		pause();
	}

	@Override
	public void onLayoutChanged() {
		resume();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		{
			// While paused, setMeasuredDimension keeps the width and height from the last layout.
			if (resumed) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension(getWidth(), getHeight());
			}
		}
	}
}
