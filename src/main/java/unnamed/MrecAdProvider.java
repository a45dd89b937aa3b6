/*
 * Feature that supplies an ad view. createAd returns an MrecAdView when the server config enables
 * it and targeting allows ads, and otherwise the controller that AdTargeting creates. Only onPause
 * acts, hiding an MrecAdView that has been created.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.branovan.android.R;

public class MrecAdProvider extends EmptyFeature {

	private MrecAdView adView;
	private FeatureActivity activity;

	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {
		// The context must be a FeatureActivity or this cast throws. createAd uses this field, so
		// onCreate must run before it.
		activity = (FeatureActivity) ctx;
	}

	@Override
	public void onStart(Context ctx) {
	}

	@Override
	public void onResume(Context ctx) {
	}

	@Override
	public void onPause(Context ctx) {
		if (adView != null) {
			adView.hideAd();
		}
	}

	@Override
	public void onStop(Context ctx) {
	}

	@Override
	public void onDestroy(Context ctx) {
	}

	public TickListener createAd(AdControllerListener listener) {

		if (ServerConfigManager.getCurrentConfig().isMrecAdEnabled() && AdTargeting.canShowAds()) {
			AdLayoutParams adParams = new AdLayoutParams(R.layout.mrec_wrapper, false);
			// Kept in the field so onPause can hide it; the fallback controller is not stored.
			adView = new MrecAdView(adParams, activity, ServerConfigManager.getCurrentConfig().getMrecAdUnitId(), ServerConfigManager.getCurrentConfig().getMrecAdKey(), R.id.general_mrec_ad_container);
			return adView;
		}
		else {
			return AdTargeting.createAdController(activity, listener, 0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context ctx) {

	}
}
