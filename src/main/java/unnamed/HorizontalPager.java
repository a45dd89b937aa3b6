/*
 * Contract for a pager over a horizontal scroll view, covering page tracking, hit testing, touches
 * and snapping. HorizontalPagerBase holds the scroll view, the page views and the current and last
 * page indexes, and adds helpers that place pages by measured width, which is valid only after
 * layout.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.belranix.android.widgets.BelranixHorizontalScrollView;

public interface HorizontalPager {

	void setCurrentPage(int page);
	int getCurrentPage();
	void scrollToPage(int page, int hitX, int start);
	boolean isHit(int x, int y);
	boolean onTouch(int pageIndex, int hitX, int actionIndex, int actionIndex2, MotionEvent event);
	void reset();
	void onScrollEnd(int scrollX, int scrollY, int clampedX);
	boolean canSwipe(int scrollX, int scrollY);
	int pageAt(int x, int y);
	boolean isScrolling();
	void snapToPage();
	boolean shouldIgnoreThreshold();
	boolean isEnabled();

	public abstract class HorizontalPagerBase implements HorizontalPager {
		protected BelranixHorizontalScrollView scrollView;

		public HorizontalPagerBase(BelranixHorizontalScrollView svContainer, View[] pages) {
			this.scrollView = svContainer;
			this.pageViews = pages;
		}

		protected int lastPage;
		protected int currentPage = 0;

		@Override
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		@Override
		public int getCurrentPage() {
			return this.currentPage;
		}

		protected View[] pageViews;

		@Override
		public void scrollToPage(int page, int hitX, int start) {
			// Scrolling is allowed only for this programmatic move. Target x is hitX + page -
			// factor*start, where factor is the current page, or 1 for page 0: hitX 50, page 100
			// and start 30 give 120 on page 0 and 90 on page 2.
			scrollView.setScrollAllowed(true);
			int pageWidth = (getCurrentPage() == 0 ? 1 : getCurrentPage());
			scrollView.scrollTo(hitX + page - pageWidth * start, 0);
			scrollView.setScrollAllowed(false);
		}

		@Override
		public void onScrollEnd(int scrollX, int scrollY, int clampedX) {
			setCurrentPage(0);
		}

		protected int getNeighbor(int pageIndex) {
			return lastPage == pageIndex ? lastPage + 1 : lastPage - 1;
		}

		protected int pageIndexAt(int x) {
			int pageStartLocation = 0, pageEndLocation = 0;
			for (int i = 0; i < pageViews.length; i++) {
				pageEndLocation += pageViews[i].getMeasuredWidth();

				// With widths 300 and 400, x 350 falls in page 1; an x past the end, or a negative
				// one, falls through to the last page.
				if (x >= pageStartLocation && x < pageEndLocation) {
					return i;
				}

				pageStartLocation = pageEndLocation;
			}

			return pageViews.length - 1;
		}

		public static int sumWidthBefore(View[] pages, int pageCount) {
			int width = 0;
			for (int i = 0; i < pageCount && i < pages.length; i++) {
				width += pages[i].getMeasuredWidth();
			}
			return width;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
}
