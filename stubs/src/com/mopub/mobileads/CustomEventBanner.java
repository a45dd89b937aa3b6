/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the base of a banner adapter for another ad
 * network. The stand-in MoPubView never loads adapters; the app's own adapters extend this.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** A banner adapter: loads one banner from another ad network and reports to the listener. */
public abstract class CustomEventBanner {

	/** How an adapter reports its banner. */
	public interface CustomEventBannerListener {

		void onBannerLoaded(View bannerView);

		void onBannerFailed(MoPubErrorCode errorCode);

		void onBannerClicked();

		void onBannerExpanded();
	}

	protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	/** Releases what loadBanner set up. */
	protected abstract void onInvalidate();
}
