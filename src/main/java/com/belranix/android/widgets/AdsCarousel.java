/*
 * Shows native ads as pages of a MultiViewPager, with an indeterminate ProgressBar added hidden.
 * setupViews must run first, because it creates the adapter, pager and spinner that every other
 * method uses. loadAds turns a page number into the half-open ad index range [rangeStart,
 * rangeEnd), sized by the server config's ads-per-page value. When that range changes, it clears
 * the adapter and asks the NativeAdCache for one ad at a time. Each ad that loads inside the range
 * is appended and starts the next request until the page is full. A failed load is only logged,
 * which ends the chain for that page.
 */
package com.belranix.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeAd;
import com.belranix.android.widgets.chatrequests.MultiViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.DeviceDisplayInfo;
import unnamed.NativeAdCache;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;

/**
 * Widget that creates a ViewPager of NativeAds. 
 * Helper methods to handle ads also exist here. 
 *
 */
public class AdsCarousel extends FrameLayout implements NativeAdCache.AdLoadListener {

	static final String TAG = AdsCarousel.class.getSimpleName();

	private MultiViewPager viewPager;
	private ProgressBar progressBar;
	
	private NativeAdPagerAdapter adapter;
	private NativeAdCache adLoader;
	private String adPlacement;
	/**
	 * Both range bounds start at 0, so a first loadAds call is ignored when ads per page is 0.
	 */
	private int rangeStart;
	private int rangeEnd;
	    
	public AdsCarousel(Context context) {
		super(context);
	}
	
	public AdsCarousel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public AdsCarousel(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public void setupViews(NativeAdCache adLoader) {
	    this.adLoader = adLoader;			
		ImpressionTracker impressionTracker = new ImpressionTracker(getContext());
		adapter = new NativeAdPagerAdapter(impressionTracker);
		progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                Gravity.CENTER);
        addView(progressBar, params);
        progressBar.setVisibility(View.GONE);
        
        viewPager = new MultiViewPager(getContext(),null);
		viewPager.setAdapter(adapter);
		// A negative margin of 40dp lets neighbouring pages overlap. With child clipping off,
		// their edges stay visible beside the current page.
		viewPager.setPageMargin(AppUtils.dpToPx(-40));
		viewPager.setClipChildren(false);
        addView(viewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);        
	}

	public void loadAds(String adPlacement, int pageStart) {
		int adsPerPage = ServerConfigManager.getCurrentConfig().getAdsPerPage();
		int start = pageStart * adsPerPage;
		int end = start + adsPerPage;
		// Example: 3 ads per page and pageStart 2 give start 6 and end 9. Calling again with the
		// same page and config leaves the loaded ads in place.
		if (start != rangeStart || end != rangeEnd) {
			rangeStart = start;
			rangeEnd = end;
			this.adPlacement = adPlacement;
			refreshAds();
		}
	}

	private void refreshAds() {
		DebugLog.logDebug(TAG, "updateAds");

		adapter.clearAds();
		requestMoreAds();
	}

	private void requestMoreAds() {
		// The next index is one past the ads already held. With rangeStart 6 and two ads loaded,
		// index 8 is requested.
		int index = rangeStart + adapter.getCount();
		
		adLoader.requestAd(adPlacement, index, this);
	}

	@Override
	public void onAdLoaded(int index, NativeAd ad) {
		DebugLog.logDebug(TAG, "onNativeAdLoaded " + index);
		
		// An ad whose index is outside the current range is dropped. This filters late results
		// from a range that loadAds has since replaced.
		if (index >= rangeStart && index < rangeEnd) {
			adapter.addAd(ad);
			// The ads-per-page value is read from the config again here, so the page fills to the
			// current config value.
			if (adapter.getCount() < ServerConfigManager.getCurrentConfig().getAdsPerPage()) {
				requestMoreAds();
			}
		}
	}

	@Override
	public void onAdFailed(int index) {
		// No retry is made, and no further index is requested after a failure.
		DebugLog.logDebug(TAG, "onNativeAdFailed " + index);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Emptying the view map makes getItemPosition return POSITION_NONE for every page, so the
		// pager rebuilds all pages, for example with new widths after rotation.
		adapter.clearViews();
	}

	static class NativeAdPagerAdapter extends PagerAdapter {
		private List<NativeAd> ads = new ArrayList<NativeAd>();
		/**
		 * Maps each page view to the ad it renders. Weak keys let the map drop views once they are
		 * no longer referenced elsewhere.
		 */
		private Map<View, NativeAd> adViews = new WeakHashMap<View, NativeAd>();
		private ImpressionTracker impressionTracker;

		NativeAdPagerAdapter(ImpressionTracker impressionTracker) {
			this.impressionTracker = impressionTracker;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NativeAd ad = ads.get(position);
				
			// The container's context is cast to Activity, so the pager must sit in an
			// Activity-backed context.
			View ret = ad.createAdView((Activity) container.getContext(), container);
			ad.renderAdView(ret);
			prepareAdView(ad, ret);
			container.addView(ret);
			
			adViews.put(ret, ad);
			
			return ret;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
			impressionTracker.removeView(v);
			adViews.remove(v);
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate the page. After clearAds, no
			// view's ad is found in the list, so every old page goes.
			int position = POSITION_NONE;
			View v = (View) object;
			NativeAd ad = adViews.get(v);
			
			if (ad!=null) {
				int index = ads.indexOf(ad);
				if (index >= 0) {
					position = index;
				}
			}
			return position;
		}

		public void addAd(NativeAd ad) {
			ads.add(ad);
			notifyDataSetChanged();
		}

		public void clearAds() {
			ads.clear();
			notifyDataSetChanged();
		}
		
		public void clearViews() {		
			adViews.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public float getPageWidth(int position) {
			float pageWidth = 1f;
			// In landscape, the width fraction is screen height over content width. For example,
			// 720 / 1280 gives 0.5625 of the pager per page, so part of the next page shows.
			if (DeviceDisplayInfo.isLandscape()) {
				pageWidth =
						(float) DeviceDisplayInfo.getScreenHeight() / AppUtils.getContentWidth(AppController.getCtx());
			}
			
			return pageWidth;
		}
		private void prepareAdView(@NonNull NativeAd nativeAd, @NonNull final View adView) {
            nativeAd.prepare(adView);
        }
        
	}
}
