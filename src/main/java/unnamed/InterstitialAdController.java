/*
 * Shows full-screen interstitial ads every so many ticks. The first tick creates and loads the ad,
 * reading the interval and initial count from server config. Each tick then counts down, shows a
 * ready ad once the count reaches zero or below, and resets the count to the interval. A failed
 * load is retried on the next tick, and a dismissed ad is reloaded for the next showing.
 */
package unnamed;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAdController implements MoPubInterstitial.InterstitialAdListener, TickListener {

    private static final String TAG = InterstitialAdController.class.getCanonicalName();
    private MoPubInterstitial interstitial;
    /**
     * Ticks between shows, read from server config in loadAd.
     */
    private int showInterval = 0;
    private int counter = 0;
    private Activity activity;
    private boolean loadFailed;

    public InterstitialAdController(Activity activity) {
        this.activity = activity;
    }

    private void loadAd() {
        showInterval = ServerConfigManager.getInstance().getConfig().getAdInterval();
        counter = ServerConfigManager.getInstance().getConfig().getAdInitialCount();
        interstitial = new MoPubInterstitial(this.activity, adUnitId());
        interstitial.setInterstitialAdListener(this);
        DebugLog.logVerbose("skoutadinterstitial", "load() on initialize");
        interstitial.load();
    }

    private String adUnitId() {
        return ServerConfigManager.getInstance().getConfig().getInterstitialAdUnitId();
    }

    @Override
    public void onTick(int j) {
        // Setup is lazy, so the config and ad unit are read only once ticks begin.
        if(interstitial == null) {
            loadAd();
        }
        counter--;
        DebugLog.logDebug(TAG, "onUserDeleted: counter=" + counter +  " interstitial ready=" + interstitial.isReady());
        // If the ad isn't ready the count keeps falling below zero, and the ad shows on the first
        // ready tick. Example: initial 3, interval 5: ticks leave 2, then 1, then 0 shows the ad
        // and sets 5.
        if (counter <= 0 && interstitial.isReady()) {
            interstitial.show();
            counter = showInterval;
        }
        // The retry happens on the tick after the failure, not in the failure callback.
        if(loadFailed){
            loadFailed = false;
            interstitial.load();
            DebugLog.logVerbose("skoutadinterstitial", "load() because failed to load previous time");
        }

    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        DebugLog.logDebug(TAG, "onInterstitialLoaded");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode code) {
        DebugLog.logDebug(TAG, "onInterstitialFailed: " + code.toString());
        loadFailed = true;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        DebugLog.logDebug(TAG, "onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        DebugLog.logDebug(TAG, "onInterstitialClicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        DebugLog.logDebug(TAG, "onInterstitialDismissed");
        interstitial.load();
        DebugLog.logVerbose("skoutadinterstitial", "load() on dismiss - preparing for the next time");
    }

}
