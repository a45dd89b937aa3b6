package com.belranix.android.widgets.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A marker type. DragZoneLayout lifts a DraggableLayout under the finger after a long press.
 */
public class DraggableLayout extends FrameLayout {
    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLayout(Context context) {
        super(context);
    }
}
