/*
 * Makes a FrameLayout Checkable so containers such as a ListView in a choice mode can check it.
 * The flag is merged into the drawable state as state_checked, so selector drawables follow it.
 * setChecked also passes the value on to each direct child that is Checkable.
 */
package com.belranix.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private boolean checked = false;
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    @SuppressLint("NewApi")
	public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        // This rebuilds the drawable state through onCreateDrawableState, which reads the new
        // flag.
        refreshDrawableState();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
        	View child = getChildAt(i);
        	// Only direct children are updated; Checkable views nested deeper are reached only if
        	// their parent forwards the value.
        	if (child instanceof Checkable) {
        		((Checkable) child).setChecked(isChecked);
        	}
        }
        
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET); 
        }
        return drawableState;
    }

    public void toggle() {
        // Only the flag changes here; the drawable state and the children are not updated as they
        // are in setChecked.
        checked = !checked;
    }
}
