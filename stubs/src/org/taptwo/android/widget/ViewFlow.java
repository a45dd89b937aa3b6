/*
 * Stand-in replacement for the ViewFlow library (org.taptwo.android.widget): a horizontal, swipeable
 * AdapterView showing one adapter view at a time, with only the members the app calls.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/** Pages through its adapter's views side by side; a swipe or setSelection switches the page. */
public class ViewFlow extends AdapterView<Adapter> {

	/** Told of every page switch. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int selection;
	private ViewSwitchListener switchListener;
	/** The views held now (the selected page and its neighbours), by adapter position. */
	private SparseArray<View> pages = new SparseArray<View>();
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastX, downX, downY;
	private boolean dragging;
	private int targetPage = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetPages();
		}

		@Override
		public void onInvalidated() {
			resetPages();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		setWillNotDraw(false);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/** Shows the new adapter at the current selection (kept within its items). */
	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		removeAllViewsInLayout();
		pages.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetPages();
	}

	@Override
	public View getSelectedView() {
		return pages.get(selection);
	}

	@Override
	public int getSelectedItemPosition() {
		return selection;
	}

	@Override
	public int getFirstVisiblePosition() {
		return selection;
	}

	/** Jumps to the page; without an adapter the position is kept for the next one. */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		targetPage = -1;
		selection = Math.max(0, position);
		if (getCount() > 0) {
			resetPages();
			notifySwitched();
		}
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Keeps the selection within the items and fills the pages again. */
	private void resetPages() {
		selection = Math.max(0, Math.min(selection, getCount() - 1));
		fillPages(true);
	}

	/** Holds the views of the selected page and its neighbours; refresh gets every view anew. */
	private void fillPages(boolean refresh) {
		SparseArray<View> old = pages;
		pages = new SparseArray<View>();
		for (int i = 0; i < old.size(); i++) {
			int pos = old.keyAt(i);
			if (pos >= selection - 1 && pos <= selection + 1 && pos < getCount() && !refresh) {
				pages.put(pos, old.valueAt(i));
			} else {
				removeViewInLayout(old.valueAt(i));
			}
		}
		for (int pos = Math.max(0, selection - 1); pos <= Math.min(getCount() - 1, selection + 1); pos++) {
			if (pages.get(pos) == null) {
				View child = adapter.getView(pos, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
				pages.put(pos, child);
			}
		}
		requestLayout();
		invalidate();
	}

	private void notifySwitched() {
		if (switchListener != null) {
			switchListener.onSwitched(getSelectedView(), selection);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	/** Lays each page out at its position times the width; the scroll offset shows the selected one. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		for (int i = 0; i < pages.size(); i++) {
			int x = pages.keyAt(i) * width;
			pages.valueAt(i).layout(x, 0, x + width, bottom - top);
		}
		if (!dragging && scroller.isFinished()) {
			scrollTo(selection * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				targetPage = -1;
				startDrag(ev);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev);
			}
			if (dragging) {
				int max = (getCount() - 1) * getWidth();
				int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
				scrollTo(x, 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				if (velocity > minFlingVelocity * 2 && getScrollX() < selection * getWidth()) {
					page = selection - 1;
				} else if (velocity < -minFlingVelocity * 2 && getScrollX() > selection * getWidth()) {
					page = selection + 1;
				}
				snapTo(page);
			} else if (adapter != null) {
				performItemClick(getSelectedView(), selection, adapter.getItemId(selection));
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				snapTo(selection);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Scrolls to the page; when the scroll ends, the page is selected. */
	private void snapTo(int page) {
		targetPage = Math.max(0, Math.min(page, getCount() - 1));
		int dx = targetPage * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (targetPage >= 0) {
			final int page = targetPage;
			targetPage = -1;
			// Switched after this draw: the pages change outside of drawing.
			post(new Runnable() {
				@Override
				public void run() {
					if (page != selection && page < getCount()) {
						selection = page;
						fillPages(false);
						notifySwitched();
					}
				}
			});
		}
	}
}
