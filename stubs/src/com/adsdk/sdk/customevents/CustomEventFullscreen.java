/*
 * Stand-in for the adsdk (MobFox) ads SDK (com.adsdk.sdk.customevents): the base of a full-screen
 * adapter for another ad network. Nothing here loads adapters; the app's own adapter extends it.
 */
package com.adsdk.sdk.customevents;

/** A full-screen ad adapter. */
public abstract class CustomEventFullscreen {

	/** How an adapter reports its full-screen ad. */
	public interface CustomEventFullscreenListener {

		void onFullscreenLoaded(CustomEventFullscreen fullscreen);

		void onFullscreenFailed();

		void onFullscreenClosed();

		void onFullscreenLeftApplication();
	}

	/** The URL to call when the ad is seen. */
	protected String trackingPixel;

	/** Reports that the ad was seen; nothing is sent. */
	protected void reportImpression() {
	}
}
