/*
 * Runs one shared banner rotation on top of AdCache: a Handler posts fetchAd every
 * refreshInterval, and each run takes the next cached view and hands it to the host callback to
 * attach. fetchAd does nothing while context is null, and otherwise it needs setHost to have been
 * called. Pausing cancels the pending fetch, resuming reschedules relative to the last shown ad,
 * and showBanner rebuilds every view after five idle minutes.
 */
package unnamed;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubViewExt;

public class BannerCache extends AdCache implements BannerAdHost {
    private static BannerCache instance;
    private long refreshInterval = 10 * 1000; // 10 seconds in milliseconds
    private static long minRefreshInterval = 5 * 1000; // 5 seconds in milliseconds
    /**
     * Wall-clock time of the last fetchAd; it stays zero before the first one, which makes the
     * first scheduleNextFetch fire immediately.
     */
    private long lastAdTime = 0;

    private Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchAd();
        }
    };
    /**
     * Created without a looper argument, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new android.os.Handler();
    private BannerAdCallback host;

    private Context context;
    private long lastFetchTime;

    @Override
    protected boolean isMrec() {
        return false;
    }

    @Override
    protected MoPubView createAdView(Context context) {
        // Wrapping the context in a MutableContextWrapper lets AdCache.getAdView re-point each
        // view at the current activity.
        return new MoPubViewExt(new MutableContextWrapper(context));
    }

    @Override
    protected int getCacheSize() {
        return ServerConfigManager.getCurrentConfig().getBannerCacheSize();
    }

    public static BannerCache getInstance() {
        if (instance == null) {
            instance = new BannerCache();
        }
        return instance;
    }

    /**
     * getAd passes -1 as the ad id, so AdCache rotates to the next entry on every run. After
     * handing that view to the host, the method reschedules itself, and the loop stops when
     * context is null or the pending callback is removed.
     */
    private void fetchAd() {
        if (context != null) {
            MoPubView ad = getAd(context);
            host.detachAdViews();
            host.onAdViewReadyForAttach(ad, false);
            lastAdTime = System.currentTimeMillis();
            scheduleFetch(refreshInterval);
        }
    }

    private void scheduleFetch(long delay) {
        DebugLog.logVerbose(logTag(), "will fetch next ad in " + delay);
        // Removing the callback first keeps at most one fetch pending, so repeated resume calls
        // don't stack timers.
        handler.removeCallbacks(fetchRunnable);
        handler.postDelayed(fetchRunnable, delay);
    }

    private BannerCache() {
        initialize();
    }

    private void pauseRefresh() {
        lastFetchTime = System.currentTimeMillis();
        handler.removeCallbacks(fetchRunnable);
    }

    /**
     * Waits out the rest of the interval since the last ad. With refreshInterval 10000 and the
     * last ad 4000 ms ago, the delay is 6000; after 12000 ms it is 0; a negative gap gets the full
     * 10000.
     */
    private void scheduleNextFetch() {
        long lastPing = System.currentTimeMillis() - lastAdTime;
        long nextFetchTime;
        if (lastPing <= refreshInterval) {
            if (lastPing < 0) {
                nextFetchTime = refreshInterval;
            } else {
                nextFetchTime = refreshInterval - lastPing;
            }
        } else {
            nextFetchTime = 0;
        }
        scheduleFetch(nextFetchTime);
    }

    //<editor-fold desc="BannerAdHost implementation">

    @Override
    public void prepareBanner() {
        scheduleNextFetch();
        // Reattaches the view that is already current without rotating, then signals that it can
        // be shown.
        host.onAdViewReadyForAttach(currentEntry().adView, false);
        host.markAdReadyForShow();
    }

    @Override
    public MoPubView getBannerView() {
        return currentEntry().adView;
    }

    @Override
    public void pauseBanner() {
        pauseRefresh();
    }

    @Override
    public void resumeBanner() {
        scheduleNextFetch();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void detachBanner() {
        for (AdCacheEntry entry : entries) {
            removeFromParent(entry.adView);
        }
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setHost(BannerAdCallback host) {
        this.host = host;
    }

    @Override
    public void hideBanner() {
        pauseBanner();
    }

    @Override
    public void destroyBanner() {

    }

    @Override
    public void showBanner() {
        // check if cache is stale by more than 5 mins and reset;
        recreateIfStale(System.currentTimeMillis(), lastFetchTime);
    }

    private void recreateIfStale(long currentTime, long lastPing) {
        // 300000 ms is five minutes, counted from the last pause or initialize. Each view is
        // detached and destroyed before the list is cleared, so initialize builds a fresh set.
        if (currentTime - lastPing > 300000) {
            Log.v(logTag(), "recreating banner cache because timeout");
            for (AdCacheEntry entry : entries) {
                removeFromParent(entry.adView);
                if (entry.adView != null) {
                    entry.adView.destroy();
                }
            }
            entries.clear();
            initialize();
        }
    }

    private void initialize() {
        initCache(AppController.getStaticAdsContext(), ServerConfigManager.getCurrentConfig().getBannerAdUnitId(false));
        refreshInterval = ServerConfigManager.getCurrentConfig().getBannerRefreshIntervalMillis();
        // For example, a configured 2000 ms becomes 5000.
        if (refreshInterval < minRefreshInterval) { // enforce the minimum refresh interval
            refreshInterval = minRefreshInterval;
        }
        lastFetchTime = System.currentTimeMillis();
    }
    //</editor-fold>
}
