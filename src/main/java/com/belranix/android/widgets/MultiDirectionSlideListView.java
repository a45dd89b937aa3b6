/*
 * Decides per gesture whether a drag belongs to the list's own scrolling or to its children,
 * sending horizontal drags through normal dispatch and vertical ones only to the list.
 * dispatchTouchEvent records the down point, and updateDirection locks a direction once either
 * raw-coordinate delta passes the touch slop. The end of a gesture clears that state.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Listview che tiene conto della direzione di slide di un tocco per identificare se scorrere in orizzontale n verticale la lista
 */
public class MultiDirectionSlideListView extends ListView {

    final private int DIRECTION_NONE = 0;
    final private int DIRECTION_HORIZONTAL = 1;
    final private int DIRECTION_VERTICAL = 2;

    /**
     * Float.MIN_VALUE marks that no down point is recorded; it is the smallest positive float, not
     * a negative one.
     */
    private float downX = Float.MIN_VALUE;
    private float downY = Float.MIN_VALUE;
    private int lockedDirection = DIRECTION_NONE;

    public MultiDirectionSlideListView(Context context) {
        super(context);
    }

    public MultiDirectionSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiDirectionSlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void updateDirection(MotionEvent ev) {
        float horizontalDelta = Math.abs(downX - ev.getRawX());
        float verticalDelta = Math.abs(downY - ev.getRawY());
        
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Recomputed on every move, so a lock can change: with a slop below 20, deltas 20,5 lock
        // horizontal and later deltas 20,30 switch the lock to vertical.
        boolean isHorizontal = horizontalDelta > verticalDelta;
        
        if(horizontalDelta > touchSlop || verticalDelta > touchSlop) {
            lockedDirection = isHorizontal ? DIRECTION_HORIZONTAL : DIRECTION_VERTICAL;
        }
    }
    
    private void recordTouch(MotionEvent ev) {
        if(ev == null) {
            downX = Float.MIN_VALUE;
            downY = Float.MIN_VALUE;
            lockedDirection = DIRECTION_NONE;
        } else {
            // lockedDirection is left alone here; only the reset path clears it.
            downX = ev.getRawX();
            downY = ev.getRawY();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;

        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            recordTouch(ev);
        }
        
        // Events of a gesture whose down was never seen get both list handling and normal
        // dispatch.
        if (downX == Float.MIN_VALUE) {
            onTouchEvent(ev);
            
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            updateDirection(ev);

            // Before the slop is passed, the list and its children both see the move.
            if (lockedDirection == DIRECTION_NONE) {
                onTouchEvent(ev);
                result = super.dispatchTouchEvent(ev);
            } else if (lockedDirection == DIRECTION_HORIZONTAL) {
                result = super.dispatchTouchEvent(ev);
            } else {
                // Under a vertical lock only the list scrolls, and the event counts as consumed.
                onTouchEvent(ev);
            }
        } else {
            onTouchEvent(ev);
            
            // Taken before the reset below clears the lock, so an up that ends a vertical drag is
            // kept from the children.
            result = lockedDirection == DIRECTION_VERTICAL;
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                recordTouch(null);
            }

            if (!result) {
                result = super.dispatchTouchEvent(ev);
            }
        }

        return result;
    }
}
