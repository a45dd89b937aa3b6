/*
 * Adapts the Airpush SDK's banner to MoPub's custom-event banner interface. loadBanner builds an
 * AdView on the host Activity and registers this object as its listener. The SDK callbacks below
 * then turn into calls on the MoPub CustomEventBannerListener saved during load. The listener and
 * context fields are set only by loadBanner, so callbacks that arrive before it just log. Every
 * SDK error callback reports NETWORK_NO_FILL.
 */
package com.velnozo.ahfide209110.belranix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public abstract class AirpushInlineBanner extends CustomEventBanner  implements AdListener, AdListener.BannerAdListener{   
	private CustomEventBannerListener listener;
	private AdView adView;
	private Context context;

	
	public AirpushInlineBanner(){
		super();
		
	}

	@Override
	protected final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
		
		// The context is later cast to Activity here and in onCloseListener, so a non-Activity
		// context throws ClassCastException.
		this.context = context;
		this.listener = listener;
		Util.setMediationPlatform("MoPub");
		// API level 9 is Android 2.3. Older devices fail at once with a configuration error and
		// adView stays null.
		if (Build.VERSION.SDK_INT < 9) {
            Log.w("MoPub", "Airpush Ads require Android 2.3 or later version.");		
            	if(listener!=null)
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }else{
        	// This AdView is the view handed to MoPub in onAdLoadedListener.
        	adView = new AdView((Activity) context, "inappad", "interstitial", false, false, "left_to_right");
	        // Without this registration none of the callbacks below run, and MoPub is never told
	        // whether the load succeeded.
	        adView.setAdListener(this);
        }
	}

	/**
	 * Only logs: adView is neither detached nor released here.
	 */
	@Override
	protected void onInvalidate() {
		Log.d("MoPub", "invalidate");
	}

	// implement interface listeners

	@Override
	public void onAdCached(AdType arg0) {

	}

	@Override
	public void onAdClickListener() {
		// The listener is null only when loadBanner was not called or was passed null; the click
		// is then ignored.
		if (listener != null) {
			Log.d("MoPub", "Airpush banner Ad clicked...");
			listener.onBannerClicked();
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
			// The AdView built in loadBanner is given to MoPub as the banner to display.
			listener.onBannerLoaded(adView);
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
		// Runs even without a listener and does not notify MoPub; it only strips the layout found
		// by the fixed id from the activity.
		remove360BannerAd((Activity)context);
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
	 * Finds the RelativeLayout with id 70700 in the activity and detaches it from its parent. A
	 * null activity or a missing view does nothing. Any exception, such as a view of another type
	 * or a null parent, is logged and swallowed.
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
