/*
 * Keeps one MoPub interstitial in static fields, so every activity shares it, and ties its life to
 * the activity that created it. The ad is made on the first onCreate with an Activity, or again in
 * onStart after its owner was destroyed. It is loaded in onStart when ads are enabled and it is
 * neither ready nor already loading. The listener clears the loading flag when a load ends either
 * way. When the ad is dismissed, the listener refreshes the last resumed Refreshable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAdManager extends EmptyFeature {

	private static InterstitialAdManager instance = null;

	/**
	 * Last Refreshable passed to onResume; cleared only when that same activity is destroyed.
	 */
	private static Refreshable activity;

	private static MoPubInterstitial interstitial;

	/**
	 * Context that created the interstitial; only its onDestroy releases the shared ad.
	 */
	private static Context interstitialOwner;

	private String adUnitId;

	/**
	 * Set when a load starts and cleared by the listener on load or failure, or by the owner's
	 * onDestroy, so repeated onStart calls never start a second load.
	 */
	private static boolean loading = false;

	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		return instance;
	}

	private InterstitialAdManager() {
		this.adUnitId = ServerConfigManager.getCurrentConfig().getInterstitialAdUnitId();
	}

	private static MoPubInterstitial.InterstitialAdListener listener = new MoPubInterstitial.InterstitialAdListener() {

		@Override
		public void onInterstitialLoaded(MoPubInterstitial interstitial) {
			Log.d("belranixMopubVideoFeature", "onInterstitial LOADED");
			loading = false;
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial interstitial,
				MoPubErrorCode errorCode) {
			Log.d("belranixMopubVideoFeature",
					"onInterstitial FAILED: " + errorCode.name());
			loading = false;
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial interstitial) {
			Log.d("belranixMopubVideoFeature", "onInterstitial SHOWN");
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial interstitial) {
			Log.d("belranixMopubVideoFeature", "onInterstitial CLICKED");
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			Log.d("belranixMopubVideoFeature", "onInterstitial DISMISSED");
			// Refreshes whichever Refreshable activity was resumed last, if it is still alive.
			if (activity != null) {
				activity.refreshData();
			}
		}
	};

	@Override
	public void onCreate(Context context, Bundle bundle) {
		// Created once, with the first context, which must be an Activity. Later onCreate calls
		// keep that instance until its activity is destroyed.
		if (interstitial == null) {
			interstitial = new MoPubInterstitial((Activity) context, adUnitId);
			interstitialOwner = context;
			interstitial.setInterstitialAdListener(listener);
		}
	}

	@Override
	public void onStart(Context context) {
		// An interstitial released with its owner's onDestroy is made again for this activity.
		if (interstitial == null && context instanceof Activity) {
			onCreate(context, null);
		}
		// For example, a second activity starting while the first load is pending sees loading
		// true and does nothing; after a failure, the next onStart tries again.
		if (interstitial != null && AdConfig.isEnabled() && !isReady() && !loading) {
			interstitial.load();
			loading = true;
		}
	}

	@Override
	public void onStop(Context context) {

	}

	@Override
	public void onResume(Context context) {
		if (context instanceof Refreshable) {
			setActivity((Refreshable) context);
		}
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onDestroy(Context context) {
		if (context == activity) {
			activity = null;
		}
		// Destroying any activity other than the owner leaves the ad and its pending load
		// untouched.
		if (interstitial != null && context == interstitialOwner) {
			interstitial.destroy();
			interstitial = null;
			interstitialOwner = null;
			loading = false;
		}
	}

	@Override
	public boolean onBackPressed(Context context) {
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {

	}

	public boolean isReady() {
		return interstitial != null && interstitial.isReady();
	}

	/**
	 * Needs an existing interstitial; isReady() confirms both that it exists and that it has
	 * loaded.
	 */
	public void showAd() {
		interstitial.show();
	}

	private void setActivity(Refreshable activity) {
		InterstitialAdManager.activity = activity;
	}

}
