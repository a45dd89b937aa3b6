/*
 * Turns raw touch input into calls on a HorizontalPager, which decides which page shows, because
 * this scroll view neither scrolls nor consumes touches itself. addPagedViews adds the views
 * hidden. On the first global layout, the listener re-adds them with the widths the pager returns
 * from pageAt and scrolls to the offset of the middle page. dispatchTouchEvent keeps the start,
 * previous and current raw coordinates of one gesture. It sorts the gesture into a horizontal
 * swipe, a vertical slide or a tap, and calls scrollToPage, onScrollEnd or snapToPage on the
 * pager. scrollTo and scrollBy do nothing unless scrollAllowed is set.
 */
package com.belranix.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.AppUtils;
import unnamed.HorizontalPager;
import unnamed.DebugLog;

public class BelranixHorizontalScrollView extends HorizontalScrollView {

	private HorizontalPager slideListener;

	/**
	 * Per-gesture state, filled by setStartData and the move branch and cleared by resetTouchState
	 * on every up or cancel.
	 */
	private float startX = 0;
	private float currentX = 0;
	private float startY = 0;
	private float currentY = 0;
	private float previousX = 0;
	private boolean isScrolling = false;
	private boolean isSlideStarted = false;
	private int startScrollX = 0;
	private boolean scrollAllowed = false;
	private boolean startDataSet = false;
	protected int slideThresholdDp;
	/**
	 * -1 means the slop has not been computed yet; getScrollSlop fills it on first use.
	 */
	private int slopPixels = -1;
	private long downTime = -1;
	/**
	 * isTapOnItem uses these two (10 px, 500 ms); isTap uses the stricter final pair below (10 px,
	 * 100 ms).
	 */
	private static int tapSlop = 10;
	private static int maxTapDuration = 500;
	private final int initialTapSlop = 10;
	private final int initialMaxTapTime = 100;

	private MiddleScrollListener layoutListener;

