/*
 * MoPubView variant that has no screen-state receiver and ignores window visibility, so
 * autorefresh stops only through pauseAutorefresh. The black-ad fix follows the current server
 * config, and toString puts the ad unit id in front of the default text.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ServerConfigManager;

public class MoPubViewMrec extends MoPubView {
	
	public MoPubViewMrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoPubViewMrec(Context context) {
        super(context);
    }
    
    @Override
    protected void registerScreenStateBroadcastReceiver() {
    	// no screen state receiver for this view
    }
    
    protected void unregisterScreenStateBroadcastReceiver() { 
    	// no screen state receiver for this view
    }
    
    /**
     * Does nothing when there is no ad view controller yet.
     */
    public void pauseAutorefresh() {
		if (mAdViewController != null) {
    		mAdViewController.setAutorefreshEnabled(false);
    	}
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    	// window visibility changes are ignored
    }
	
	@Override
	public boolean enableBlackAdFix() {
		return ServerConfigManager.getCurrentConfig().isBlackAdFixEnabled();
	}
	
	@Override
	public String toString() {
		return super.getAdUnitId() + " " + super.toString();
	}
}
