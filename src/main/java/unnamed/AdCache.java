package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is basic class for holding a cache of ad views requested from mopub.
 */
public abstract class AdCache {

    /**
     * Static and shared by all caches; onResume reloads it from server config. AdCacheEntry reads
     * it as seconds.
     */
    public static long refreshIntervalSeconds = 10;

    final List<AdCacheEntry> entries = new ArrayList<AdCacheEntry>();
    /**
     * getCacheSize() runs inside this constructor, before subclass field initializers, so
     * overrides must not depend on subclass fields.
     */
    private int cacheSize = 2;
    private int currentIndex;
    /**
     * -1 means no ad id is recorded, which forces a replacement on the next call.
     */
    private int lastAdId = -1;
    private long lastShownTime = 0;

    // this one is reused for computations of visibility rects in getAd()
    private Rect visibleRect = new Rect();

    AdCache() {
        this.cacheSize = getCacheSize();
    }

    public boolean shouldPreload() {
        return true;
    }

    ViewGroup detachView(MoPubView view) {
        ViewGroup vp = null;
        DebugLog.logVerbose(cacheTag(), "detaching view: #" + indexOf(view));
        if (view.getParent() != null) {
            vp = (ViewGroup) view.getParent();
            vp.removeView(view);
        }
        return vp;
    }

    //<editor-fold desc="Ad View management">
    public MoPubView getAd(Context activity) {
        return getAdView(activity, -1);
    }

    /**
     * Either rotates to an entry not in use, or, when the same adId asks again within the replace
     * interval, returns the current view detached from its old parent. Returns null if every entry
     * is an mrec still visible in this context.
     */
    public MoPubView getAdView(Context activity, int adId) {
        if (shouldPreload() && entries.size() == 0) {
            initCache(activity, ServerConfigManager.getCurrentConfig().getCacheAdUnitId());
        }

        AdCacheEntry entry;
        if (isTimeToReplace(adId)) {
            DebugLog.logVerbose(cacheTag(), "not too soon to replace ad for : " + adId + " " + lastAdId + " " + lastShownTime);

            // loop through the cache and find the first view that is not already showing on screen
            boolean anySuitableVisibleAdFound = false;
            // Each pass starts from nextIndex(), so every entry is checked once.
            for (int i = 0; i < cacheSize; i++) {
                currentIndex = nextIndex();
                entry = entries.get(currentIndex);
                if (entry.adView.getParent() != null) {
                    // for Mrec cache, we want ad be shown somewhere on screen too
                    if (!isMrec() || !isSameContext(entry.adView, activity) || !isVisibleOnScreen(entry.adView)) {
                        // remove from parent even if the context is correctly set so that it can be added to the current parent next
                        detachView(entry.adView);
                    } else {
                        DebugLog.logVerbose(cacheTag(), "ad in cache still visible on screen!");
                        anySuitableVisibleAdFound = true;
                        continue; // try the next cache entry
                    }
                }

                ((MutableContextWrapper) entry.adView.getContext()).setBaseContext(activity);
                DebugLog.logVerbose(logTag(), "showing view: #" + currentIndex);

                // refresh the ad this time so that we have a new one for next time
                if (anySuitableVisibleAdFound) { // if there is another currently being presented ad in the cache, we can show the ad ASAP
                    DebugLog.logDebug(cacheTag(), "Returning adview #" + currentIndex + ", but refreshing THIS ad right now");
                    entries.get(currentIndex).requestAd();
                } else {
                    // Refreshing the next entry gives it a new ad by the time rotation reaches it.
                    int nextIndex = nextIndex();
                    DebugLog.logVerbose(cacheTag(), "returning adview #" + currentIndex + ", refreshing the ad #" + nextIndex);
                    entries.get(nextIndex).requestAd();
                }

                // Recorded so a repeat call with this adId within the interval returns the same
                // view.
                lastAdId = adId;
                lastShownTime = System.currentTimeMillis();
                return entry.adView;
            }

            DebugLog.logVerbose(cacheTag(), "!!!!we don't have any view available!!!");
            return null;
        }

        DebugLog.logVerbose(cacheTag(), "too soon to replace ad for : " + adId);
        entry = entries.get(currentIndex);
        detachView(entry.adView);
        return entry.adView;
    }

    private boolean isTimeToReplace(int adId) {
        // replace if no ad id is given, the ad id changed or the replace interval has passed
        return adId == -1 || lastAdId != adId || (System.currentTimeMillis() - lastShownTime >= ServerConfigManager.getCurrentConfig().getAdReplaceIntervalMillis());
    }

