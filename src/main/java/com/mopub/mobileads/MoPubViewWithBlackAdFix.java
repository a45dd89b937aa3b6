/*
 * MoPubView whose black-ad fix is switched by the current server config and whose toString puts
 * the ad unit id and a space in front of the default text.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ServerConfigManager;

public class MoPubViewWithBlackAdFix extends MoPubView {
	
	public MoPubViewWithBlackAdFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoPubViewWithBlackAdFix(Context context) {
        super(context);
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
