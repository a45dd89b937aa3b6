/*
 * RelativeLayout that infers soft keyboard visibility the same way as the LinearLayout variant.
 * initKeyboardMetrics sets the screen height and two pixel thresholds once, on the first
 * onSizeChanged, and again after a configuration change clears thresholdsReady. onSizeChanged
 * compares the new height with them and notifies the context (when it is a SoftKeyboardListener)
 * and then the listener field. pause and resume switch onMeasure between normal measuring and
 * holding the current size.
 */
package com.belranix.android.chatinput.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import unnamed.Pausable;
import unnamed.SoftKeyboardListener;
import unnamed.ViewUtils;

/**
 * RelativeLayout that tracks whether the soft keyboard is shown by comparing its height with the
 * screen height. onKeyboardShown and onKeyboardHidden go out only on a state change.
 */
public class KeyboardWatchRelativeLayout extends RelativeLayout implements Pausable {

    /**
     * Only valid once thresholdsReady is true; all three are 0 before the first size change.
     */
    private int screenHeight;
    private int statusBarHeight;
    private int minKeyboardHeight;

    /**
     * UNKNOWN matches neither branch's guard, so the next evaluation always reports a state.
     */
    private KeyboardState keyboardState = KeyboardState.UNKNOWN;
    private boolean thresholdsReady = false;
    private boolean layoutEnabled = true;

    private SoftKeyboardListener listener;
    private Context context;

    public KeyboardWatchRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public KeyboardWatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public KeyboardWatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void initKeyboardMetrics(Context context) {
        // Outside edit mode the default display's height is read; in edit mode screenHeight stays
        // 0 and the view is always judged HIDDEN.
        if (!isInEditMode()) {
            WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
        }

        // Computed on every init, even in edit mode, so the comparison in onSizeChanged always has
        // values.
        statusBarHeight = ViewUtils.dpToPx(43.0F, context);
        minKeyboardHeight = ViewUtils.dpToPx(150.0F, context);

        thresholdsReady = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen height differs after rotation. Metrics are recomputed at the next size change,
        // and UNKNOWN makes that change fire either onKeyboardShown or onKeyboardHidden.
        keyboardState = KeyboardState.UNKNOWN;
        thresholdsReady = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayoutChanged goes to the context only for layouts that changed the bounds.
        if (changed) {
            if (SoftKeyboardListener.class.isInstance(getContext())) {
                ((SoftKeyboardListener) getContext()).onLayoutChanged();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Metrics are loaded here, not in the constructor, so they are read only once the view
        // gets a size.
        if (!thresholdsReady) {
            initKeyboardMetrics(context);
        }

        // Shown means the height has dropped below screenHeight - statusBarHeight -
        // minKeyboardHeight. Example: 1920 - 86 - 300 = 1534, so a height of 1200 reports SHOWN
        // and 1700 reports HIDDEN.
        if (screenHeight - statusBarHeight > minKeyboardHeight + h) {
            // A repeated size change in the same state sends nothing.
            if (keyboardState != KeyboardState.SHOWN) {
                keyboardState = KeyboardState.SHOWN;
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
     * With layout disabled the previous width and height are reported as the measured size and
     * children are not measured, so the layout holds still until resume.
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
