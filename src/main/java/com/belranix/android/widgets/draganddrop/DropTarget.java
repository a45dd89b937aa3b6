/*
 * Marks a frame as a place where DragZoneLayout can drop a dragged view; it adds no behavior, and
 * hit tests find it by its class.
 */
package com.belranix.android.widgets.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DropTarget extends FrameLayout {
    public DropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropTarget(Context context) {
        super(context);
    }
}
