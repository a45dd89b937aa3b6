/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the banner view. A real view that stays
 * empty: each loadAd() is answered "no fill" through the app's BannerAdListener, on the main thread.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner ad view; it never holds an ad. */
public class MoPubView extends FrameLayout {

	/** Banner events. Here only onBannerFailed is ever called. */
	public interface BannerAdListener {

		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	/** Always null: no ad server is asked, so there is no refresh to control. */
	protected AdViewController mAdViewController;
	protected boolean enableBlackAdFix;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reportNoFill = new Runnable() {
		@Override
		public void run() {
			if (bannerAdListener != null) {
				bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NETWORK_NO_FILL);
			}
		}
	};
	private BannerAdListener bannerAdListener;
	private String adUnitId;

	public MoPubView(Context context) {
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		bannerAdListener = listener;
	}

	/** Nothing refreshes: ads come only from loadAd(). */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setIsInListView(boolean inListView) {
	}

	/** Targeting keywords; no ad server is asked, so they are not kept. */
	public void setKeywords(String keywords) {
	}

	/** Reports no fill to the listener set at the time the report runs. */
	public void loadAd() {
		handler.post(reportNoFill);
	}

	/** Drops a pending report and the listener. */
	public void destroy() {
		handler.removeCallbacks(reportNoFill);
		bannerAdListener = null;
	}

	public AdViewController getAdViewController() {
		return mAdViewController;
	}

	public boolean enableBlackAdFix() {
		return enableBlackAdFix;
	}

	/** Called when an ad has loaded; none ever does. */
	protected void adLoaded() {
	}

	/** Called when an expanded ad closes; none ever opens. */
	protected void adClosed() {
	}

	/** Called to count an impression of the ad shown; none is ever shown. */
	protected void trackNativeImpression() {
	}

	/** No screen on/off receiver is needed: nothing refreshes. */
	protected void registerScreenStateBroadcastReceiver() {
	}

	protected void unregisterScreenStateBroadcastReceiver() {
	}
}
