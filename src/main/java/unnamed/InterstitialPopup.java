/*
 * Shows a full-screen MoPub interstitial ad as one of the main-screen popups. showPopup only
 * starts loading the ad and registers this object for its callbacks; the ad is shown as soon as it
 * loads, destroyed after dismissal or failure, and a failure is reported to the listener so the
 * popup manager can try the next popup. Whether it runs and how often come from server config.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.activityfeatures.popups.PopupType;

public class InterstitialPopup implements MoPubInterstitial.InterstitialAdListener, PopupHandler {

    private PopupResultListener listener;

    @Override
    public PopupShowStatus getShowStatus() {
        return ServerConfigManager.getInstance().getConfig().isInterstitialPopupEnabled() ? PopupShowStatus.SHOW : PopupShowStatus.DONT_SHOW;
    }

    @Override
    public boolean showPopup(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        MoPubInterstitial interAd = new MoPubInterstitial((Activity) context, getPlacementId());
        interAd.setInterstitialAdListener(this);
        interAd.setKeywords(AdTargeting.buildTargetingKeywords());
        interAd.load();

        return true;
    }

    private String getPlacementId() {
        return ServerConfigManager.getInstance().getConfig().getInterstitialAdUnitId();
    }

    @Override
    public boolean hasTimer() {
        return true;
    }

    @Override
    public long getTimerTime() {
        // Configured seconds converted to milliseconds, e.g. 300 gives 300,000.
        return ServerConfigManager.getInstance().getConfig().getInterstitialIntervalSeconds() * 1000;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }

    public void setListener(PopupResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        interstitial.destroy();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interAd, MoPubErrorCode errorCode) {
        // The manager is told before the ad is destroyed; with no listener set, no other popup is
        // tried.
        if (listener != null) {
            listener.onPendingResultNegative(PopupType.INTERSTITIAL);
        }
        interAd.destroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interAd) {
        interAd.show();
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdImpressionTracker.trackInterstitialImpression();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }
}
