/*
 * Watches its own height to tell whether the soft keyboard covers part of the screen. Screen
 * height and pixel thresholds are computed lazily on the first size change and computed again
 * after a configuration change. Each size change compares the view's height with them, and
 * notifications are sent only when the inferred state moves. Pausing freezes measurement at the
 * current size until resume.
 */
package com.belranix.android.chatinput.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import unnamed.Pausable;
import unnamed.SoftKeyboardListener;
import unnamed.ViewUtils;

/**
 * Infers whether the soft keyboard is up from this view's height. The SoftKeyboardListener context and
 * listener hear about a change only when the state flips.
 */
public class KeyboardWatchLinearLayout extends LinearLayout implements Pausable {

    /**
     * Threshold inputs filled by initKeyboardMetrics; they stay 0 until thresholdsReady is set.
     */
    private int screenHeight;
    private int statusBarHeight;
    private int minKeyboardHeight;

    /**
     * Starts UNKNOWN so that the first size change always notifies, whichever state it finds.
     */
    private KeyboardState keyboardState = KeyboardState.UNKNOWN;
    private boolean thresholdsReady = false;
    private boolean layoutEnabled = true;

    private SoftKeyboardListener listener;
    private Context context;

    public KeyboardWatchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void initKeyboardMetrics(Context context) {
        // In edit mode the screen height stays 0, so the comparison in onSizeChanged always yields
        // HIDDEN.
        if (!isInEditMode()) {
            WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
        }

        statusBarHeight = ViewUtils.dpToPx(43.0F, context);
        minKeyboardHeight = ViewUtils.dpToPx(150.0F, context);

        thresholdsReady = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resetting both fields makes the next size change reread the screen height and report the
        // state afresh.
        keyboardState = KeyboardState.UNKNOWN;
        thresholdsReady = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayoutChanged goes to the context only when the bounds really changed.
        if (changed) {
            if (SoftKeyboardListener.class.isInstance(getContext())) {
                ((SoftKeyboardListener) getContext()).onLayoutChanged();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!thresholdsReady) {
            initKeyboardMetrics(context);
        }

        // The keyboard counts as shown when the view is shorter than the screen by more than the
        // status allowance plus the minimum keyboard height. Example: with screen 1920,
        // statusBarHeight 86 and minKeyboardHeight 300, a height of 1000 gives 1834 > 1300, so
        // SHOWN, while 1600 gives 1834 > 1900 false, so HIDDEN.
        if (screenHeight - statusBarHeight > minKeyboardHeight + h) {
            if (keyboardState != KeyboardState.SHOWN) {
                keyboardState = KeyboardState.SHOWN;
                // The context hears first, then the listener field, and both only on a real
                // transition.
                if (SoftKeyboardListener.class.isInstance(getContext())) {
                    ((SoftKeyboardListener) getContext()).onKeyboardShown();
                }
                if (listener != null) {
                    listener.onKeyboardShown();
                }
            }
        } else {
            if (keyboardState != KeyboardState.HIDDEN) {
                keyboardState = KeyboardState.HIDDEN;
                if (SoftKeyboardListener.class.isInstance(getContext())) {
                    ((SoftKeyboardListener) getContext()).onKeyboardHidden();
                }
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }
    }

    @Override
    public void resume() {
        layoutEnabled = true;
    }

    @Override
    public void pause() {
        layoutEnabled = false;
    }

    /**
     * While paused, super.onMeasure is skipped, so children are not measured again and the view
     * keeps its last laid-out size whatever specs arrive.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(getWidth(), getHeight());
        }
    }

    enum KeyboardState {
        UNKNOWN,
        HIDDEN,
        SHOWN
    }
}
