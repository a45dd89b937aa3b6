/*
 * Lets a user long-press a DraggableLayout inside this frame, lift it out of its parent into this
 * layout, move it under the finger and drop it on a DropTarget. A DOWN on an enabled
 * DraggableLayout posts a delayed long-press task. Moving past the touch slop before the timeout
 * cancels that task and hands the gesture back to the parent. beginDrag moves the view into this
 * layout, moveDraggedView keeps it under the finger and reports hover changes, and endDrag either
 * hands it to the listener's onDrop or puts it back through returnView. The original parent, index
 * and layout params are saved in beginDrag so the view can later be put back.
 */
package com.belranix.android.widgets.draganddrop;

import android.content.Context;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.DebugLog;
import unnamed.DragDropListener;

public class DragZoneLayout extends FrameLayout {
    /**
     * True from beginDrag until endDrag or cancelDrag; while true, draggedView is a child of this
     * layout.
     */
    private boolean dragging;
    private boolean draggingEnabled = true;
    private float downX;
    private float downY;
    private View draggedView;
    /**
     * The last target reported through onDragEnter, compared with the target under the finger on
     * each move.
     */
    private DropTarget hoveredTarget;
    /**
     * Where the dragged view came from, so returnView can re-insert it at the same slot with the
     * same params.
     */
    private ViewGroup originalParent;
    private int originalIndex;
    private ViewGroup.LayoutParams originalLayoutParams;
    private DragDropListener dragListener;
    /**
     * Distance in pixels, scaled for this display, that a finger may move before the press counts
     * as a scroll instead of a long press.
     */
    private int touchSlop;
    /**
     * The view found on DOWN; cleared on UP or CANCEL so a long-press task that still runs will
     * not start a drag.
     */
    private View pressedView;
    private Runnable longPressTask;

    public DragZoneLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public DragZoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public DragZoneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setDragAndDropListener(DragDropListener listener) {
        dragListener = listener;
    }

    /**
     * Disabling also drops any pending long press and puts back a view that is being dragged.
     */
    public void setDraggingEnabled(boolean enabled) {
        draggingEnabled = enabled;

        if (!enabled) {
            stopLongPressTimer();
            cancelDrag();
        }
    }

    /**
     * The view is removed from this layout first so it has no parent when returnView may re-add
     * it; null stands for the missing touch event.
     */
    public void cancelDrag() {
        if (dragging) {
            dragging = false;
            removeView(draggedView);
            returnView(null);
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // we're already dragging - might as well intercept
                return true;
            }
        }

        // The dragging MOVE check above runs before this guard, so an active drag keeps
        // intercepting even after the listener or visibility changes.
        if (getVisibility() != View.VISIBLE || !draggingEnabled || dragListener == null) {
            return false;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates are used because findViewAt compares them with each child's
            // on-screen location.
            View view = findViewAt(DraggableLayout.class, ev.getRawX(), ev.getRawY());
            pressedView = view;
            if (view != null && view.isEnabled()) {
                downX = ev.getRawX();
                downY = ev.getRawY();

                if (getParent() != null) {
                    // Keeps ancestors such as scrolling containers from taking the gesture while
                    // the long press may still fire.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // A copy is kept because the framework reuses ev after dispatch, and the task
                // later positions the lifted view from this DOWN point.
                final MotionEvent copy = MotionEvent.obtain(ev);

                // call beginDrag after a length of time
                longPressTask = new Runnable() {
                    @Override public void run() {
                        if (pressedView != null) {
                            beginDrag(pressedView, copy);
                        }

                        copy.recycle();
                    }
                };

                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pressedView = null;
            stopLongPressTimer();
            
            if (dragging) {
                endDrag(ev);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (pressedView != null) {
                // For example, a DOWN at (100,100) and a MOVE to (112,103) give 12; with a slop of
                // 8 and less time than the long-press timeout, the press is given up.
                float movementSize = Math.max(Math.abs(downX - ev.getRawX()), Math.abs(downY - ev.getRawY()));
                long duration = ev.getEventTime() - ev.getDownTime();
                DebugLog.logDebug("appcommon", "distance: " + movementSize + " / " + touchSlop + " duration: " + duration);

                if (movementSize > touchSlop && duration < ViewConfiguration.getLongPressTimeout()) {
                    stopLongPressTimer();

                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                }
            }
            break;
        }

        // Returns true only while a drag is running, so from then on the events go to
        // onTouchEvent.
        return dragging;
    }

    private void stopLongPressTimer() {
        // Nulling the task makes repeated calls harmless.
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
            longPressTask = null;
        }
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (getVisibility() != View.VISIBLE || !draggingEnabled || dragListener == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pressedView = null;
            stopLongPressTimer();

            if (dragging) {
                endDrag(ev);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                moveDraggedView(ev);
            }
            break;
        }

        // don't propagate to siblings below us while dragging is enabled
        return true;
    }

    private void moveDraggedView(MotionEvent ev) {
        // The params are FrameLayout params set up in beginDrag, so the margins place the view.
        LayoutParams lp = (LayoutParams)draggedView.getLayoutParams();
        positionView(ev, lp);
        draggedView.setLayoutParams(lp);

        DropTarget newHovered = (DropTarget)findViewAt(DropTarget.class, ev.getRawX(), ev.getRawY());

        // onDragMove fires on every move, even when the target is null. onDragLeave and
        // onDragEnter fire only when the hovered target changes.
        dragListener.onDragMove(ev, draggedView, newHovered);

        // Moving from A to B fires onDragLeave(A) then onDragEnter(B); moving from A to empty
        // space fires only onDragLeave(A).
        if (newHovered != hoveredTarget) {
            if (hoveredTarget != null) {
                dragListener.onDragLeave(ev, draggedView, hoveredTarget);
                hoveredTarget = null;
            }

            if (newHovered != null) {
                dragListener.onDragEnter(ev, draggedView, newHovered);
                hoveredTarget = newHovered;
            }
        }
    }

    /**
     * For example, a raw x of 300, a layout at screen x 100, a left padding of 10 and a view width
     * of 80 give a leftMargin of 300-100-10-40 = 150.
     */
    private void positionView(MotionEvent ev, LayoutParams lp) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        // make the touch location the center of the view
        lp.leftMargin = (int)ev.getRawX() - location[0] - getPaddingLeft() - draggedView.getWidth() / 2;
        lp.topMargin = (int)ev.getRawY() - location[1] - getPaddingTop() - draggedView.getHeight() / 2;
    }

