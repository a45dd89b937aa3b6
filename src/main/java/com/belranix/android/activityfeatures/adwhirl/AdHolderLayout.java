package com.belranix.android.activityfeatures.adwhirl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.branovan.android.R;

import java.util.Random;

import unnamed.AppController;
import unnamed.DebugLog;
import unnamed.CrashReporter;
import unnamed.EventLogger;
import unnamed.ServerConfigManager;
import unnamed.StringUtils;

public class AdHolderLayout extends RelativeLayout {

    
    private void reportError(Exception e, String method) {
        StringBuilder sb = new StringBuilder("Error in ").append(method).append(
                " of AdHolder:\n");
        StringUtils.appendViewDump(this, sb, 0);
        CrashReporter.logException(e);
        EventLogger.getInstance().logEvent("Adholder - Error Occured",
                new String[]{"Error", sb.toString()});
        DebugLog.logVerbose("examplechat", sb.toString());

        // notify app that ad error received
        Intent adErrorIntent = new Intent("com.belranix.android.AD_ERROR_RECEIVED");
        AppController.getApp().sendBroadcast(adErrorIntent);

    }

    private RelativeLayout innerLayout;

    public AdHolderLayout(Context context) {
        super(context);
        setupInnerLayout(context);
    }

    public AdHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInnerLayout(context);
    }

    public AdHolderLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupInnerLayout(context);
    }

    private void setupInnerLayout(Context context) {
        innerLayout = new RelativeLayout(context);
        innerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        innerLayout.setId(R.id.adholder_inner);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlp.addRule(ALIGN_PARENT_BOTTOM);

        addView(innerLayout, rlp);
    }

    public RelativeLayout getAdHolderInner() {
        return innerLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ClassCastException e) {
            DebugLog.logError("AndroidRuntime", e.getMessage(), e);
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (IllegalArgumentException e) {
            this.reportError(e, "dispatchRestoreInstanceState");
        } catch (RuntimeException e) {
            this.reportError(e, "dispatchRestoreInstanceState");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return filterTouchEvent(ev);
        } catch (NullPointerException e) {
            this.reportError(e, "dispatchTouchEvent");
        }

        return false;
    }

    private boolean filterTouchEvent(MotionEvent ev) {

        Log.v("examplechatadholder", "ev: " + ev.getAction());

        int offGui = ServerConfigManager.getCurrentConfig().getDropChance();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if ((ev.getEventTime() - ev.getDownTime()) <= 10) {
                // this is not really a move, don't do anything
            } else {
                int r1 = new Random(System.currentTimeMillis()).nextInt(1000);
                if (r1 < offGui) {
                    ev.setAction(MotionEvent.ACTION_UP);
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

        try {
            return super.requestFocus(direction, previouslyFocusedRect);
        } catch (NullPointerException e) {
            this.reportError(e, "requestFocus");
        }

        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        try {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);

        } catch (NullPointerException e) {
            this.reportError(e, "onRequestFocusInDescendants");
        }

        return false;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        try {
            super.dispatchWindowFocusChanged(hasFocus);

        } catch (NullPointerException e) {
            this.reportError(e, "dispatchWindowFocusChanged");
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);

        } catch (NullPointerException e) {
            this.reportError(e, "onLayout");
        }
    }

}
