package com.belranix.android.activityfeatures.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ChatListView extends ListView {

    public interface OnNoItemClickListener {
        void onNoItemClick();
    }

    private OnNoItemClickListener onNoItemClickListener;

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context) {
        super(context);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean scroll = false;
        if(getAdapter() != null && getLastVisiblePosition() >= (getAdapter().getCount() - 2)) {
            scroll = true;
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // overrides any scroll position that was previously set by the user
        if(scroll) {
            setSelection(getAdapter().getCount());
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // if user tapped and no item is selected (i.e. the tap did NOT land on an item)
        if (pointToPosition((int) ev.getX(),
                (int) ev.getY()) == INVALID_POSITION
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (onNoItemClickListener != null) {
                onNoItemClickListener.onNoItemClick();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener onNoItemClickListener) {
        this.onNoItemClickListener = onNoItemClickListener;
    }

}
