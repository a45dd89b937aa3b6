/*
 * An image button that reports a step to its NumberPicker when released by touch, by trackball, or
 * by a center or enter key. The button's own view id decides the direction: R.id.increment calls
 * onIncrementReleased and R.id.decrement calls onDecrementReleased. setNumberPicker must be called
 * before such a button is released.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.branovan.android.R;

public class NumberPickerButton extends ImageButton { 
	
	private NumberPicker picker;
    
    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NumberPickerButton(Context context) {
        super(context);
    }
    
    /** The picker this button steps. */
    public interface NumberPicker {
        void onIncrementReleased();
        void onDecrementReleased();
    }

    public void setNumberPicker(NumberPicker picker) {
        this.picker = picker;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        handleTouchRelease(event);
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        handleTouchRelease(event);
        return super.onTrackballEvent(event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Fires on key up only, so holding the key gives a single step.
            dispatchStep();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    private void handleTouchRelease(final MotionEvent event) {
        // A cancelled touch also counts as a release and steps once.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            dispatchStep();
        }
    }
    
    private void dispatchStep() {
        // Any other id makes releases do nothing.
        if (R.id.increment == this.getId()) {
            picker.onIncrementReleased();
        } else if (R.id.decrement == this.getId()) {
            picker.onDecrementReleased();
        }
    }
}
