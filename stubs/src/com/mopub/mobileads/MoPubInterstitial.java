/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the full-screen ad. It is never ready:
 * each load() is answered "no fill" through the app's InterstitialAdListener, on the main thread.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad; it never loads one. */
public class MoPubInterstitial {

	/** Interstitial events. Here only onInterstitialFailed is ever called. */
	public interface InterstitialAdListener {

		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Targeting keywords; no request is sent, so they are not kept. */
	public void setKeywords(String keywords) {
	}

	/** Reports no fill to the listener set at the time the report runs. */
	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	/** Nothing to show: no ad ever loads. */
	public void show() {
	}

	/** Nothing is held, so nothing is released. */
	public void destroy() {
	}
}
