/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): sends taps on an ad's view to the ad and
 * opens its click URL. No native ad is ever shown, so it does nothing.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

/** Handles taps on native ad views. */
public class NativeClickHandler {

	public NativeClickHandler(Context context) {
	}

	public void setOnClickListener(View view, StaticNativeAd nativeAd) {
	}

	public void clearOnClickListener(View view) {
	}

	public void openClickDestinationUrl(String url, View view) {
	}
}
