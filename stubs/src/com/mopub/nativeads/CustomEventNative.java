/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): the base of a native ad adapter for another
 * ad network. The stand-in MoPubNative never loads adapters; the app's own adapters extend this.
 */
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/** A native ad adapter: loads one native ad from another ad network. */
public abstract class CustomEventNative {

	/** How an adapter reports its native ad. */
	public interface CustomEventNativeListener {

		void onNativeAdLoaded(StaticNativeAd nativeAd);

		void onNativeAdFailed(NativeErrorCode errorCode);
	}

	protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);
}
