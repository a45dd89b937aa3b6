/*
 * Supplies native banner ad rows for a list with inserts, keeping a small ring of reusable banner
 * views rather than one view per insert. getInsertView maps an insert position to a slot, inflates
 * and sets up a MoPub banner when that slot is empty, and asks it to load only when its last
 * request is older than the server-configured refresh time. Per-banner load times live in a weak
 * map that getInsertView, needsRefresh and the load callback share. setAdUnitId, setSmallBanner
 * and setBackgroundRes only affect banners inflated after they are called, and reset destroys
 * every slotted banner so the next bind starts fresh.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubViewNative;
import com.branovan.android.R;

import java.util.Arrays;
import java.util.WeakHashMap;

public class NativeBannerAdapter extends AdRowAdapter implements MoPubView.BannerAdListener {
	
	/**
	 * Reusable banner rows indexed by slot, sized once in the constructor from the clamped slot
	 * count.
	 */
	private final ViewGroup[] slots;
	/**
	 * Weak keys let an entry go once its banner view is no longer referenced elsewhere.
	 */
	private final WeakHashMap<MoPubView, BannerInfo> bannerInfoByView = new WeakHashMap<MoPubView, BannerInfo>();
	/**
	 * Banner bound most recently by getInsertView; onResume reloads only this one.
	 */
	private MoPubView currentBanner = null;
	private int backgroundRes = -1;
	private boolean smallBanner;
	private String adUnitId;
	/**
	 * The slot count comes from server config. Values below 1 or above 6 fall back to 3.
	 */
	private int bannerSlots = ServerConfigManager.getCurrentConfig().getNativeBannerSlots();
	
	class BannerInfo {
		public long lastLoadTime = 0;
		public boolean loaded = false;

		private BannerInfo() {
		}
	}

	public NativeBannerAdapter(Activity activity, ListAdapter wrappedAdapter, int firstIndex, int interval, int maxAds, int insertOffset) {
		super(activity, wrappedAdapter, firstIndex, interval, maxAds, insertOffset);
		
		// The field initializer has already read the config by this point, so the clamp runs
		// before the array is sized from it.
		if (bannerSlots < 1 || bannerSlots > 6)
			bannerSlots = 3;
		
		slots = new ViewGroup[bannerSlots];
	}

	/**
	 * Only the last bound banner reloads here; banners in other slots refresh when they are next
	 * bound.
	 */
	@Override
	public void onResume(Context context) {
		if (this.currentBanner != null) {
			DebugLog.logVerbose("appadmrec", "loading ad for the last visible banner");
			currentBanner.loadAd();
		}
	}

	@Override
	public void onPause(Context context) {
	}

	/**
	 * Returns the native banner view for the given position, reusing the
	 * cached banner slots.
	 * 
	 */
	@Override
	protected View getInsertView(int position, View convertView, ViewGroup parent) {
		DebugLog.logVerbose("appnativebanners", "getAdView() position: " + position);

		// Use the position mapper to figure out which insert this position is:
		int cachedAdPosition = (position - mapper.getFirstIndex()) / mapper.getInterval();
		// Negative indices use slot 0
		int slotIndex = ((cachedAdPosition < 0) ? 0 : cachedAdPosition) % bannerSlots;
		
		// Worked example: with firstIndex 2, interval 5 and 3 slots, position 17 gives (17 - 2) /
		// 5 = 3 and slot 3 % 3 = 0, so inserts cycle through the slots. Java division truncates
		// toward zero, so only positions a full interval or more before firstIndex give a negative
		// value and go to slot 0.
		View adView = this.slots[slotIndex];
		// With several slots, a slotted view is reused even if it already has a parent; a fresh
		// banner is inflated only when there is a single slot, the view is attached, and the list
		// is not handing back that same view, and the new one then takes over slot 0.
		if ((adView != null) &&  (adView.getParent() != null) && (adView != convertView) && bannerSlots == 1) {
			// View is already attached somewhere else somewhere (recycled etc). Make a new view.
			adView = null;
		}

		MoPubViewNative bannerView;
		if (adView == null) {
			DebugLog.logVerbose("appnativebanners", "creating new mopub banner!");

			if (smallBanner)
				adView = activity.getLayoutInflater().inflate(R.layout.native_ad_banner_small, null);
			else
				adView = activity.getLayoutInflater().inflate(R.layout.native_ad_banner, null); 
			
			bannerView = (MoPubViewNative) adView.findViewById(R.id.native_ad_banner_adview);

			DebugLog.logVerbose("appnativebanners", "setting MopubId: " + this.adUnitId);
			bannerView.setAdUnitId(this.adUnitId);
			// Autorefresh is off, so loads happen only through needsRefresh on bind and through
			// onResume.
			bannerView.setAutorefreshEnabled(false);
			bannerView.setBannerAdListener(this);
			bannerView.setIsInListView(true);

			AdTargeting.applyMoPubTargeting(bannerView);
			
			if (this.backgroundRes != -1)
				adView.setBackgroundResource(this.backgroundRes);
			
			// The slot keeps the wrapper layout, not the banner itself, so later binds and reset
			// find the banner by id inside it.
			this.slots[slotIndex] = (ViewGroup) adView;
		} else {
			DebugLog.logVerbose("appnativebanners", "reusing the old banner!");
			bannerView = (MoPubViewNative) adView.findViewById(R.id.native_ad_banner_adview);
		}
		
		this.currentBanner = bannerView;

		// The time is stamped before loadAd, so the refresh interval counts from the request
		// rather than from onBannerLoaded; the stamp also creates the info entry that needsRefresh
		// reads on the next bind.
		if (needsRefresh(bannerView)) {
			getBannerInfo(bannerView).lastLoadTime = System.currentTimeMillis();
			DebugLog.logVerbose("appadmrec", "loadAd() for banner: " + bannerView.toString());
			bannerView.loadAd();
		}
		return adView;
	}
	
	private BannerInfo getBannerInfo(MoPubView banner) {
		
		BannerInfo bannerInfo = bannerInfoByView.get(banner);
		if (bannerInfo == null) {
			bannerInfo = new BannerInfo();
			bannerInfoByView.put(banner, bannerInfo);
		}
		return bannerInfo;
	}
	
	private boolean needsRefresh(MoPubView banner) {
		// A banner with no info entry has never been requested and always loads. Otherwise, for
		// example, a 30 second config gives 30000 ms, and a banner last requested 12 s ago is left
		// alone.
		boolean needsRefresh = true;
		BannerInfo info = bannerInfoByView.get(banner);
		if (info != null) {
			int refreshInterval = ServerConfigManager.getCurrentConfig().getBannerRefreshSeconds() * 1000;
			long timeSinceRefresh = System.currentTimeMillis() - info.lastLoadTime;
			needsRefresh = timeSinceRefresh > refreshInterval;
		}
		return needsRefresh;
	}
	
	@Override
	public void reset() {
		super.reset();
		// Each slotted banner is destroyed before the slots are cleared, so getInsertView inflates
		// new ones afterwards.
		for (int i = 0; i < slots.length; i++) { 
			ViewGroup nativeBanner = slots[i];
			if (nativeBanner != null) {
				MoPubView currentBanner = (MoPubView) nativeBanner.findViewById(R.id.native_ad_banner_adview);
				currentBanner.destroy();
			}
		}
		
		Arrays.fill(slots, null);
		this.currentBanner = null;
		bannerInfoByView.clear();
	}
	//
	// Mopub Banner Listener
	//

	@Override
	public void onBannerLoaded(MoPubView banner) {
		EventLogger.getInstance().logEvent("MREC - Impression", new String[0]);
		AdImpressionTracker.trackMrecImpression();
		DebugLog.logVerbose("appnativebanners", "onBannerLoaded: " + banner);
		// Creates the info entry if none exists yet, then marks the banner loaded.
		getBannerInfo(banner).loaded = true;
		
		// Focus any WebView inside the banner's parent
		final MoPubView bannerFinal = banner;
		// After a 100 ms delay, walks the banner's parent tree and requests focus for each WebView
		// found; a NullPointerException inside one visit is swallowed and the walk goes on.
		banner.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ViewTreeWalker
				.create(new ViewTreeWalker.ViewVisitor() {
					@Override
					public void visit(View view) {
						try {
							if (WebView.class.isInstance(view))
								view.requestFocus();
						} catch (NullPointerException e) {
						}
					}
				})
				.walk((ViewGroup) bannerFinal.getParent());
			}
			
		}, 100);
		
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode e) {
		DebugLog.logBelranixError("appnativebanners", "onBannerFailed: " + banner + ": " + e);
		
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		EventLogger.getInstance().logEvent("Native Banner - Click", new String[0]);
		DebugLog.logVerbose("appnativebanners", "onBannerClicked: " + banner);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}

	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	public void setSmallBanner(boolean smallBanner) {
		this.smallBanner = smallBanner;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