    private boolean endDrag(MotionEvent ev) {
        // A last move runs first so the final position and any last leave or enter are reported
        // before the drop is decided.
        moveDraggedView(ev);
        pressedView = null;
        dragging = false;
        removeView(draggedView);

        DropTarget target = (DropTarget)findViewAt(DropTarget.class, ev.getRawX(), ev.getRawY());


        if (target == null) {
            // return the view to its original parent
            returnView(ev);
            return false;
        }
        else {
            // On a drop the listener gets the detached view; this layout does not add it back
            // anywhere.
            dragListener.onDrop(ev, draggedView, target);

            draggedView = null;
            return true;
        }
    }

    private void returnView(MotionEvent ev) {
        // A true result means the listener dealt with the view itself; otherwise it goes back to
        // its original index with its original params.
        if (!dragListener.onDragEndWithoutDrop(ev, draggedView)) {
            originalParent.addView(draggedView, originalIndex, originalLayoutParams);
        }

        draggedView = null;
    }

    private boolean beginDrag(View dragee, MotionEvent ev) {
        if (dragee == null) {
            return false;
        }
        
        Vibrator vibe = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null) {
            // vibrate so user knows they've successfully lifted the view
            vibe.vibrate(50);
        }
        
        // initialize a bunch of things
        hoveredTarget = null;
        dragee.setAnimation(null);
        // The dragee must have a ViewGroup parent here; the index and params are read before it is
        // removed.
        originalParent = (ViewGroup)dragee.getParent();
        originalIndex = originalParent.indexOfChild(dragee);
        originalLayoutParams = dragee.getLayoutParams();

        // The listener is told while the view is still in its original parent.
        dragListener.onDragStart(ev, dragee);

        // this will hold the dragged view while it's being dragged
        originalParent.removeView(dragee);
        draggedView = dragee;
        dragging = true;

        // The original width and height are kept; TOP|LEFT makes the margins offsets from this
        // layout's top-left content corner.
        LayoutParams lp = new LayoutParams(originalLayoutParams);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        positionView(ev, lp);
        addView(dragee, lp);
        return true;
    }

    private View findViewAt(Class<?> targetClass, float rawX, float rawY) {
        return findViewInGroup(targetClass, this, rawX, rawY);
    }

    /**
     * Searches depth-first in child index order and returns the first hit of targetClass. A match
     * stops any descent into it. RectF.contains excludes the right and bottom edges.
     */
    public static View findViewInGroup(Class<?> targetClass, ViewGroup group, float rawX, float rawY) {
        int[] location = new int[2];
        RectF locationResultHolder = new RectF();

        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            v.getLocationOnScreen(location);
            locationResultHolder.set(location[0], location[1],
                    location[0] + v.getWidth(), location[1] + v.getHeight());
            if (locationResultHolder.contains(rawX, rawY)) {
                if (targetClass.isInstance(v)) {
                    return v;
                }

                // this only recurses if targetClass isn't found imediately,
                // so we'll only recurse beyong the target if we haven't found it yet
                if (v instanceof ViewGroup) {
                    View found = findViewInGroup(targetClass, (ViewGroup)v, rawX, rawY);
                    if (found != null) {
                        return found;
                    }   
                }
            }
        }
        
        return null;
    }
}
