/*
 * LinearLayout whose measuring can be paused: while paused it reports its current size and does
 * not measure its children, until resume.
 */
package com.belranix.android.chatinput.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.Pausable;

public class PausableLinearLayout extends LinearLayout implements Pausable {

	private boolean resumed = true;

	public PausableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		{
			if (resumed) {
				// The normal measure pass runs only while resumed.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension(getWidth(), getHeight());
			}
		}
	}
}
