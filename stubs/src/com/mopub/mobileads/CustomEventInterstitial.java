/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the base of an interstitial adapter for
 * another ad network. The stand-in MoPubInterstitial never loads adapters; the app's own adapters
 * extend this.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/** An interstitial adapter: loads one full-screen ad from another ad network. */
public abstract class CustomEventInterstitial {

	/** How an adapter reports its interstitial. */
	public interface CustomEventInterstitialListener {

		void onInterstitialFailed(MoPubErrorCode errorCode);
	}

	protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	protected abstract void showInterstitial();

	/** Releases what loadInterstitial and showInterstitial set up. */
	protected abstract void onInvalidate();
}
