package unnamed;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.BelranixNativeAdRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * Hands out native ads per (adKey, position). It fills a prefetch queue and answers waiting
 * requests in FIFO order as loads arrive.
 */
public class NativeAdCache implements
		MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

	private static final String TAG = NativeAdCache.class.getSimpleName();

	private Map<Pair<String, Integer>, NativeAd> adsByKey = new HashMap<Pair<String,Integer>, NativeAd>();
	private Queue<NativeAd> prefetchedAds = new LinkedList<NativeAd>();
	private Queue<PendingRequest> pendingRequests = new LinkedList<PendingRequest>();

	private MoPubNative moPubNative;

	private int prefetchLimit;

	NativeAd.MoPubNativeEventListener externalListener;
	
	/**
	 * Every ad placed in adsByKey also gets a timestamp here. adsByKey holds the ad strongly, so
	 * the entry stays present while the ad is in use.
	 */
	private WeakHashMap<NativeAd, Long> adTimestamps = new WeakHashMap<NativeAd, Long>();
	private long lastCleanup = 0;

	/**
	 * A listener to wait for a cached ad.
	 */
	public interface AdLoadListener {

		/**
		 *  The ads cache has provided this ad for position and adKey
		 */
		public void onAdLoaded(int adPosition, NativeAd ad);
		
		public void onAdFailed(int adPosition);
	}

	public NativeAdCache(Activity activity, int prefetchLimit, BelranixNativeAdRenderer renderer, String adUnitId) {
		this.prefetchLimit = prefetchLimit;
		moPubNative = new MoPubNative(activity, adUnitId, this);  
		registerRenderer(renderer);
	}
	
	public void registerRenderer(MoPubStaticNativeAdRenderer renderer) {
		moPubNative.registerAdRenderer(renderer);
	}

	/**
	 * Provide a callback to listen for the particular adKey and adPosition to
	 * be loaded.
	 */
	public void requestAd(String adKey, int adPosition, AdLoadListener listener) {
		if (listener != null) {
			DebugLog.logDebug(TAG, "requestAd " + adKey + " " + adPosition);
			Pair<String, Integer> key = new Pair<String, Integer>(adKey, adPosition);
			NativeAd existingAd = adsByKey.get(key);

			if (existingAd != null) {
				DebugLog.logDebug(TAG, "Ad already in map");
				// Ads older than 15 minutes, which is 900,000 ms, are dropped and reloaded instead
				// of reused.
				if (System.currentTimeMillis() - adTimestamps.get(existingAd) > 15 * 60000) {
					DebugLog.logDebug(TAG, "Ad is too old! Discarding!");
					adsByKey.remove(key);
					adTimestamps.remove(existingAd);
				} else {
					listener.onAdLoaded(adPosition, existingAd);
					return;
				}
			}
			
			// A repeat request for the same key and position only retargets the waiting listener,
			// with no second network request.
			for (PendingRequest pending : pendingRequests) {
				if (pending.adPosition == adPosition && pending.adKey.equals(adKey)) {
					DebugLog.logDebug(TAG, "Request already in queue!");
					// replace the listener of the queued request
					pending.listener = new WeakReference<NativeAdCache.AdLoadListener>(listener);
					return;
				}
			}

			// A prefetched ad is used first, and the queue is then topped up again.
			NativeAd prefetchedAd = prefetchedAds.poll();
			
			if (prefetchedAd != null) {
				DebugLog.logDebug(TAG, "Using prefetched ad");
				adsByKey.put(new Pair<String, Integer>(adKey, adPosition), prefetchedAd);
				adTimestamps.put(prefetchedAd, System.currentTimeMillis());
				listener.onAdLoaded(adPosition, prefetchedAd);
				prefetchAds();
			} else {
				pendingRequests.add(new PendingRequest(adKey, adPosition, listener));
				moPubNative.makeRequest(AdTargeting.createRequestParameters());
				discardOldAds();
			}
		} else {
			DebugLog.logDebug(TAG, "requestAd without callback");
			// Without a listener the loaded ad goes to the prefetch queue
			// for later.
			moPubNative.makeRequest(AdTargeting.createRequestParameters());
			discardOldAds();
		}
	}

	/**
	 * Runs at most once per 15 minutes. A timestamp entry is dropped only when its ad was found
	 * and removed from adsByKey.
	 */
	private void discardOldAds() {
		if (System.currentTimeMillis() - lastCleanup >= 15 * 60000) {
			lastCleanup = System.currentTimeMillis();
			Iterator<Map.Entry<NativeAd, Long>> iterator = adTimestamps.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<NativeAd, Long> entry = iterator.next();
				if (System.currentTimeMillis() - entry.getValue() > 15 * 60000) {
					if (removeAd(entry.getKey())) {
						DebugLog.logDebug(TAG, "Discarding old ad: " + entry.getValue());
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Compares by identity and removes only the first key mapped to this ad.
	 */
	private boolean removeAd(NativeAd ad) {
		for (Iterator<NativeAd> iterator = adsByKey.values().iterator(); iterator.hasNext(); ) {
			NativeAd listAd = iterator.next();
			if (listAd == ad) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onNativeLoad(NativeAd ad) {
		DebugLog.logDebug(TAG, "onNativeLoad");
		// Check to see if anyone is waiting for this ad
		while (pendingRequests.size() > 0) {
			PendingRequest request = pendingRequests.poll();

			if (request == null) {
				continue;
			}

			AdLoadListener listener = request.listener.get();
			if (listener != null) {
				// Notify the caller, and save a reference to the ad
				adsByKey.put(new Pair<String, Integer>(request.adKey,
						request.adPosition), ad);
				adTimestamps.put(ad, System.currentTimeMillis());
				listener.onAdLoaded(request.adPosition, ad);

				// We're done with this loaded ad.
				ad = null;
				break;
			}
		}

		// If we didn't get this ad, then save it to the prefetch list
		if (ad != null) {
			prefetchedAds.add(ad);
		}

		// Prefetch
		prefetchAds();
	}

	/**
	 * A new prefetch starts only when no request is pending, so at most one prefetch is in flight
	 * from here.
	 */
	public void prefetchAds() {

		DebugLog.logDebug(TAG, "Prefetch size: " + prefetchedAds.size() + "/" + prefetchLimit + " (" + pendingRequests.size() + " items in the request queue");

		// If we have less than the prefetch limit ads, request another one.
		// Note the very real possibility that we might request more than the
		// limit
		// due to async loading.
		if (prefetchedAds.size() < prefetchLimit
				&& pendingRequests.size() == 0) {
			// Ask for an ad with no particular position set. We'll simply put
			// it
			// into the prefetched list for later.
			requestAd(null, -1, null);
		}
	}

	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		DebugLog.logDebug(TAG, "onNativeFail: " + errorCode.toString());
		// Check to see if anyone is waiting for this ad
		if (pendingRequests.size() > 0) {
			PendingRequest request = pendingRequests.poll();

			if (request == null) {
				return;
			}

			AdLoadListener listener = request.listener.get();
			if (listener != null) {
				// Notify the caller
				listener.onAdFailed(request.adPosition);
			}
		}
	}

	/**
	 * Tells the cache to remove the given ad from its cache.
	 */
	public void removeCachedAd(String adKey, int adPosition) {
		NativeAd ad = adsByKey.remove(new Pair<String, Integer>(adKey, adPosition));
		if (ad != null) {
			adTimestamps.remove(ad);
		}
	}

	/**
	 * The listener is held weakly so a queued request does not keep its caller alive.
	 */
	static class PendingRequest {

		String adKey;
		int adPosition;
		WeakReference<AdLoadListener> listener;

		PendingRequest(String adKey, int adPosition, AdLoadListener listener) {
			this.adKey = adKey;
			this.adPosition = adPosition;
			this.listener = new WeakReference<AdLoadListener>(listener);
		}
	}

	@Override
	public void onImpression(View view) {
		DebugLog.logDebug(TAG, "onNativeImpression");
		AdImpressionTracker.trackNativeImpression();
		if (externalListener != null) {
			// Forward this event to the external event listener
			externalListener.onImpression(view);
		}
	}

	@Override
	public void onClick(View view) {
		DebugLog.logDebug(TAG, "onNativeClick");
		if (externalListener != null) {
			externalListener.onClick(view);
		}
	}
	
	public void setEventListener(NativeAd.MoPubNativeEventListener listener) {
		externalListener = listener;
	}
}
