/*
 * Reports size changes of a LinearLayout to a SizeChangeListener. The listener is given through a
 * constructor or setListener and is told from onMeasure when a new positive width or height
 * appears.
 */
package com.belranix.android.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomMeasurableLinearLayout extends LinearLayout {

    public static interface SizeChangeListener {

        public void onSizeChanged(int width, int height);

    }

    private int lastWidth = 0;
    private int lastHeight = 0;
    private SizeChangeListener listener;

    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    public CustomMeasurableLinearLayout(Context context) {
        super(context);
    }

    public CustomMeasurableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomMeasurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMeasurableLinearLayout(Context context, SizeChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight give the bounds from the last layout, not the size just measured,
        // and both are 0 before the first layout. The positive checks skip that pass. A dimension
        // dropping to 0 alone never fires. Example: last 0x0, now 720x0 fires (720, 0) and stores
        // both values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getWidth();
        int height = getHeight();
        // size is calculated
        if ((lastWidth != width && width > 0) || (lastHeight != height && height > 0)) {
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
            lastWidth = width;
            lastHeight = height;
        }
    }

    public SizeChangeListener getListener() {
        return listener;
    }

    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
    }

}
