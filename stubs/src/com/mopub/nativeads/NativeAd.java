/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): a loaded native ad. The stand-in MoPubNative
 * never loads one (each request reports no fill), so this holds no ad: its view stays empty.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A native ad ready to be shown. */
public class NativeAd {

	/** Impression and click events of a shown native ad. */
	public interface MoPubNativeEventListener {

		void onImpression(View view);

		void onClick(View view);
	}

	/** The ad network's ad: none. */
	public StaticNativeAd getBaseNativeAd() {
		return null;
	}

	/** An empty view. */
	public View createAdView(Context context, ViewGroup parent) {
		return new View(context);
	}

	public void renderAdView(View view) {
	}

	public void prepare(View view) {
	}

	public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
	}
}
