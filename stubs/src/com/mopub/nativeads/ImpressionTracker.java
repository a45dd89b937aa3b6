/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): counts an impression once an ad's view has
 * been seen long enough. No native ad is ever shown, so it tracks nothing.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

/** Watches ad views for impressions. */
public class ImpressionTracker {

	public ImpressionTracker(Context context) {
	}

	public void addView(View view, StaticNativeAd nativeAd) {
	}

	public void removeView(View view) {
	}

	public void destroy() {
	}
}
