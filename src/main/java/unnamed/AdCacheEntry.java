package unnamed;

import com.mopub.mobileads.MoPubView;

/**
 * An entry representing a single adView in the cache
 */
class AdCacheEntry {

    MoPubView adView;
    long lastRequestTime = 0;
    boolean loading = false;

    // we need reference to cache (owner) mostly for logging functionality
    private AdCache owner;

    public AdCacheEntry(AdCache owner) {
        this.owner = owner;
    }

    /**
     * Checks if a new ad can be requested now and requests one only if it is possible.
     * Otherwise skips the request.
     */
    public void requestAd() {
        // A request already in flight is never repeated; the current ad is shown.
        if (loading) {
            DebugLog.logVerbose(owner.cacheTag(), "still loading the ad here, will just show it without requesting new one");
            return;
        }
        final long currentTime = System.currentTimeMillis();
        if (canRequest()) {
            loading = true;
            DebugLog.logVerbose(owner.logTag(), "requesting ad for #" + owner.indexOf(adView) + " in cache");
            adView.loadAd();
            // Stored only when a request is made, so skipped calls do not push back the next
            // allowed request.
            lastRequestTime = currentTime;
        } else {
            DebugLog.logVerbose(owner.cacheTag(), "Skipping requestAd() for #" + owner.indexOf(adView) + "; ad was requested recently: " + (currentTime - lastRequestTime) + " msec");
        }
    }

    /**
     * Non-mrec caches have no time limit. Mrec needs more than refreshIntervalSeconds since the
     * last request, e.g. 10 seconds means more than 10000 ms. The first request always passes,
     * since lastRequestTime starts at 0.
     */
    private boolean canRequest() {
        // time limitations apply for Mrec cache only
        return !owner.isMrec() || (System.currentTimeMillis() - lastRequestTime > AdCache.refreshIntervalSeconds * 1000);
    }


}