	public BelranixHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	void initialize(Context context) {
		slideThresholdDp = 35;
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * Child 0 must be a ViewGroup, and setOnSlideListener must be called before the next layout,
	 * because onGlobalLayout calls slideListener.pageAt without a null check. The views start
	 * invisible so they do not show at their default sizes before the listener re-adds them.
	 */
	public void addPagedViews(View[] views, int middleIndex) {
		ViewGroup container = (ViewGroup) getChildAt(0);
		for (int i=0; i<views.length; i++) {
			views[i].setVisibility(View.INVISIBLE);
			container.addView(views[i]);
		}
		layoutListener = new MiddleScrollListener(container, views, middleIndex);
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	
	
	class MiddleScrollListener implements ViewTreeObserver.OnGlobalLayoutListener  {

		ViewGroup container;
		View[] views;
		int middleIndex = 0;
		int middleOffset = 0;
		
		public MiddleScrollListener(ViewGroup container, View[] views, int middleIndex) {
			this.container = container;
			this.views = views;
			this.middleIndex = middleIndex;
		}		
		
		@Override
		public void onGlobalLayout() {
			DebugLog.v("skoutcommon", "onGlobalLayout");
			// The listener removes itself first so the sizing runs once; re-adding children below
			// triggers another layout pass.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if (getParent() != null && getParent() instanceof View) {
				View parentView = (View) getParent();
			}
			
		    // Removes the first views.length children, which are the views added hidden by
		    // addPagedViews when the container was empty.
		    container.removeViewsInLayout(0, views.length);
		    
		    // Width comes from the whole display, not the parent view, and the context must be an
		    // Activity for this cast.
		    int parentWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
		    middleOffset = 0;

		    for (int i = 0; i < views.length; i++) {
				views[i].setVisibility(View.VISIBLE);
				int pageWidth = slideListener.pageAt(i, parentWidth);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				container.addView(views[i], params);
				// The middle offset is the sum of widths before middleIndex. For example, widths
				// 300, 300 and 300 with middleIndex 1 give 300.
				if (i<middleIndex) {
					middleOffset += pageWidth;
				}
			}
		    
		    DebugLog.v("belranix", "scrolling to middle");
		    
		    // Posted so it runs after the layout the new children cause. Scrolling is allowed only
		    // around these calls, since the overrides block scrollTo otherwise.
		    post(new Runnable() {
				public void run() {
					slideListener.reset();
					setScrollAllowed(true);
			    	scrollTo(middleOffset, 0);
			    	smoothScrollBy(0, 0);
			    	setScrollAllowed(false);
				}
			});
		    
		}

	}		
	

	/**
	 * Always false, so this view never consumes touches on its own; all handling lives in
	 * dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		
		boolean handled = true;
		boolean isSlideEvent = false;
		
		switch (ev.getAction()) {
			// There is no break, so a down falls through to the move branch and also updates the
			// current coordinates and calls the pager's onTouch.
			case MotionEvent.ACTION_DOWN:
				if (slideListener != null && slideListener.isEnabled()) {
					setStartData(ev);
				}
				
			case MotionEvent.ACTION_MOVE:
				previousX = currentX;
				currentX = ev.getRawX();
				currentY = ev.getRawY();

				boolean isOnHit = slideListener != null && slideListener.onTouch(startScrollX, (int)startX, (int)previousX, (int)currentX, ev);
				boolean canSwipe = slideListener != null ? slideListener.canSwipe(0, 0) : false;

				// A scroll in progress is dropped once the pager stops reporting a hit.
				if (isScrolling && !isOnHit) {
					resetTouchState();
				}
				
				// If the down did not record start data, for example because the pager was
				// disabled, it is recorded at the first hit, once per gesture.
				if (!startDataSet && slideListener != null && isOnHit) {
					setStartData(ev);
					startDataSet = true;
				}

				// A horizontal swipe is checked first. A slide starts only while the pager is
				// already scrolling and vertical movement exceeds the slop.
				if (!isScrolling && !isSlideStarted && isHorizontalSwipe(startX, startY, currentX, currentY) && isOnHit) {
					isScrolling = true;
				} else if (slideListener != null && slideListener.isScrolling()) {
					if (!isScrolling && !isSlideStarted && canSwipe && exceedsSlop(startX, startY, currentX, currentY)) {
						isSlideStarted = true;
					}
				}

				if (isScrolling) {
					if (slideListener != null) {
						// The length is positive when the finger moves left. For example, start
						// 400 and current 250 give 150. A page of 0 becomes signum(150) = 1, or -1
						// for a rightward move.
						int length = (int)(startX - currentX);
						if (slideListener.getCurrentPage() == 0)
							slideListener.setCurrentPage((int)Math.signum(length));
						slideListener.scrollToPage(startScrollX, length, getScrollSlop(this.getContext()));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrolling) {
					if (slideListener != null) {
						// Distance covered by the last move step alone.
						float up = Math.abs((previousX - currentX));
						slideListener.onScrollEnd((int)startX, (int)currentX, (int)up);
					}	
					isSlideEvent = true;
				} else if (isTapOnItem(ev, startX, startY, downTime)) {
					if (slideListener != null) {
						slideListener.snapToPage();
					}
					isSlideEvent = true;
				}
				// Every up or cancel clears the gesture, whichever branch ran.
				resetTouchState();
				break;
		}
		
		
		
		// A swipe or a finished scroll or tap returns false and is not passed to children.
		if (!isScrolling && !isSlideEvent) {
			//a touch on an item while the flipper is not scrolling is not passed down to the child view (e.g. grid)
			if (slideListener == null || slideListener.isScrolling() || !slideListener.isHit((int)ev.getRawX(), (int)ev.getRawY())) {
				handled = super.dispatchTouchEvent(ev);
			}
		} else {
			handled = false;
		}
			
		return handled;
	}	


	
	/**
	 * True only within 10 px on both axes and under 100 ms since setStartData.
	 */
	public boolean isTap(MotionEvent ev) {
		if (Math.abs(ev.getRawX() - startX) < initialTapSlop  && Math.abs(ev.getRawY() - startY) < initialTapSlop && (System.currentTimeMillis() - downTime < initialMaxTapTime)) {
			return true;
		}
		return false;
	}
	
	public void resetTouchState() {
		previousX = 0;
		startX = 0;
		startY = 0;
		startScrollX = 0;
		currentX = 0;
		currentY = 0;
		isScrolling = false;
		isSlideStarted = false;	
		startDataSet = false;
	}
	
	public void setStartData(MotionEvent ev) {
		startX = ev.getRawX();
		startY = ev.getRawY();		
		startScrollX = getScrollX();	
		downTime = System.currentTimeMillis();
	}

	/**
	 * Only vertical distance counts. With a slop of 0, the threshold is -10, so any movement
	 * passes.
	 */
	private boolean exceedsSlop(float x1, float y1, float x2, float y2) {
		return Math.abs(y1 - y2) > getScrollSlop(getContext())-10;
	}

	
	public boolean isTapOnItem(MotionEvent ev, float startX, float startY, long downTime) {
		if (!slideListener.isScrolling() && slideListener.isHit((int)ev.getRawX(), (int)ev.getRawY()) && System.currentTimeMillis() - downTime < maxTapDuration) {
			float xdiff = Math.abs(startX - ev.getRawX());
			float ydiff = Math.abs(startY - ev.getRawY());
			if (xdiff < tapSlop && ydiff < tapSlop) {
				return true;
			}
		}
		return false;
	}

	private boolean isHorizontalSwipe(float x1, float y1, float x2, float y2) {
		
		// Example with a slop of 70 px: dx 80 and dy 5 pass, because 5+70 < 80; dx 80 and dy 15
		// fail, because 85 is not below 80.
		boolean aboveXSlop = Math.abs(x2 - x1) >= getScrollSlop(getContext());
		
		// When the pager ignores the threshold, the horizontal threshold is skipped. Vertical distance plus slop must
		// still be below horizontal distance: with slop 0, dx 5 and dy 3 count.
		if (aboveXSlop || slideListener.shouldIgnoreThreshold()) {
			//if vertical movement plus slop is not less than the horizontal movement, then don't report this as a horizontal swipe
			return Math.abs(y2 - y1) + getScrollSlop(getContext()) < Math.abs(x2 - x1);
		}
		return false;
	}	
	
	public void setOnSlideListener(HorizontalPager slideListener) {
		this.slideListener = slideListener;
	}

	public int getScrollSlop(Context context) {
		// This is computed once and cached. Whether shouldIgnoreThreshold held on the first call fixes it at 0
		// or 35 dp for the view's lifetime.
		if (slopPixels < 0) {
			if (slideListener != null && !slideListener.shouldIgnoreThreshold()) {
				slopPixels = AppUtils.dpToPxWithContext(slideThresholdDp,  context);
			} else {
				slopPixels = 0;
			}
		}
		return slopPixels;
	}

	/**
	 * While scrollAllowed is false, any call leaves the scroll position unchanged, including calls
	 * made by HorizontalScrollView itself.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getIsScrollAllowed()) {
			super.scrollTo(x, y);
		}
	}
	
	@Override
	public void scrollBy(int x, int y) {
		if (getIsScrollAllowed()) {
			super.scrollBy(x, y);
		}
	}	
	
	public boolean getIsScrollAllowed() {
		return scrollAllowed;
	}
	
	public void setScrollAllowed(boolean allow) {
		scrollAllowed = allow;
	}	
	
	/**
	 * Reports success without calling super, so no descendant receives focus this way.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		return true;
	}	
	
	/**
	 * Trackball events are reported as consumed and go nowhere.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return true;
	}	
	
}
