package com.belranix.android.widgets.chatrequests;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose neighbouring pages show beside the current one (callers set a negative page
 * margin and turn clipping off).
 */
public class MultiViewPager extends ViewPager {

	public MultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
