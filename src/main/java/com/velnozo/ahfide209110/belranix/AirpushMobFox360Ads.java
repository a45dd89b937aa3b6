/*
 * Adapts the Airpush SDK's 360 ad to MobFox's CustomEventFullscreen interface. loadFullscreen
 * stores the activity and listener, saves serverExtras as the tracking pixel, and has a Prm
 * instance run the 360 ad with this object as callback. The SDK callbacks then drive the MobFox
 * listener: a load reports an impression, while a click or close also removes the 360 layout from
 * the activity. showFullscreen is empty, so a show request from MobFox does nothing.
 */
package com.velnozo.ahfide209110.belranix;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.sdk.customevents.CustomEventFullscreen;

public abstract class AirpushMobFox360Ads extends CustomEventFullscreen implements AdListener, AdListener.BannerAdListener {
	private CustomEventFullscreenListener listener;
	private Activity activity;
	private Prm runner;
	
    public AirpushMobFox360Ads() {
        super();
    }

	public final void loadFullscreen(Activity activity, CustomEventFullscreenListener listener, String localExtras,
			String serverExtras) {
		
		this.activity = activity;
		this.listener = listener;
		// serverExtras goes into the inherited trackingPixel field before loading starts, so it is
		// set by the time onAdLoadedListener calls reportImpression.
		this.trackingPixel = serverExtras;
		if(Build.VERSION.SDK_INT < 9) {
            Log.w("MoPub", "Airpush 360 banner ads require Android 2.3 or later version.");
            if(this.listener!=null)
            listener.onFullscreenFailed();
        }else {
        	Util.setMediationPlatform("MobFox");
			// Prm gets the activity and this as callback. run360Ad then receives the same
			// activity, the value 5, false, and this again as listener.
			runner = new Prm(activity, this, false);
				if(runner == null) {
					runner = new Prm(activity, this, false);
					runner.run360Ad(activity, 5, false, this);
				}else{
					runner.run360Ad(activity, 5, false, this);
				}
        }
		
	}
	
	/**
	 * Instance copy of the removal helper: it detaches the RelativeLayout with id 70700 from its
	 * parent and logs any exception under the MobFox tag.
	 */
	public void remove360BannerAd(Activity activity) {
		if (activity != null) {
			try {
				RelativeLayout relLayout = (RelativeLayout) activity.findViewById(70700);
				if (relLayout != null) {
					ViewGroup vg_tron = (ViewGroup) relLayout.getParent();
					vg_tron.removeView(relLayout);
				}
			} catch (Exception e) {
				Log.e("MobFox", "Error while removing banner 360 ad.");
			}
		}
	}

	
	public void showFullscreen() {
		
	}

	@Override
	public void onAdCached(AdType arg0) {
		
	}

	@Override
	public void onAdClickListener() {
		Log.d("MobFox", "Airpush 360 Ads click..");
		if(listener!=null){
		// The click is reported as leaving the application, then the layout is removed. Both steps
		// are skipped when no listener was given.
		listener.onFullscreenLeftApplication();
		remove360BannerAd(activity);
		}
	}

	@Override
	public void onAdError(String msg) {
		Log.d("MobFox", "Airpush 360 Ad error...");
		if(listener!=null)
		listener.onFullscreenFailed();
	}

	@Override
	public void onAdExpandedListner() {
		
	}
	
	
	@Override
	public void onAdLoadedListener() {
		Log.d("MobFox", "Airpush 360 Ads loaded Showing Ad...");
		if(listener!=null){
		// The impression is reported right after the load is signalled, without waiting for
		// showFullscreen.
		listener.onFullscreenLoaded(this);
		reportImpression();
		}
	}

	@Override
	public void onAdLoadingListener() {
		Log.d("MobFox", "Airpush 360 Ads loading...");
	}

	@Override
	public void onCloseListener() {
		Log.d("MobFox", "Airpush 360 Ads closed...");
		if(listener!=null){
		// MobFox learns of the close before the layout is detached. With a null listener the
		// layout stays in place.
		listener.onFullscreenClosed();
		remove360BannerAd(activity);
		}
	}

	@Override
	public void onErrorListener(String localExtras) {
		Log.d("MobFox", "Airpush 360 Ads error..");
		if(listener!=null)
		listener.onFullscreenFailed();
	}

	@Override
	public void onSDKIntegrationError(String errorMessage) {
		Log.d("MobFox", "Airpush 360 IntegrationError");
		if(listener!=null)
		listener.onFullscreenFailed();
	}

	@Override
	public void onSmartWallAdClosed() {
		
	}

	@Override
	public void onSmartWallAdShowing() {
		
	}

	/**
	 * Like the other error callbacks, this reports a plain failure with no reason attached.
	 */
	@Override
	public void noAdAvailableListener() {
		Log.d("MobFox", "Airpush 360 Ads not available...");
		if(listener!=null)
		listener.onFullscreenFailed();
	}

	
}
