/*
 * Replaces ViewPager's private scroller through reflection with a ScaledScroller built on the
 * pager's own interpolator, so setScrollDurationFactor can scale how long page animations take.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.ScaledScroller;

public class ViewPagerCustomDuration extends ViewPager {

	private ScaledScroller scroller = null;

	public ViewPagerCustomDuration(Context context) {
		super(context);
		replaceScroller();
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		replaceScroller();
	}

	private void replaceScroller() {
		try {
			// The field names must match the support library's internals. If a lookup fails, the
			// exception is swallowed and the pager keeps its stock scroller.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			scroller = new ScaledScroller(getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
		}
	}

	/**
	 * Depends on replaceScroller having succeeded; scroller is still null otherwise.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		scroller.setDurationScale(scrollFactor);
	}
}
