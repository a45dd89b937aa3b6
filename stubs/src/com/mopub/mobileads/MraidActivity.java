/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the screen that shows an interstitial's
 * HTML. Nothing renders the HTML here, so the interstitial reports no fill and is never shown.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.AdReport;

/** Renders and shows interstitial HTML. */
public class MraidActivity {

	/** Reports no fill to the listener: the HTML is not rendered. */
	public static void preRenderHtml(Context context, CustomEventInterstitial.CustomEventInterstitialListener listener,
			String htmlData) {
		listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
	}

	/** Never reached with a rendered ad (see preRenderHtml); shows nothing. */
	public static void start(Context context, AdReport adReport, String htmlData, long broadcastIdentifier) {
	}
}
