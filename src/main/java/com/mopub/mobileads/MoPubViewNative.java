/*
 * MoPubView that logs a possible click from raw touch timing and movement. When the server config
 * enables it, native impressions are tracked only after the view has stayed at least 50% visible
 * for a second, checked every 100 ms with postDelayed on this view. The black-ad fix is always on
 * here.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.ServerConfigManager;

public class MoPubViewNative extends MoPubView {
	private static final int MAX_CLICK_DURATION = 500;
	private static final int MAX_CLICK_DISTANCE = 15;

	private float pressedX;
	private float pressedY;
	private long pressStartTime;
	/**
	 * -1 until the first touch, which converts the 15 dp threshold to pixels once.
	 */
	private int maxDistanceInPx = -1;

	private static final int MINIMUM_VISIBLE_PERCENTAGE = 50;
	private static final long MINIMUM_VISIBLE_TIME = 1000;
	private static final long VISIBILITY_CHECK_PERIOD = 100;
	private Runnable visibilityTrackerRunnable;

	public MoPubViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoPubViewNative(Context context) {
        super(context);
        init();
    }
    
	private void init() {
		visibilityTrackerRunnable = new VisibilityTrackerRunnable();
		// The black-ad fix is forced on, unlike the sibling views, which read it from server
		// config.
		enableBlackAdFix = true;
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		DebugLog.logVerbose("skouthacks", "adview events: " + event);

		if (maxDistanceInPx < 0) {
			maxDistanceInPx = AppUtils.dpToPx(MAX_CLICK_DISTANCE);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressStartTime = System.currentTimeMillis();
			pressedX = event.getX();
			pressedY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			long pressDuration = System.currentTimeMillis() - pressStartTime;
			// A press shorter than 500 ms that moved less than 15 dp is only logged as a possible
			// click. Every event still goes to super unchanged.
			if (pressDuration < MAX_CLICK_DURATION
					&& distance(pressedX, pressedY, event.getX(), event.getY()) < maxDistanceInPx) {
				DebugLog.logVerbose("skouthacks", "!!!CLICK!!!");
				EventLogger.getInstance().logEvent("Native Banner - Possible Click",
						new String[0]);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	protected void adClosed() {
		super.adClosed();
		stopVisibilityTracker();
	}

	@Override
	protected void trackNativeImpression() {
		if (ServerConfigManager.getCurrentConfig().isNativeImpressionVisibilityTrackingEnabled()) {
			// Any pending check is removed first, so repeated calls never run two polling chains
			// at once.
			stopVisibilityTracker();
			scheduleVisibilityTracker();
		} else
			super.trackNativeImpression();
	}

	/**
	 * Calls MoPubView's tracking directly, skipping the visibility override above.
	 */
	private void actuallyTrackNativeImpression() {
		super.trackNativeImpression();
	}

	private void scheduleVisibilityTracker() {
		postDelayed(visibilityTrackerRunnable, VISIBILITY_CHECK_PERIOD);
	}

	private void stopVisibilityTracker() {
		removeCallbacks(visibilityTrackerRunnable);
	}

	@Override
	public String toString() {
		return super.getAdUnitId() + " " + super.toString();
	}

	// tracks the impression once the view has stayed sufficiently visible long enough
	class VisibilityTrackerRunnable implements Runnable {
		long firstVisibleTime;
		Rect clipRect = new Rect();

		@Override
		public void run() {
			if (isSufficientlyVisible()) {
				// The first visible check only records the time. The impression fires on a later
				// check at least 1000 ms later, and any check below 50% starts the wait over.
				if (firstVisibleTime == 0) {
					firstVisibleTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - firstVisibleTime >= MINIMUM_VISIBLE_TIME) {
					firstVisibleTime = 0;
					actuallyTrackNativeImpression();
					// Returning without rescheduling ends polling after one impression.
					return;
				}
			} else
				firstVisibleTime = 0;

			scheduleVisibilityTracker();
		}

		private boolean isSufficientlyVisible() {
			return getPercentageVisible(MoPubViewNative.this) >= MINIMUM_VISIBLE_PERCENTAGE;
		}

		private int getPercentageVisible(View v) {
			if (v != null && v.getVisibility() == View.VISIBLE && isAttached(v)
					&& v.getGlobalVisibleRect(clipRect)) {
				// Areas are computed in long so large views cannot overflow int. For example,
				// 200x100 visible out of 200x200 gives 50, which is enough.
				long visibleViewArea = (clipRect.height() * (long) clipRect
						.width());
				long totalViewArea = ((long) v.getHeight() * v.getWidth());

				if (totalViewArea > 0) {
					return (int) (100.0F * ((float) visibleViewArea / totalViewArea));
				}
			}
			return 0;
		}

		private boolean isAttached(View v) {
			// Walks up the parents until it reaches the view with the content id. It returns false
			// if the chain ends first.
			while (v.getParent() != null && v.getParent() instanceof View) {
				v = (View) v.getParent();
				if (v.getId() == android.R.id.content) {
					return true;
				}
			}
			return false;
		}
	}
}
