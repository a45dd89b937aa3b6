/*
 * Bridges the Airpush 360 ad to MoPub's custom-event banner. loadBanner first clears any earlier
 * 360 layout from the activity, then has a Prm instance run the 360 ad with this object as
 * callback. MoPub receives an empty placeholder View made in loadBanner, not the ad itself. The
 * layout found by the fixed id is removed from the activity on click, close and invalidate. The
 * listener and context fields are set only by loadBanner, so earlier callbacks do nothing but log.
 */
package com.velnozo.ahfide209110.belranix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public abstract class AirpushMopub360Banner extends CustomEventBanner implements AdListener, AdListener.BannerAdListener{   
	private CustomEventBannerListener listener;
	private View view;
	private Prm runner;
	private Context context;

	@Override
	protected final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
		
		this.context = context;
		this.listener = listener;
		Util.setMediationPlatform("MoPub");
		// The placeholder is made before the version check, so it exists even when the load fails.
		// It is the only view MoPub ever gets.
		view = new View(this.context);
		if (Build.VERSION.SDK_INT < 9) {
            Log.w("MoPub", "Airpush Ads require Android 2.3 or later version.");		
            	if(listener!=null)
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }else{
        	// Casting context to Activity throws ClassCastException if MoPub supplies another kind
        	// of Context.
        	runner = new Prm((Activity)context,  this,false);
        	if(runner==null){
        		remove360BannerAd((Activity)this.context);
				runner = new Prm((Activity)context,  this,false);
				runner.run360Ad((Activity)context, 5,false, this);
				}else{
					// Any layout with the fixed id left by an earlier run is removed before the
					// new ad starts, so a reload does not leave the old one in place.
					remove360BannerAd((Activity)this.context);
					runner.run360Ad((Activity)context, 5,false, this);
				}
        }
	}
	

	
	@Override
	protected void onInvalidate() {
		Log.d("MoPub", "invalidate");
		// Unlike the inline banner, invalidation here also detaches the layout, so MoPub's
		// teardown cleans the activity's view tree.
		remove360BannerAd((Activity)this.context);
	}

	// implement interface listeners

	@Override
	public void onAdCached(AdType arg0) {

	}

	@Override
	public void onAdClickListener() {
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ad clicked...");
			listener.onBannerClicked();
			// The layout is removed only after MoPub hears of the click. With a null listener
			// neither step happens.
			remove360BannerAd((Activity)this.context);
		}
	}

	@Override
	public void onAdError(String arg0) {
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ad error...");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdExpandedListner() {
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ad expanded successfully. Showing expanded ad...");
			listener.onBannerExpanded();
		}
	}

	@Override
	public void onAdLoadedListener() {
		if (listener != null) {
			// The empty placeholder is reported as the loaded banner, so MoPub's slot shows
			// nothing of its own.
			listener.onBannerLoaded(view);
			Log.d("MoPub", "Airpush banner Ad loaded successfully. Showing ad...");
		}
	}

	@Override
	public void onAdLoadingListener() {
		Log.d("MoPub", "Airpush banner Ad loading...");
	}

	@Override
	public void onCloseListener() {
		Log.d("MoPub", "Airpush banner Ad closed");
		// Runs even without a listener and does not tell MoPub; the layout is simply removed.
		remove360BannerAd((Activity)this.context);
	}

	@Override
	public void onErrorListener(String arg0) {
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ad error...");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onSDKIntegrationError(String arg0) {
		if (listener != null) {
			Log.d("MoPub", "Airpush Integration Error...");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onSmartWallAdClosed() {

	}

	@Override
	public void onSmartWallAdShowing() {

	}

	@Override
	public void noAdAvailableListener() {
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ads not available");
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}
	
	/**
	 * Same lookup as in the other adapters: a null activity or missing view does nothing, and any
	 * exception is logged and swallowed.
	 */
	public static void remove360BannerAd(Activity activity) {
		if (activity != null) {
			try {
				RelativeLayout relLayout = (RelativeLayout) activity.findViewById(70700);
				if (relLayout != null) {
					ViewGroup vg_tron = (ViewGroup) relLayout.getParent();
					vg_tron.removeView(relLayout);
				}
			} catch (Exception e) {
				Log.e("MoPub", "Error while removing banner 360 ad.");
			}
		}
	}
	
}
