/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): draws a StaticNativeAd into the views a
 * ViewBinder names. No native ad is ever loaded, so the stand-in draws nothing; the app's
 * subclass adds its own drawing.
 */
package com.mopub.nativeads;

import android.view.View;

/** Renderer for StaticNativeAd. */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
	}

	public void renderAdView(View view, StaticNativeAd staticNativeAd) {
	}

	/** The older API's form. */
	public void renderAdView(View view, NativeResponse nativeResponse) {
	}
}