    private boolean isSameContext(MoPubView adView, Context activity) {
        boolean result = false;

        Context context = adView.getContext();
        // A MutableContextWrapper is a ContextWrapper, so its base context is what gets compared.
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            result = activity == baseContext;
        } else {
            result = activity == context;
        }
        return result;
    }

    private boolean isVisibleOnScreen(MoPubView adView) {
        if (ViewUtils.isInRootContent(adView)) {
            // make sure the ad is at least partially visible on screen
            if (adView.getGlobalVisibleRect(visibleRect)) {
                // 1L keeps the product in long arithmetic.
                long area = 1L * visibleRect.height() * visibleRect.width();
                if (area > 0) {
                    return true;
                }
            }

        }
        return false;
    }

    //</editor-fold>

    protected void initCache(Context activity, String pub) {
        // initialize ad views and request one initial ad for each.
        // Take into account that the context of these ads may be later changed to the wrapping MutableContextWrapper.
        for (int ii = 0; ii < cacheSize; ii++) {
            final AdCacheEntry entry = new AdCacheEntry(this);
            entry.adView = createAdView(activity);
            // Autorefresh is off, so ads change only through requestAd.
            entry.adView.setAutorefreshEnabled(false);
            entry.adView.setId(R.id.mrec_cache_ad);
            entry.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AdTargeting.applyMoPubTargeting(entry.adView);
            entry.adView.setAdUnitId(pub);
            attachListener(entry);
            entries.add(entry);
            DebugLog.logVerbose(logTag(), "loadAd() on cache init for ad #" + ii);

            DebugLog.logVerbose(cacheTag(), "Initializing cache entry: " + entry);
            entry.requestAd();
        }
    }

    /**
     * Wraps to 0 at cacheSize, e.g. size 3 goes 0, 1, 2, 0.
     */
    private int nextIndex() {
        int newIndex = currentIndex + 1;
        if (newIndex == cacheSize)
            newIndex = 0;
        return newIndex;
    }

    private void attachListener(final AdCacheEntry cacheEntry) {
        MoPubView.BannerAdListener listener = new MoPubView.BannerAdListener() {

            private AdCacheEntry entry = cacheEntry;

            @Override
            public void onBannerLoaded(MoPubView banner) {
                EventLogger.getInstance().logEvent("Banner - Impression", new String[0]);
                if (isMrec()) {
                    AdImpressionTracker.trackMrecImpression();
                } else {
                    AdImpressionTracker.trackBannerImpression();
                }
                if (entry.lastRequestTime > 0) {
                    long loadTime = System.currentTimeMillis() - entry.lastRequestTime;
                }
                // Clears loading on both success and failure so requestAd can request again.
                entry.loading = false;
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (entry.lastRequestTime > 0) {
                    long loadTime = System.currentTimeMillis() - entry.lastRequestTime;
                }
                entry.loading = false;
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                DebugLog.logDebug(cacheTag(), "onBannerClicked:  #" + indexOf(banner) + ", " + banner);
                EventLogger.getInstance().logEvent("Native Banner - Click", new String[0]);
            }
        };

        cacheEntry.adView.setBannerAdListener(listener);
    }

    /**
     * -1 when the view is not in this cache.
     */
    int indexOf(MoPubView banner) {
        for (int ii = 0; ii < entries.size(); ii++) {
            if (banner == entries.get(ii).adView) {
                return ii;
            }
        }
        return -1;
    }

    AdCacheEntry currentEntry() {
        return entries.get(currentIndex);
    }

    String logTag() {
        return isMrec() ? "skoutadmrec" : "skoutadbanner";
    }

    protected String cacheTag() {
        return isMrec() ? "skoutmreccache" : "skoutbannercache";
    }

    public void onResume(Activity activity) {
        refreshIntervalSeconds = ServerConfigManager.getCurrentConfig().getAdRefreshIntervalSeconds();
    }

    public void onPause(Activity activity) {
        for (AdCacheEntry entry : entries) {
            detachView(entry.adView);
        }
        lastAdId = -1;
        // Both reset together, so the next getAd replaces the ad.
        lastShownTime = -1; // ensure that very next call to getAd will return a new ad
    }

    //<editor-fold desc="Abstract methods">
    protected abstract MoPubView createAdView(Context activity);

    protected abstract boolean isMrec();

    protected abstract int getCacheSize();
    //</editor-fold>
}
