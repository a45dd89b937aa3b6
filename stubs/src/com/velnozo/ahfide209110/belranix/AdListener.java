/*
 * Stand-in for the Airpush ads SDK (package com.velnozo.ahfide209110.belranix): the callbacks an ad
 * reports through. The stand-in AdView and Prm only ever call noAdAvailableListener (no fill).
 */
package com.velnozo.ahfide209110.belranix;

/** Callbacks of an ad request. */
public interface AdListener {

	void onAdCached(AdType adType);

	void onAdError(String message);

	void onSDKIntegrationError(String message);

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	/** Callbacks of a banner or 360 ad. */
	interface BannerAdListener {

		void onAdLoadingListener();

		void onAdLoadedListener();

		void onAdClickListener();

		void onAdExpandedListner();

		void onCloseListener();

		void onErrorListener(String message);

		void noAdAvailableListener();
	}
}
