/*
 * Shows adapter items as horizontally scrolled pages and supports zoomable images. setAdapter must
 * run first: it creates one RelativeLayout page per item plus one extra page at each end (item i
 * lives in page i+1), the recycle list for each view type, and the GallerySlideListener.
 * refreshPages then fills the pages either all at once in static mode, or only the current item
 * and its neighbours in scrolling mode, reusing views from the previous pass. The inner listener
 * picks the page to settle on when a scroll ends, scrolls there, updates currentIndex and
 * refreshes again. It also decides whether a drag on a zoomed image pans the image or moves the
 * gallery.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belranix.android.widgets.BelranixHorizontalScrollView;
import com.belranix.android.widgets.zoomimage.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGallery extends BelranixHorizontalScrollView implements View.OnClickListener {
	
	/**
	 * One list per adapter view type, holding the content views placed by the last scrolling
	 * layout; they are offered back to the adapter as convert views on the next pass.
	 */
	private ArrayList<List<View>> recycledViews;
	/**
	 * Length is the adapter count at setAdapter time plus 2; pages 0 and length-1 hold no item.
	 */
	private RelativeLayout pages[];
	/**
	 * Pages filled in the last scrolling layout; they are emptied at the start of the next one so
	 * their views can be moved.
	 */
	private ArrayList<RelativeLayout> attachedPages = new ArrayList<RelativeLayout>();

	/**
	 * Distance from an item index to its page index.
	 */
	private static int zoomOffset = 1;
	private int currentIndex;
	
	private ArrayAdapter<? extends Object> adapter;
	private LinearLayout container;
	
	private PageChangeListener pageChangedListener;
	private boolean horizontalScrollEnabled;
	
	private boolean ignoreThreshold;
	private boolean staticGallery;
	private boolean staticInitialized;
	private int staticViewWidth;
	/**
	 * Width given to each content container in scrolling mode; it is 0 until relayoutPages has run
	 * once.
	 */
	private int pageWidth;
	private PhotoGridController.GridListener dispatchTouchListener;
	private OnClickListener pictureClickListener;
	private GallerySlideListener slideListener;
	/**
	 * Time of the last delivered picture click, used by the 500 ms double-click guard.
	 */
	private long lastClickTime;
	
	DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshPages();
		}
	};
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Before setAdapter there are no pages to lay out.
		if (pages == null) {
			return;
		}
		relayoutPages();
	}

	/**
	 * Manually relayout the pages of this gallery 
	 */
	public void relayoutPages() {
		// Posted so that getWidth() reflects the new size; after measuring, the current item's
		// page is scrolled to again. slideListener is used outside the try, so setAdapter must
		// already have run.
		post(new Runnable() {
			@Override
			public void run() {
				updatePageWidth();
				
				try {
					for (RelativeLayout view : pages) {
						ViewUtils.measureView(view);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
					
				
				slideListener.scrollToPage(getCurrentIdx() + 1);
			}
		});
	}
	
	private void updatePageWidth() {
		pageWidth = getWidth();
	}
	
	public void refreshPages() {
		if (staticGallery) {
			layoutStaticPages();
		} else {
			layoutScrollingPages();
		}
	}

	private void layoutStaticPages() {
		if (adapter == null) {
			return;
		}
		
		// Static mode builds every item once with no convert view. Later refreshes only notify the
		// listener until setStaticInitialized(false) is called, which setAdapter does.
		if (!staticInitialized) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, this);
				
				pages[i + 1].removeAllViews();
				pages[i + 1].addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			
			setStaticInitialized(true);
		}
		
		if (pageChangedListener != null) {
			pageChangedListener.onPageChanged(currentIndex);
		}
	}

	private void layoutScrollingPages() {
		if (adapter == null) {
			return;
		}
		
		ArrayList<List<View>> nextRecycledViews = new ArrayList<List<View>>(adapter.getViewTypeCount());
		
		for (int i=0; i<recycledViews.size(); i++) {
			nextRecycledViews.add(i, new ArrayList<View>());
		}
		
		if (adapter != null) {
			for (RelativeLayout attachedPage : attachedPages) {
				attachedPage.removeAllViews();
			}

			attachedPages.clear();
			
			// The window is the current item plus its neighbours, clamped at the ends. With 5
			// items, index 0 gives 0..1, index 2 gives 1..3 and index 4 gives 3..4.
			int start = (currentIndex == 0) ? 0 : currentIndex - 1;
			int finish = (currentIndex == adapter.getCount() - 1) ? adapter.getCount() - 1 : currentIndex + 1;
			
			for (int i = start; i <= finish; i++) {
				// Takes the last view of this item's type left by the previous pass; it may still
				// be attached elsewhere, which the parent check below handles.
				List<View> recycle = recycledViews.get(adapter.getItemViewType(i));
				
				View recycledView = (recycle.size() > 0) ? recycle.remove(recycle.size() - 1) : null;
				View contentViewOnScreen;
				
				if (i >= 0 && i < adapter.getCount()) {
					contentViewOnScreen = adapter.getView(i, recycledView, this);
				} else {
					contentViewOnScreen = null;
				}
				
				RelativeLayout container = new RelativeLayout(getContext());
				container.setLayoutParams(new LayoutParams(pageWidth, LayoutParams.MATCH_PARENT));
				container.setGravity(Gravity.CENTER);
				
				if (contentViewOnScreen != null) {
					// A view can have only one parent, so a reused or newly returned view is
					// detached before it joins the new container.
					if (contentViewOnScreen.getParent() != null) {
						((ViewGroup) contentViewOnScreen.getParent()).removeView(contentViewOnScreen);
					}
					
					// Every displayed view becomes a recycle candidate for the next pass, so the
					// recycle lists end up holding only what is currently on screen.
					nextRecycledViews.get(adapter.getItemViewType(i)).add(contentViewOnScreen);
					container.addView(contentViewOnScreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				
				// inserting the content view into the correct pager
				// hosting container.
				int pageIdx = i + 1;
				if (pageIdx >= 0 && pageIdx < pages.length) {
					pages[pageIdx].removeAllViews();
					pages[pageIdx].addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					
					attachedPages.add(pages[pageIdx]);
					
					// A ZoomImageView found anywhere inside the page gets the slide listener and
					// this click handler; otherwise the first ImageView found depth-first gets the
					// click handler.
					ZoomImageView zoomView = findZoomImageView(pages[pageIdx]);
					
					if (zoomView != null) {
						zoomView.setLst(slideListener);
						zoomView.setOnClickListener(this);
					} 
					else {
						ImageView imgView = findImageView(pages[pageIdx]);
						
						if (imgView != null) {
							imgView.setOnClickListener(this);
						}
					}
				}
			}
		}
		
		// The lists are refilled in place rather than replaced.
		for (int i=0; i<recycledViews.size(); i++) {
			List<View> list = recycledViews.get(i);
			list.clear();
			list.addAll(nextRecycledViews.get(i));
		}
		
		invalidate();
		
		DebugLog.logVerbose("pictureapp", "onPageChanged: " + currentIndex);
		
		if (pageChangedListener != null) {
			pageChangedListener.onPageChanged(currentIndex);
		}
	}
	
	public void setAdapter(ArrayAdapter<? extends Object> a) {
		// Unregistering first stops data changes in the old adapter from refreshing this gallery.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		
		adapter = a;
		adapter.registerDataSetObserver(dataObserver);
		recycledViews = new ArrayList<List<View>>(adapter.getViewTypeCount());
		
		for (int i = 0; i < adapter.getViewTypeCount(); i++) {
			List<View> insert = new ArrayList<View>();
			recycledViews.add(i, insert);
		}
		
		pages = new RelativeLayout[adapter.getCount() + 2];
		
		for (int i = 0; i < pages.length; i++) {
			// Each page consumes every touch that reaches its own onTouchEvent.
			pages[i] = new RelativeLayout(getContext()) {
				@Override
				public boolean onTouchEvent(MotionEvent ev) {
					return true;
				}
			};
		}
		
		container = new LinearLayout(getContext());
				
		// The gallery is emptied and gets the linear container as its only child, and the pages
		// are passed to addPagedViews with the current index. The pages are not filled here; that
		// happens in refreshPages.
		removeAllViews();
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		slideListener = new GallerySlideListener(this, pages);
		setOnSlideListener(slideListener);
		
		if (staticGallery) {
			setStaticInitialized(false);
		}
		
		addPagedViews(pages, getCurrentIdx());
	}
	
	public ArrayAdapter<? extends Object> getAdapter() {
		return adapter;
	}
	
	public void setOnPageChangedListener(PageChangeListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}
	
	public void setCurrentIndex(int idx) {
		if (adapter != null) {
			// Out-of-range indexes are ignored when an adapter is set; with no adapter any value
			// is stored. Nothing is redrawn or scrolled here.
			if (idx < 0 || idx >= adapter.getCount()) {
				return;
			}
		}
		
		currentIndex = idx;
	}
	
	public int getCurrentIdx() {
		return currentIndex;
	}

	private ZoomImageView getCurrentZoomView() {
		// Looks inside the current item's page; returns null when that page index is past the end.
		return (currentIndex + zoomOffset < pages.length) ? findZoomImageView(pages[currentIndex + zoomOffset]) : null;
	}
	
	private ZoomImageView findZoomImageView(View view) {
		if (view instanceof ZoomImageView) {
			return (ZoomImageView) view;
		} else if (view != null && view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			
			for (int i = 0; i < vg.getChildCount(); i++) {
				ZoomImageView result = findZoomImageView(vg.getChildAt(i));
				
				if (result != null) {
					return result;
				}
			}
			
			return null;
		} else {
			return null;
		}
	}

	private ImageView findImageView(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		} else if (view != null && view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			
			for (int i = 0; i < vg.getChildCount(); i++) {
				ImageView result = findImageView(vg.getChildAt(i));
				
				if (result != null) {
					return result;
				}
			}
			
			return null;
		} else {
			return null;
		}
	}

	public boolean isHorizontalScrollEnabled() {
		return horizontalScrollEnabled;
	}
	
	public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
		this.horizontalScrollEnabled = horizontalScrollEnabled;
	}

	public void setOnPictureClickListener(OnClickListener lst) {
		pictureClickListener = lst;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The grid listener hears down and up events before normal dispatch; other actions are not
		// reported to it.
		if (dispatchTouchListener != null) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dispatchTouchListener.onTouchDown();
				break;
			}
			case MotionEvent.ACTION_UP : {
				dispatchTouchListener.onTouchUp();
				break;
			}
			default : break;
			}
		}
		
		// With ignoreThreshold set, an up event that the inherited isTap accepts counts as a
		// picture click on the gallery itself.
		if (this.ignoreThreshold && event.getAction() == MotionEvent.ACTION_UP) {
			if (isTap(event)) {
				dispatchPictureClick(this);
			}
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	public void setOnDispatchTouchedListener(PhotoGridController.GridListener gridListener) {
		this.dispatchTouchListener = gridListener;
	}
	
	public void setIgnoreThreshold(boolean ignoreThreshold) {
		this.ignoreThreshold = ignoreThreshold;
	}
	
	public void setStaticGallery(boolean isStaticGallery) {
		staticGallery = isStaticGallery;
	}
	
	public void setStaticInitialized(boolean staticInitialized) {
		this.staticInitialized = staticInitialized;
	}
	
	public void setStaticViewWidth(int staticViewWidth) {
		this.staticViewWidth = staticViewWidth; 
	}
	
	@Override
	public void onClick(View v) {
		dispatchPictureClick(v);
	}

	private void dispatchPictureClick(View v) {
		// avoid double click
		if (pictureClickListener != null && System.currentTimeMillis() - lastClickTime > 500) {
			notifyPictureClick(v);
		}
	}
	
	protected void notifyPictureClick(View v) {
		// The time is stamped before the listener runs; calling this method directly skips both
		// the null check and the double-click guard.
		lastClickTime = System.currentTimeMillis();
		pictureClickListener.onClick(v);
	}
	
	protected PhotoGallery(Context context) {
		// Passes no attribute set and a default style of 0.
		super(context, null, 0);
	}

	public class GallerySlideListener extends HorizontalPager.HorizontalPagerBase {

		public GallerySlideListener(BelranixHorizontalScrollView scrollView, View[] pageViews) {
			super(scrollView, pageViews);
		}
		
		public void scrollToPage(int page) {
			// A page past the last item page steps back one page at a time: with 3 items there are
			// 5 pages, so a request for page 4 becomes page 3.
			if (page > pageViews.length - 2) {
				scrollToPage(Math.max(0, page - 1));
				return;
			}
			
			// currentIndex has not been updated yet, so this is the zoom view of the page being
			// left; it is marked measured only when the target page equals lastPage.
			ZoomImageView zoomImage = getCurrentZoomView();
			
			if (zoomImage != null) {
				if (this.lastPage != page) {
					zoomImage.setMeasured(false);
				} else {
					zoomImage.setMeasured(true);
				}
			}
			
			final int targetX = sumWidthBefore(pageViews, page);
			this.lastPage = page;
			
			// Page and item indexes differ by one. The state changes at once, while the smooth
			// scroll and refreshPages run later from the view's queue, with scrolling allowed only
			// around the scroll call.
			currentIndex = page - 1;
			
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.setScrollAllowed(true);
					scrollView.smoothScrollTo(targetX, 0);
					scrollView.setScrollAllowed(false);
					refreshPages();
				}
			});
			
		}
		
		@Override
		public void scrollToPage(int page, int velocity, int startPos) {
			super.scrollToPage(page, velocity, startPos);
		}

		@Override
		public boolean isEnabled() {
			// The listener is disabled whenever the current page holds a ZoomImageView.
			return (getCurrentZoomView() != null) ? false : super.isEnabled();
		}
		
		public void adjustZoomScroll() {
			// the view that you have to translate
			ZoomImageView zoomImage = getCurrentZoomView();
			boolean adjustZoom = false;
			
			if (zoomImage != null) {
				// When a zoomed-in image comes to rest with the gallery between pages, the overlap
				// is moved into the image translation and the gallery snaps back to the start of
				// lastPage.
				if (!zoomImage.isZooming() && zoomImage.isZoomedIn()) {
					int offset = findRightOffset(lastPage, scrollView.getScrollX());
					
					if (offset > 0) {
						zoomImage.translateClamped(offset);
						adjustZoom = true;
					}
					
					offset = findLeftOffset(lastPage, scrollView.getScrollX());
					
					if (offset > 0) {
						zoomImage.translateClamped(-offset);
						adjustZoom = true;
					}
					
					if (adjustZoom) {
						int targetX = sumWidthBefore(pageViews, lastPage);
						scrollView.setScrollAllowed(true);
						scrollView.scrollTo(targetX, 0);
						scrollView.setScrollAllowed(false);
					}
				}
			}
		}
		
		@Override
		public void reset() {}

		@Override
		public boolean isHit(int x, int y) {
			return false;
		}

		@Override
		public boolean isScrolling() {
			return true;
		}

		@Override
		public void onScrollEnd(int scrollX, int prevScrollX, int speed) {
			super.onScrollEnd(scrollX, prevScrollX, speed);
			
			// Picks the page to settle on. A padding neighbour keeps lastPage; a forward move or
			// the last page takes idx; a jump back of more than one page moves back one from
			// lastPage; otherwise the neighbour wins only after a long enough drag toward it.
			int idx = pageIndexAt(scrollView.getScrollX());
			int neighbor = getNeighbor(idx);
			
			if (neighbor == 0 || neighbor == pageViews.length - 1) {
				neighbor = this.lastPage;
			} else {
				// full drag detected, no idx adjusting
				if (idx == pageViews.length - 1 || this.lastPage < idx || pageViews.length <= 1) {
					neighbor = idx;
				} 
				else {
					// user scrolled two pages and returned back to the last one
					if (this.lastPage - idx > 1) {
						neighbor = this.lastPage - 1;
					} 
					// normal tap behavior
					else {
						// Example: with a 300 px neighbour, a 120 px drag toward it gives 360 >
						// 300 and switches pages, while a 90 px drag gives 270 and stays on
						// lastPage.
						if (Math.abs(prevScrollX - scrollX) * 3 > pageViews[neighbor].getMeasuredWidth() && (scrollX > prevScrollX && neighbor > this.lastPage || scrollX < prevScrollX && neighbor < this.lastPage)) {
							// long drag towards the neighbor: the neighbor stays the target
						} else {
							neighbor = this.lastPage;
						}
					}
				}
			}
			
			// Fewer than 3 pages means there is no item, so there is nowhere to scroll.
			if (pageViews.length >= 3) {
				scrollToPage(neighbor);
			}
		}

		@Override
		public void snapToPage() {}
		
		@Override
		public boolean onTouch(int prevX, int x, int y, int ty, MotionEvent event) {
			// Returns true when the gallery may swipe. A pinch in progress always blocks the
			// swipe. For a zoomed-in image, the check below blocks it while neither edge of the
			// image is reached, among other cases; otherwise the image is told to reset its last
			// position.
			if (isHorizontalScrollEnabled()) {
				ZoomImageView zoomImage = getCurrentZoomView();
				
				if (zoomImage != null) {
					if (zoomImage.isZooming()) {
						return false;
					} else if (zoomImage.isZoomedIn()) {
						zoomImage.checkEdgesOnMove(event);
						
						if ((!zoomImage.isHitLeft() && !zoomImage.isHitRight()) || 
								(zoomImage.isHitLeft() && ty < y && !isWithinLeftPage(lastPage, prevX, x - ty)) || 
								(zoomImage.isHitRight() && ty > y && !isWithinRightPage(lastPage, prevX, x - ty)) ||
								(!zoomImage.isMovedLeft() && !zoomImage.isMovedRight() && findRightOffset(lastPage, scrollView.getScrollX()) <= 0 && findLeftOffset(lastPage, scrollView.getScrollX()) <= 0)) {
							return false;
						}
					}
					
					zoomImage.setShouldResetLast(true);
				}
				
				// previous check determined it's ok to swipe
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * After the loop, preSum is the start of page target-1 and sum is the start of page
		 * target. Example: with 300 px pages, target 2 and scrollX 500, the bounds are 300 and
		 * 600, so the result is 100. Target 0 always gives -1.
		 */
		private int findRightOffset(int target, int scrollX) {
			int sum = 0;
			int preSum = 0;
			
			for (int i = 0; i < target; i++) {
				preSum = sum;
				sum += pageViews[i].getMeasuredWidth();
			}
			
			if (scrollX >= preSum && scrollX < sum) {
				return sum - scrollX;
			} 
			
			return -1;
		}
		
		/**
		 * preSum and sum bound page target+1, and the display width gives the viewport's right
		 * edge. Example: with 300 px pages and display, target 1 and scrollX 400, the edge at 700
		 * lies in 600..900, so the result is 100. This needs an Activity context.
		 */
		private int findLeftOffset(int target, int scrollX) {
			if (target == pageViews.length) {
				return -1;
			}
			
			int sum = 0;
			int preSum = 0;
			
			// extract 3 page behavior
			for (int i = 0; i < target + 2; i++) {
				preSum = sum;
				sum += pageViews[i].getMeasuredWidth();
			}
			
			int width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
			
			if (scrollX + width >= preSum && scrollX + width < sum) {
				return width + scrollX - preSum;
			} 
			
			return -1;
		}
		
		/**
		 * True only when prevX + y falls strictly inside page target-1, with both bounds excluded.
		 */
		private boolean isWithinLeftPage(int target, int prevX, int y) {
			int sum = 0;
			int preSum = 0;
			
			for (int i = 0; i < target; i++) {
				preSum = sum;
				sum += pageViews[i].getMeasuredWidth();
			}
			
			if (prevX + y > preSum && prevX + y < sum) {
				return true;
			} 
			
			return false;
			
		}
		
		/**
		 * The same test against page target+1, shifted by the display width.
		 */
		private boolean isWithinRightPage(int target, int prevX, int y) {
			if (target == pageViews.length) {
				return false;
			}
			
			int sum = 0;
			int preSum = 0;
			
			// extract 3 page behavior
			for (int i = 0; i < target + 2; i++) {
				preSum = sum;
				sum += pageViews[i].getMeasuredWidth();
			}
			
			Display displ = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			
			if (displ.getWidth() + prevX + y > preSum && displ.getWidth() + prevX + y < sum) {
				return true;
			} 
			
			return false;
		}
		
		/**
		 * Fling swipes are never accepted. The threshold follows the gallery's ignoreThreshold
		 * flag, and pageAt reports staticViewWidth when it is positive and previousX otherwise.
		 */
		@Override
		public boolean canSwipe(int startX, int speed) {
			return false;
		}

		@Override
		public boolean shouldIgnoreThreshold() {
			return ignoreThreshold;
		}
		
		@Override
		public int pageAt(int currentX, int previousX) {
			return staticViewWidth > 0 ? staticViewWidth : previousX;
		}
		
	}
	
}
