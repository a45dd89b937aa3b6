/*
 * Shows adapter items in a single horizontal row, with optional header and footer views, and
 * recycles item views that scroll off either edge. Touch events go to a GestureDetector: drags
 * change scrollOffset directly, and flings drive a Scroller. Each change requests a layout.
 * onLayout then reads the scroller, clamps the offset, removes children that are now offscreen,
 * fills gaps at both edges from a HeaderFooterAdapter that joins headers, items and footers into
 * one index space, and positions the children. The scroll limit is estimated from the width of the
 * last measured adapter item. In circular mode, positions wrap modulo the combined count, and
 * header positions are skipped once the row has wrapped.
 */
package com.belranix.android.widgets.horizontalview;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.ViewUtils;
import unnamed.MeasuredViewList;
import unnamed.FlingListener;

/**
 * getSelectedView always returns null, so selection is reported only through
 * onItemSelectedListener when an item is tapped.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    
    public boolean enabled = true;

    /**
     * Rebuilt on every setAdapter call; all layout position arithmetic uses its count (headers +
     * items + footers), while the scroll limit and click positions use the raw adapter.
     */
    private HeaderFooterAdapter wrapperAdapter;

    private FlingListener flingListener;

    /**
     * The first index that we know data for
     */
    private int firstIndex = -1;
    /**
     * The last index that we know data for
     */
    private int lastIndex = -1;
    /**
     * Wrapper position of the next view to add on the right; getLastVisiblePosition returns one
     * less than this, and in circular mode it wraps modulo the wrapper count.
     */
    private int nextPosition = 0;
    /**
     * Moves with nextPosition but is not reduced modulo the count in fillRight, so comparing it
     * with the header count tells whether the row has already passed its first cycle.
     */
    private int nextIndex = 0;
    protected ListAdapter adapter;
    /**
     * Upper clamp for scrollOffset; resetState sets it to Integer.MAX_VALUE so nothing is clamped
     * until updateMaxScroll has a measured item width, and it stays there in circular mode.
     */
    private int maxScrollOffset = 0;
    /**
     * scrollOffset = the number of pixels the view has been scrolled 
     */
    protected int scrollOffset;
    /**
     * lastScrollOffset = the number of pixels the view has been scrolled the last 
     * time layout was run
     */
    protected int lastScrollOffset;
    /**
     * leftEdgeOffset = scrollOffset - the number of pixels that represent the 
     * first view that the scrollOffset slides off of 
     */
    private int leftEdgeOffset = 0;
    private int scrollableWidth = 0;
    protected Scroller scroller;
    public GestureDetector gestureDetector;
    private FlingRunnable flingRunnable = null;
    /**
     * Polls the scroller while a fling is running and notifies the fling listener when it stops
     */
    private Runnable flingStateChecker;
    /**
     * Set to -1 by resetState and on data changes; -1 can never equal a clamped scrollOffset
     * (which is at least 0), so the guard in onLayout lets the next pass run.
     */
    private int lastLayoutOffset;
    /**
     * Views removed from either edge, excluding header and footer views, handed back in FIFO order
     * as the convertView for the next getView call.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    /**
     * Set by the data observer and by setSelection; the next onLayout pass discards all children
     * and rebuilds them starting from firstIndex + 1.
     */
    private boolean dataChanged = false;
    private MeasuredViewList headerViews = new MeasuredViewList();
    private MeasuredViewList footerViews = new MeasuredViewList();
    private boolean canScrollCircular = false;
    private boolean canReturnToFirst = false;

    /**
     * The return-to-first reset in onLayout happens only while this is zero.
     */
    private int numRuns = 0;
    
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Despite the name, holds the measured width of the most recently measured adapter item
     * (headers and footers are ignored via measureOrKeep); it drives the scroll limit, the
     * circular test and setSelection targets.
     */
    private int averageWidth = 0;
    private boolean flingEnabled = true;

    /**
     * Posted by onLayout while the scroller is still running, so each frame schedules the next
     * layout pass and the animation keeps moving; it also reports the visible range, e.g.
     * firstIndex 2 and nextPosition 6 give count 6 - 1 - 2 + 1 = 4.
     */
    private Runnable scrollRunner = new Runnable() {

        @Override
        public void run() {
            HorizontalListView.this.requestLayout();
            if (onScrollListener != null) {
                onScrollListener.onScroll(null, HorizontalListView.this
                        .getFirstVisiblePosition(), HorizontalListView.this
                        .getLastVisiblePosition()
                        - HorizontalListView.this
                                .getFirstVisiblePosition() + 1,
                        HorizontalListView.this.getChildCount());
            }
        }
    };

    /**
     * Repeatedly pushes the scroller's target a fixed distance past the current offset and
     * re-posts itself every duration milliseconds until stop() is called; it casts the owner's
     * context to Activity, so that context must be an Activity.
     */
    class FlingRunnable implements Runnable {

        /**
         * Where should the scroller stop
         */
        private int distance;
        /**
         * How long should it take
         */
        private int duration;
        /**
         * Reference to the listview to which it belongs
         */
        HorizontalListView owner;
        /**
         * Whether or not to disregard subsequent call to run()
         */
        private boolean stopped;
        
        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            // we're done, do nothing
            if (stopped || ((Activity)this.owner.getContext()).isFinishing()) {
                return;
            }

            // not done yet; do something, then call this method again
            owner.scroller.setFinalX(owner.scrollOffset + distance);
            owner.scroller.extendDuration(duration);
            owner.requestLayout();
            // The delay matches the added duration, so the next extension comes roughly as the
            // previous one would end.
            owner.postDelayed(this, duration);
        }

    }

    /**
     * onChanged keeps the current scroll position and only flags a rebuild; onInvalidated resets
     * all scroll and index state and removes every child.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Synchronized because onLayout, which reads and clears this flag, is synchronized on
            // the same view.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetViews();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted after the return-to-first reset, so the rebuild runs in a later layout pass instead
     * of inside the current onLayout.
     */
    private Runnable layoutRunner = new Runnable() {

        @Override
        public void run() {
            requestLayout();
        }
    };

    PointF downPoint = new PointF();
    boolean touchEnded = true;
    boolean horizontalScroll = false;
    private int verticalSlop;
    /**
     * -1 means the slop has not yet been converted to pixels; the conversion needs a context and
     * is done on the first ACTION_DOWN.
     */
    private int horizontalSlop = -1;
    private final float defaultSlopX = 30; // 30 dp by default
    private final float defaultSlopY = 30; // 30 dp by default
    private boolean useTouchSlop = false;

    public HorizontalListView(Context context) {
        super(context);
        resetState();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }
    
    /**
     * Returns offsets, indices, circular flags and the scroll limit to their starting values, and
     * creates a new linear Scroller and GestureDetector (the detector is skipped in the layout
     * editor); it does not remove children, which resetViews does.
     */
    private synchronized void resetState() {
        if (flingRunnable != null) {
            stopFling();
        }
        this.firstIndex = -1;
        this.lastIndex = -1;
        this.nextPosition = 0;
        this.nextIndex = 0;
        this.leftEdgeOffset = 0;
        this.lastScrollOffset = 0;
        this.scrollOffset = 0;
        this.lastLayoutOffset = -1;
        this.maxScrollOffset = Integer.MAX_VALUE;
        scroller = new Scroller(getContext(), new LinearInterpolator());
        if (!this.isInEditMode()) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
        this.canScrollCircular = false;
        this.canReturnToFirst = false;
        // Rechecks every 100 ms while the scroller still reports movement, and calls onFlingEnded
        // once computeScrollOffset returns false; handleFling posts it only when a fling listener
        // is set.
        flingStateChecker = new Runnable() {

            @Override
            public void run() {
                if (scroller == null || !scroller.computeScrollOffset()) {
                    flingListener.onFlingEnded();
                    removeCallbacks(flingStateChecker);
                } else {
                    postDelayed(flingStateChecker, 100);
                }
            }
            
        };
    }

    public void setNumRuns(int numRuns){
    	this.numRuns = numRuns;
    }
    
    /**
     * Public entry point to resetState; existing children stay until the next rebuild.
     */
    public void reset() {
        resetState();
    }
    
    /**
     * The header list is the same object the wrapper adapter holds, so its size is included in the
     * wrapper count and in position arithmetic.
     */
    public void addHeaderView(View v) {
        headerViews.addView(v);
    }
    
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }
    
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
    
    public void setFlingEnabled(boolean enabled) {
        this.flingEnabled = enabled;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * The new adapter must be non-null, because the observer is registered on it without a check;
     * switching adapters always resets the scroll position to the start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        
        this.wrapperAdapter = new HeaderFooterAdapter(headerViews, footerViews, adapter);
        resetViews();
    }

    /**
     * Together with resetState, discards all children, so the next layout fills from position 0.
     */
    private synchronized void resetViews() {
        resetState();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public int getLastVisiblePosition() {
        return nextPosition - 1;
    }

    /**
     * firstIndex is the wrapper position just left of the first child, so this is one less than
     * the leftmost visible position (-1 at the start).
     */
    @Override
    public int getFirstVisiblePosition() {
        return firstIndex;
    }

    /**
     * viewPos -1 appends a child at the right end and 0 inserts it at the left; the child is
     * measured with AT_MOST specs of the list's own size, so it is never measured wider or taller
     * than the list.
     */
    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without layout params get FILL_PARENT in both directions, which the AT_MOST
            // measure limits to the list's size.
            params = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }

        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));
    }

    /**
     * Runs on every requested layout, including each frame of a fling or smooth scroll, because
     * scrollRunner keeps requesting layouts until the scroller finishes.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Let the scroller calculate where the view should be scrolled to
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }

        // We shouldn't be scrolled to before the first item or after the last
        if (scrollOffset < 0) {
            scrollOffset = 0;
            stopFling();
        }

        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
            stopFling();
        }

        // Skips all child work when nothing moved, no data changed and the bounds are unchanged.
        if (lastLayoutOffset != scrollOffset || dataChanged || changed) {

            super.onLayout(changed, left, top, right, bottom);

            if (adapter == null) {
                return;
            }

            if (dataChanged) {
                lastLayoutOffset = -1;
                // Discards every child and restarts from firstIndex + 1, keeping leftEdgeOffset so
                // the rebuilt first child lands where the old one was.
                this.resetViewsIfChanged();
                dataChanged = false;
            }
            
            // Pixel shift to apply to children: scrolling from offset 100 to 140 gives dx = 100 -
            // 140 = -40, moving every child 40 px to the left.
            int dx = lastScrollOffset - scrollOffset;
            
            // Let's clear out the views that need to be cleared out
            this.adjustViews(dx);
            // Let's fill spaces to the right (if needed), and to the left (if
            // needed)
            this.fillFromEdges(dx);
            // Let's then position the views (this is the same as the default
            // viewgroup implementation)
            this.layoutChildren(dx);

            // Stores the offset that dx is based on, so the next pass shifts only by the new
            // change.
            lastScrollOffset = scrollOffset;
            
            // Check if we need to reset back to zero if we're towards the end 
            // of the list and ready to do the continuous animation loop 
            if (scrollOffset == maxScrollOffset && flingRunnable != null && canReturnToFirst) {
                if( numRuns == 0 ){
                	this.resetState();
                	dataChanged = true;
                	this.post(layoutRunner);
                }
            } else if (!scroller.isFinished()) {
                this.post(scrollRunner);
            }
        }
    }

    /**
     * Uses the pre-shift edges of the current children and lets the fill methods add dx; with no
     * children both edges are 0, so an empty row fills rightwards from the left side.
     */
    private void fillFromEdges(int dx) {
        View lastView = this.getChildAt(this.getChildCount() - 1);
        int rightEdge = lastView != null ? lastView.getRight() : 0;
        fillRight(rightEdge, dx);
        View firstView = this.getChildAt(0);
        int leftEdge = firstView != null ? firstView.getLeft() : 0;
        this.fillLeft(leftEdge, dx);
    }

    private void resetViewsIfChanged() {
        View childView = this.getChildAt(0);
        while (childView != null) {
            recycleView(childView);
            this.removeViewInLayout(childView);
            childView = this.getChildAt(0);
        }

        // Clamps to the last wrapper position if the data shrank; an empty wrapper gives -1, so
        // the rebuild starts at position 0.
        if (firstIndex >= wrapperAdapter.getCount()) {
            firstIndex = wrapperAdapter.getCount() - 1;
        }

        nextPosition = firstIndex + 1;
        nextIndex = lastIndex + 1;
    }

    /**
     * Adds views while the shifted right edge is still inside the view, e.g. width 480, rightEdge
     * 400 and dx -40 give 360 <= 480, so another view is added; in circular mode nextPosition
     * wraps, so only the width test ends the loop.
     */
    private void fillRight(int rightEdge, int dx) {
        // Fill rightwards
        while (rightEdge + dx <= this.getWidth()
                && nextPosition < wrapperAdapter.getCount()) {

            // In circular mode, header positions are skipped once the list has wrapped around
            if (nextPosition >= 0 && (!isScrollCircular() || nextPosition >= headerViews.size() || nextIndex < headerViews.size())) {
                final View newRightChild = wrapperAdapter.getView(nextPosition,
                        recycledViews.poll(), this);
                addAndMeasureChild(newRightChild, -1);
                // Only adapter items update the width estimate; for header and footer positions
                // the previous value is kept.
                averageWidth = wrapperAdapter.measureOrKeep(nextPosition, newRightChild, averageWidth);
                rightEdge += newRightChild.getMeasuredWidth();
            }

            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }

            // Both counters advance even when a header position was skipped, so a skipped header
            // adds no width and the loop moves on.
            nextIndex++;
            nextPosition++;
            if (isScrollCircular() && nextPosition >= wrapperAdapter.getCount()) {
                nextPosition %= wrapperAdapter.getCount();
            }
        }
        // The scroll limit is recalculated only once at least one adapter item has been measured.
        if (averageWidth > 0) {
            updateMaxScroll();
        }
    }

    /**
     * firstIndex is the next position to add on the left; each added view is inserted at child
     * index 0, and leftEdgeOffset moves left by its width so layoutChildren starts the row further
     * left.
     */
    private void fillLeft(int leftEdge, int dx) {
        // Fill leftwards
        while (leftEdge + dx > 0 && lastIndex >= 0 && firstIndex >= 0) {
            // In circular mode, header positions are skipped once the list has wrapped around
            if (firstIndex < wrapperAdapter.getCount() && (!isScrollCircular() || firstIndex >= headerViews.size() || lastIndex < headerViews.size())) {
                final View newLeftChild = wrapperAdapter.getView(firstIndex,
                        recycledViews.poll(), this);
                addAndMeasureChild(newLeftChild, 0);
                leftEdge -= newLeftChild.getMeasuredWidth();
                leftEdgeOffset -= newLeftChild.getMeasuredWidth();
            }
            firstIndex--;
            
            // In circular mode, stepping past position 0 wraps to the end, e.g. a wrapper count of
            // 12 turns -1 into 11.
            if (isScrollCircular() && firstIndex < 0 && lastIndex != -1) {
                firstIndex = wrapperAdapter.getCount() + firstIndex;
            }
        }
    }
    
    /**
     * Estimates the scrollable width as items times the last item width, plus header and footer
     * widths, minus the view width, floored at 0; e.g. 10 items of 100 px, a 50 px header and a
     * 480 px view give 1000 + 50 - 480 = 570.
     */
    private void updateMaxScroll() {
        scrollableWidth = adapter.getCount() * averageWidth - this.getWidth() + headerViews.getTotalWidth() + footerViews.getTotalWidth();
        scrollableWidth = scrollableWidth < 0 ? 0 : scrollableWidth;
        if (isScrollCircular()) {
            maxScrollOffset = Integer.MAX_VALUE;
        } else {
            maxScrollOffset = scrollableWidth;
        }
    }

    /**
     * Removal runs before filling, so space freed by removed views is seen by fillFromEdges in the
     * same pass.
     */
    private void adjustViews(int dx) {
        // shift
        removeRightOffscreen(dx);
        removeLeftOffscreen(dx);
    }

    /**
     * A child whose shifted right edge is at or left of 0 is fully offscreen; adding its width to
     * leftEdgeOffset keeps the remaining children where they were.
     */
    private void removeLeftOffscreen(int dx) {
        // Remove views to the left
        View firstChild = this.getChildAt(0);
        while (firstChild != null
                && firstChild.getRight() + dx <= 0) {
            // In circular mode, jumps both counters past the header positions once the row has
            // wrapped, so headers are not counted again.
            if (isScrollCircular() && ( firstIndex == wrapperAdapter.getCount() - 1 || firstIndex < headerViews.size() - 1) && lastIndex >= headerViews.size()) {
                firstIndex+=headerViews.size();
                lastIndex+=headerViews.size();
            }
            this.leftEdgeOffset += firstChild.getMeasuredWidth();
            recycleView(firstChild);
            this.removeViewInLayout(firstChild);
            firstIndex++;
            lastIndex++;
            firstChild = this.getChildAt(0);
        }
        // Keeps firstIndex inside the wrapper range after the row wraps forward.
        if (isScrollCircular() && firstIndex >= wrapperAdapter.getCount()) {
            firstIndex = firstIndex % wrapperAdapter.getCount();
        }
    }

    /**
     * A child whose shifted left edge is at or beyond the view width is fully offscreen; stepping
     * nextPosition back makes that position the next one added on the right.
     */
    private void removeRightOffscreen(int dx) {
        // Remove views from the right
        View lastChild = this.getChildAt(this.getChildCount() - 1);
        while (lastChild != null
                && lastChild.getLeft() + dx >= this.getWidth()) {
            if (isScrollCircular() && nextPosition <= headerViews.size() && nextPosition > 0 && nextIndex >= headerViews.size()) {
                nextPosition-=headerViews.size();
                nextIndex-=headerViews.size();
            }
            recycleView(lastChild);
            this.removeViewInLayout(lastChild);
            nextPosition--;
            nextIndex--;
            lastChild = this.getChildAt(this.getChildCount() - 1);
        }
        // Wraps a negative nextPosition back to the end of the wrapper range in circular mode.
        if (isScrollCircular() && nextPosition < 0) {
            nextPosition = wrapperAdapter.getCount() + nextPosition;
        }
    }

    /**
     * Jumps at once (duration 0) to an estimated offset of position times the item width plus all
     * header width, e.g. 3 * 100 + 50 = 350; a position at or beyond the wrapper count throws.
     */
    @Override
    public void setSelection(int position) {
        if (position >= wrapperAdapter.getCount()) {
            throw new IndexOutOfBoundsException(
                    "The adapter doesn't have that many items");
        }
        this.scroller.startScroll(scrollOffset, 0, averageWidth * position + headerViews.getTotalWidth()
                - scrollOffset, 0, 0);
        synchronized(this) {
            // Forces a full rebuild on the next layout pass, because the jump may land far from
            // the current children.
            this.dataChanged = true;
        }
        invalidate();
        requestLayout();
    }
    
    /**
     * Same jump as setSelection but without the header width; out-of-range positions are ignored
     * instead of throwing.
     */
    public void setSelectionIgnoreHeaders(int position) {
        if (position >= wrapperAdapter.getCount()) {
            return;
        }
        this.scroller.startScroll(scrollOffset, 0, averageWidth * position
                - scrollOffset, 0, 0);
        synchronized (this) {
            this.dataChanged = true;
        }
        invalidate();
        requestLayout();
    }

    /**
     * Header and footer views are always returned as the same stored instances by the wrapper, so
     * they are kept out of the recycle queue.
     */
    private void recycleView(View view) {
        if (!headerViews.containsView(view) && !footerViews.containsView(view)) {
            this.recycledViews.offer(view);
        }
    }

    /**
     * Moves the row's start by dx and places the children left to right from it; each child's top
     * is at 0, and each child is followed by its measured width plus its own right padding.
     */
    private void layoutChildren(int dx) {
        // layout the children
        int childCount = this.getChildCount();
        if (childCount > 0) {
            leftEdgeOffset += dx;
            final int leftChildrenBound = leftEdgeOffset;
            int childLeft = leftChildrenBound;
            for (int i = 0; i < this.getChildCount(); i++) {
                final View child = this.getChildAt(i);
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth,
                        child.getMeasuredHeight());
                childLeft += childWidth + child.getPaddingRight();
            }
        }
    }
    
    public void setCanScrollCircular(boolean enabled) {
        this.canScrollCircular = enabled;
    }
    
    public void setCanReturnToFirst(boolean enabled) {
        this.canReturnToFirst = enabled;
    }
    
    /**
     * Circular scrolling is active only when it is enabled, an adapter is set and the estimated
     * item width exceeds the view, e.g. 5 * 100 = 500 > 480; before any item is measured the width
     * is 0, so the result is false.
     */
    public boolean isScrollCircular() {
        return (canScrollCircular && adapter != null && adapter.getCount() * averageWidth > this.getWidth());
    }
    
    // This method intercepts all touch events, so that the parent view
    // doesn't try to steal the touch events, then it passes them on to the
    // gesture detector
    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        
        // Without the slop mode, the parent is always told not to intercept, so this list keeps
        // every gesture.
        if (useTouchSlop) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (verticalSlop == -1) {
                    verticalSlop = ViewUtils.dpToPx(defaultSlopX, getContext());
                }
                if (horizontalSlop == -1) {
                    horizontalSlop = ViewUtils.dpToPx(defaultSlopX,
                            getContext());
                }
                // Each new touch starts undecided; once horizontal movement passes the slop, the
                // gesture stays horizontal until the next ACTION_DOWN.
                horizontalScroll = false;
                downPoint.set(ev.getX(), ev.getY());
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchEnded = false;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(ev.getX() - downPoint.x) > horizontalSlop) {
                    horizontalScroll = true;
                }
                // Vertical movement beyond the slop on a gesture not yet marked horizontal lets
                // the parent intercept, e.g. for vertical scrolling.
                if (Math.abs(ev.getY() - downPoint.y) > verticalSlop
                        && !horizontalScroll) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
        } else {
            requestDisallowInterceptTouchEvent(true);
        }

        // The non-short-circuit | makes sure the gesture detector sees every event even when the
        // children have already handled it.
        return super.dispatchTouchEvent(ev) | gestureDetector.onTouchEvent(ev);
    }
    
    /**
     * velocityX is negated because a rightward finger fling should lower the offset; the fling is
     * bounded to 0..maxScrollOffset, and onLayout follows the scroller from the next pass on.
     */
    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        
        synchronized (this) {
            // Do these in a synchronised block so that the view doesn't try
            // to move to a new location while the gesture detector is trying
            // to perform the fling operation
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0,
                    maxScrollOffset, 0, 0);
            if (flingListener != null && scroller != null && flingStateChecker != null) {
                flingListener.onFling();
                // Starts polling so the listener gets onFlingEnded once the scroller stops.
                this.post(flingStateChecker);
            }
        }
        
        requestLayout();
        return true;
    }

    /**
     * A new touch stops any fling in progress, so the row stops where the finger lands.
     */
    protected boolean handleDown(MotionEvent e) {
        this.stopFling();
        return true;
    }
    
    /**
     * Stops a flinging event and removes any callback that's queued up
     */
    public void stopFling() {
        // Stops the scroller at its current position; the offset already applied stays.
        scroller.forceFinished(true);
        if (flingRunnable != null) {
            flingRunnable.stop();
        }
        flingRunnable = null;
    }

    /**
     * offset is an absolute scroll position, and totalTime is the duration in milliseconds passed
     * to the scroller.
     */
    public void smoothScrollTo(int offset, int totalTime) {
        
        scroller.startScroll(scrollOffset, 0, offset - scrollOffset, 0, totalTime);
        
        requestLayout();
    }
    
    /**
     * The scroller's target offset, whether or not the scroll has finished.
     */
    public int getSmoothScrolledTo() {
        return scroller.getFinalX();
    }
    
    public FlingListener getOnFlingListener() {
        return flingListener;
    }

    public void setOnFlingListener(FlingListener callback) {
        this.flingListener = callback;
    }

    /**
     * Detects all the gestures that the view is looking for
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            
            // With flinging disabled, the fling is consumed without moving, so the row stops where
            // the drag ended.
            if (!flingEnabled) {
                return true;
            }

            if (onScrollListener != null) {
                onScrollListener.onScroll(null, HorizontalListView.this
                        .getFirstVisiblePosition(), HorizontalListView.this
                        .getLastVisiblePosition()
                        - HorizontalListView.this
                                .getFirstVisiblePosition() + 1,
                        HorizontalListView.this.getChildCount());
            }
            return HorizontalListView.this.handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {

            // Modifies the scrollOffset so the screen can draw itself 
            // accordingly. We will reset the scrollOffset to an appropriate 
            // position in the onLayout method
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left; out-of-range values are clamped in onLayout.
                HorizontalListView.this.scrollOffset += (int) distanceX;
            }
            requestLayout();
            if (onScrollListener != null) {
                onScrollListener.onScroll(null, HorizontalListView.this
                        .getFirstVisiblePosition(), HorizontalListView.this
                        .getLastVisiblePosition()
                        - HorizontalListView.this
                                .getFirstVisiblePosition() + 1,
                        HorizontalListView.this.getChildCount());
            }

            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            
            // Any tap with no adapter items is consumed without a callback.
            if (adapter == null || headerViews == null
                    || adapter.getCount() == 0) {
                // Nothing to return click for
                return true;
            }

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                
                if (isTouchInsideView(event, child)) {
                    
                    // Converts child index to adapter position: firstIndex is the position left of
                    // the first child, so e.g. firstIndex -1, one header and i = 2 give (2 %
                    // count) - 1 = 1.
                    int position = (firstIndex + 1 + i) % wrapperAdapter.getCount() - headerViews.size();
                    // Taps on header or footer views map outside the adapter range and are
                    // consumed without a callback.
                    if (position < 0 || position >= adapter.getCount()) {
                        // Header and footer views have no adapter position
                        return true;
                    }
                    if ( onItemClickListener != null) {
                        onItemClickListener.onItemClick(
                                HorizontalListView.this,
                                child,
                                position,
                                adapter.getItemId(position));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(
                                HorizontalListView.this,
                                child,
                                position,
                                adapter.getItemId(position));
                    }
                    
                    return true;
                }
            }
            
            return true;
        }
        
        @Override
        public void onLongPress (MotionEvent event) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                
                if (isTouchInsideView(event, child)) {
                    if ( onItemLongClickListener != null) {
                        // Reports (firstIndex + 1 + i - headers) modulo the raw adapter count,
                        // e.g. firstIndex 4, one header, i = 0 and 3 items give 4 % 3 = 1.
                        onItemLongClickListener.onItemLongClick(
                                HorizontalListView.this,
                                child,
                                (firstIndex + 1 + i - headerViews.size()) % adapter.getCount(),
                                adapter.getItemId((i + (firstIndex - headerViews.size() + 1)) % adapter.getCount()));
                    }
                    return;
                }
            }
        }
        
        // Compares raw screen coordinates with the child's on-screen rectangle, so the test holds
        // whatever the scroll offset or the list's place on screen.
        private boolean isTouchInsideView(MotionEvent event, View view) {
            Rect localRect = new Rect();
            int[] screenLocs = new int[2];
            view.getLocationOnScreen(screenLocs);
            localRect.set(screenLocs[0], screenLocs[1],
                    screenLocs[0] + view.getWidth(), screenLocs[1]
                            + view.getHeight());
 
            final int xRaw = (int) event.getRawX();
            final int yRaw = (int) event.getRawY();
            return localRect.contains(xRaw, yRaw);
        }

    };
    
    /**
     * Joins headers, adapter items and footers into one index space, e.g. 2 headers, 5 items and 1
     * footer give 8 positions, where 1 is header 1, 4 is item 2 and 7 is footer 0.
     */
    static class HeaderFooterAdapter extends BaseAdapter {

        private MeasuredViewList headerViews;
        private MeasuredViewList footerViews;
        private ListAdapter adapter;
        
        public HeaderFooterAdapter(MeasuredViewList headerViews, MeasuredViewList footerViews, ListAdapter adapter) {
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return (adapter != null ? adapter.getCount() : 0) + footerViews.size() + headerViews.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * convertView goes only to the inner adapter; headers and footers are always returned as
         * their stored instances.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (position < headerViews.size()) {
                v = headerViews.getView(position);
            } else {
                int markerPos = adapter == null ? 0 : adapter.getCount();
                if (position < headerViews.size() + markerPos) {
                    v = adapter.getView(position - headerViews.size(), convertView, parent);
                } else {
                    v = footerViews.getView(position - headerViews.size() - markerPos);
                }
            }
            v.invalidate();
            return v;
        }
        
        /**
         * Returns the child's measured width for adapter positions and the previous value for
         * header and footer positions, so headers and footers never change the item width
         * estimate.
         */
        public int measureOrKeep(int position, View child, int previous) {
            int markerPos = adapter == null ? 0 : adapter.getCount();
            if (position >= headerViews.size() && position < markerPos + headerViews.size()) {
                return child.getMeasuredWidth();
            } else {
                return previous;
            }
        }
        
    }
}
