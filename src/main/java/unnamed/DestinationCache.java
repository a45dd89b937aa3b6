/*
 * Process-wide singleton caching offer-wall entries (AppOffer) fetched from the server.
 * refreshDestinations starts a background DestinationRefreshTask only when the server config
 * enables the wall and the last successful fetch is older than the refresh interval. On success
 * the task replaces the cached list and stamps the time, then notifies the listener if the result
 * reached it. Readers call getDestinations and getDisplayCount, which also consult the server
 * config.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DestinationCache {

    private static DestinationCache instance;
    /**
     * Twenty minutes, i.e. 1,200,000 ms between fetches.
     */
    private int refreshIntervalMs = 1000 * 60 * 20;

    /**
     * With -1, the first isRefreshDue check is true, because now minus -1 far exceeds the
     * interval.
     */
    private long lastRefreshTime = -1;
    private ArrayList<AppOffer> destinations = new ArrayList<AppOffer>();

    public static DestinationCache getInstance() {
        if (instance == null) {
            instance = new DestinationCache();
        }
        return instance;
    }

    private DestinationCache() {
        //constructor made private for singleton
    }

    /**
     * Clears first, so a null argument leaves the cache empty rather than holding the previous
     * entries.
     */
    private void replaceDestinations(List<AppOffer> results) {
        destinations.clear();
        if (results != null) {
            destinations.addAll(results);
        }
    }

    public List<AppOffer> getDestinations() {
        // Returns the live list, which replaceDestinations later clears and refills in place.
        return destinations;
    }

    public boolean hasEnoughDestinations() {
        int numberRequired = ServerConfigManager.getInstance().getConfig().getMinOfferCount();
        return destinations.size() >= numberRequired;
    }

    public boolean isPopularEnabled() {
        return ServerConfigManager.getInstance().getConfig().isOfferWallEnabled();
    }

    public void refreshDestinations(DestinationCacheListener listener) {
        if (isPopularEnabled() && isRefreshDue()) {
            new DestinationRefreshTask(listener).execute();
        }
    }

    private boolean isRefreshDue() {
        long msSinceLastRefresh = System.currentTimeMillis() - lastRefreshTime;
        return msSinceLastRefresh > refreshIntervalMs;
    }

    static class DestinationRefreshTask extends CancelableTask<Void, Void, Boolean> {

        List<AppOffer> results = new ArrayList<AppOffer>();

        public DestinationRefreshTask(DestinationCacheListener listener) {
            super(listener);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The callback is cast to Context here and to DestinationCacheListener on delivery, so
            // the listener passed in must be both.
            return SoapCalls.getOffers((Context)callback, results);
        }

        @Override
        public void onResultDelivered(Boolean result) {
            // Recording happens on both delivery paths, so a successful fetch updates the cache
            // even when the listener is not called back.
            recordRefresh(result);
            ((DestinationCacheListener)callback).onDestinationsRefreshed();
        }

        @Override
        protected void onResultUndelivered(Boolean result) {
            recordRefresh(result);
        }

        private void recordRefresh(Boolean result) {
            // A false result leaves lastRefreshTime unchanged, so the next refreshDestinations
            // call fetches again at once.
            if (result) {
                DestinationCache.getInstance().replaceDestinations(results);
                DestinationCache.getInstance().lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    public int getDisplayCount() {
        int displayCount = 0;
        // Returns 0 unless the wall is enabled and at least getMinOfferCount entries are cached.
        if (isPopularEnabled() && hasEnoughDestinations()) {
            displayCount = ServerConfigManager.getInstance().getConfig().getOfferWallDisplayCount();
        }
        return displayCount;
    }

    public interface DestinationCacheListener extends ActivityTaskHost {
        void onDestinationsRefreshed();
    }
}
