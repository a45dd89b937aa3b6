/*
 * Owns one MoPub banner view for the current activity and reports its events to a
 * BannerAdCallback. getInstance returns a lazily built singleton, and setUseSingleton chooses
 * between two modes: one banner on the static ads context with autorefresh off and reused across
 * activities, or one per activity context with autorefresh on. prepareBanner recreates the banner
 * when needed, sets the ad unit and hands the banner to the listener for attaching, so the
 * listener must be set first. Hide and destroy act only in per-activity mode; detach acts only in
 * single-view mode.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubViewExt;
import com.belranix.android.activities.Chat;
import com.belranix.android.activities.MeetPeople;

public class MoPubBannerController implements BannerAdHost {

	private MoPubViewExt bannerView;
	private boolean singleTonAdView;// use one mopubview across all activities
	/**
	 * Set by BannerAdFeature.create; receives the attach and load callbacks.
	 */
	BannerAdCallback listener;
	/**
	 * The resumed activity, or the static ads context while paused, as set by the feature.
	 */
	private Context context;

	private static String logTag = "skoutadsinglebanner";

	@Override
	public void prepareBanner() {
		// The recreate decision is also passed to the listener as newAdView, so a fresh banner is
		// added while an existing one is only reattached.
		boolean configChanged = shouldRecreateBanner();

		if (configChanged) {
			// The old banner is paused and destroyed before it is replaced.
			if (bannerView != null) {
				bannerView.pauseAds();
				DebugLog.logDebug(logTag, "shouldRecreate, calling mopub.destroy()");
				bannerView.destroy();
			}
			AppController.updateStaticAdsContextIfNeeded(context);

			if (singleTonAdView) {
				bannerView = new MoPubViewExt(AppController.getStaticAdsContext());
				bannerView.setAutorefreshEnabled(false);
			} else {
				bannerView = new MoPubViewExt(context);
				bannerView.setAutorefreshEnabled(true);
			}

			bannerView.setMaxWidth(AppUtils.dpToPx(320));

			bannerView.setUseSingleTonAdView(singleTonAdView);
			bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
					.WRAP_CONTENT));
			AdTargeting.applyMoPubTargeting(bannerView);
			setBannerListener();
		}

		// The ad unit is updated on every prepare, because the context may have changed to or from
		// Chat.
		updateAdUnitId();

		// notify listener that the ad view is ready for attach
		listener.onAdViewReadyForAttach(bannerView, configChanged);

		DebugLog.logVerbose(logTag, "resumeAds/loadAd:" + singleTonAdView);

		// The single shared banner has autorefresh off, so it is resumed on each prepare.
		if (singleTonAdView) {
			bannerView.resumeAds();
		}
	}

	private void updateAdUnitId() {
		if (bannerView != null) {
			String id;
			// Chat activities use the chat ad unit; all others use the default one.
			if (context != null && Chat.class.isInstance(context)) {
				id = ServerConfigManager.getCurrentConfig().getChatAdUnitId();
			} else {
				id = ServerConfigManager.getCurrentConfig().getAdUnitId(false);
			}

			DebugLog.logVerbose(logTag, "ad unit id: " + id);

			bannerView.setAdUnitId(id);
		}
	}

	/**
	 * Recreates when there is no banner, when its context is gone, when the current activity is
	 * MeetPeople but the banner belongs to another activity, or when the banner's activity is not
	 * created. The last check casts the banner's context to BaseActivity.
	 */
	private boolean shouldRecreateBanner() {
		return bannerView == null || bannerView.getContext() == null
				|| (context != null && context instanceof MeetPeople && !(bannerView.getContext() instanceof MeetPeople))
				|| !((BaseActivity) bannerView.getContext()).isCreated();
	}

	@Override
	public void showBanner() {
		if (bannerView != null) {
			bannerView.setVisibility(View.VISIBLE);
			// The load listener is registered again each time the banner is shown.
			setBannerListener();
		}
	}

	private void setBannerListener() {
		bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView bv) {
				DebugLog.logVerbose(logTag, "Ad received.");
				// Load events go to the feature, which shows or swaps the ad.
				listener.onAdReceived(bv);
			}

			@Override
			public void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode) {
				// Failures are only logged; the holder stays as it is.
				DebugLog.logVerbose(logTag, "mopub failed: rollover");
			}

			@Override
			public void onBannerExpanded(MoPubView bv) {
			}

			@Override
			public void onBannerCollapsed(MoPubView bannerView) {
			}

			@Override
			public void onBannerClicked(MoPubView clickedView) {
				DebugLog.logDebug(logTag, "Ad from mopub clicked!");
			}
		});
	}

	@Override
	public void destroyBanner() {
		// The single shared banner survives activity destruction; only per-activity banners are
		// destroyed.
		if (!singleTonAdView && bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
	}

	@Override
	public void hideBanner() {

		// The single shared banner is never hidden here.
		if (!singleTonAdView && bannerView != null) {
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	public MoPubView getBannerView() {
		return bannerView;
	}

	@Override
	public void pauseBanner() {
		if (bannerView != null) {
			bannerView.pauseAds();
		}
	}

	@Override
	public void resumeBanner() {
		if (bannerView != null) {
			bannerView.resumeAds();
		}
	}

	@Override
	public void detachBanner() {
		// Removes the single shared banner from its parent so another activity's holder can take
		// it.
		if (singleTonAdView && bannerView != null) {
			removeFromParent(bannerView);
		}
	}

	private void removeFromParent(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	public void setContext(Context ctx) {
		context = ctx;
	}

	public void setUseSingleton(boolean singleton) {
		singleTonAdView = singleton;
	}

	private MoPubBannerController() {
	}

	private static MoPubBannerController instance = null;

	public static MoPubBannerController getInstance() {

		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new MoPubBannerController();
		}
		return instance;
	}
}
