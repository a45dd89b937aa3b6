package com.belranix.android.widgets.chatrequests;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The card pager of the chat requests and interested screens; callers give it a negative page
 * margin so the neighbouring cards show at its sides.
 */
public class MultiViewPager extends ViewPager {

	public MultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
