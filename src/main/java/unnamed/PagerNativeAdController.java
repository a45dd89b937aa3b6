/*
 * Shows native ads as an overlay that slides over the card pager, driven by ticks. init must run
 * first: it reads the ad interval and initial count, sets up the renderer and a native ad cache,
 * prefetches ads and inflates the overlay into the activity's ad holder. Each tick counts down,
 * and at zero the oldest pending ad is shown. Whenever no ad is pending, the controller asks the
 * cache for one, and onAdLoaded moves it into pendingAds. Showing and hiding notify the listener,
 * which must be set beforehand.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.BelranixNativeAdRenderer;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class PagerNativeAdController implements NativeAd.MoPubNativeEventListener,
        NativeAdCache.AdLoadListener, TickListener {

    BelranixNativeAdRenderer renderer;
    NativeAdCache adCache;
    LayoutInflater inflater;
    ViewGroup adHolder;

    /**
     * Current overlay view; setupAdView replaces it after an ad in it was clicked.
     */
    View adView;
    private int screenWidth;
    private Listener listener;
    private int translationOffset;
    /**
     * Set by an ad click so the next showAd builds a fresh overlay before rendering.
     */
    private boolean clicked = false;

    /**
     * Loaded ads waiting to be shown, consumed from the front.
     */
    List<NativeAd> pendingAds = new ArrayList<>();

    int adInterval = 0;
    int adCounter = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTranslationOffset(int imageOffset) {
        this.translationOffset = imageOffset;
    }

    public void init(Activity activity) {
        adCounter = ServerConfigManager.getCurrentConfig().getAdInitialCount();
        adInterval = ServerConfigManager.getCurrentConfig().getAdInterval();
        renderer = new BelranixNativeAdRenderer(AdManager.createViewBinder(R.layout.native_ad_layout_pager), new ImageLoader(false));
        renderer.setAdjustImage(false);
        adCache = new NativeAdCache(activity, 2, renderer, ServerConfigManager.getCurrentConfig().getNativeAdUnitId());
        adCache.setEventListener(this);
        adCache.prefetchAds();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        inflater = LayoutInflater.from(activity);
        adHolder = (ViewGroup) activity.findViewById(R.id.native_ad_holder);

        setupAdView();
    }

    public void setupAdView() {
        adView = inflateAdView();
        // Clears the holder first so only one overlay is attached.
        adHolder.removeAllViews();
        adHolder.addView(adView);
        adView.findViewById(R.id.keep_playing_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAd(true);
            }
        });
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; // consume all touches while the ad view is on top
            }
        });
        // Starts hidden; showAdAnimated makes it visible.
        adView.setVisibility(View.GONE);
    }

    public void hideAd(boolean animate) {
        DebugLog.logVerbose("skoutpagerads", "hideAd()");
        if (animate) {
            // Animated hiding only slides the view to the left; it stays VISIBLE but off screen
            // until the next show.
            slideOut();
        } else {
            adView.setVisibility(View.GONE);
        }

        listener.onAdHidden();
    }

    private void slideOut() {
        adView.animate().setDuration(200).translationX(-screenWidth).start();
    }

    public boolean showAd() {
        boolean r = true;
        // Returns false and leaves the overlay untouched when no ad is pending.
        if (pendingAds.size() > 0) {
            if (clicked) {
                setupAdView();
                clicked = false;
            }
            NativeAd ad = pendingAds.get(0);
            DebugLog.logVerbose("skoutpagerads", "showAd? " + (pendingAds.size() > 0));
            if (DebugLog.debugEnabled && ad.getBaseNativeAd() != null) {
                DebugLog.logVerbose("skoutpagerads", "ad: " + ad.getBaseNativeAd().toString());
            }
            View view = adView.findViewById(R.id.native_ad_main_view);

            View parent = (View) view.getParent();
            // The ad is prepared on the main view's container and rendered into the main view,
            // then removed from the pending list.
            ad.prepare(parent);
            ad.renderAdView(view);
            ad.setMoPubNativeEventListener(this);
            pendingAds.remove(0);
            showAdAnimated();
        } else {
            r = false;
        }
        return r;
    }

    private View inflateAdView() {
        return inflater.inflate(R.layout.native_ad_layout_pager, null);
    }

    private void showAdAnimated() {
        adView.setVisibility(View.VISIBLE);
        adView.findViewById(R.id.native_ad_main_image).setVisibility(View.VISIBLE);
        adView.setAlpha(0.0f);
        // Starts one screen width plus the offset to the right, then slides to 0 while fading in
        // over 200 ms.
        adView.setTranslationX(screenWidth + translationOffset);
        adView.animate().setDuration(200).alpha(1f).start();
        adView.animate().setDuration(200).translationX(0).start();
        AdImpressionTracker.trackNativeImpression();
        listener.onAdShown();
    }

    @Override
    public void onTick(int tick) {
        adCounter--;
        DebugLog.logVerbose("skoutpagerads", "next ad after: " + adCounter);
        // Shows only at exactly zero, and the count resets to the interval even when no ad was
        // pending. Example: initial 2, interval 4: ticks leave 1, then 0 shows an ad and resets
        // the count to 4.
        if (adCounter == 0) {
            showAd();
            adCounter = adInterval;
        }
        // A new ad is requested on every tick while none is pending, always under the same key and
        // slot.
        if (pendingAds.size() == 0) {
            adCache.requestAd("interestedad", 0, this);
        }

    }

    @Override
    public void onAdLoaded(int i, NativeAd nativeAd) {
        DebugLog.logVerbose("skoutpagerads", "onNativeAdLoaded");
        // The loaded ad is taken out of the cache so it is held only in pendingAds.
        adCache.removeCachedAd("interestedad", 0);
        pendingAds.add(nativeAd);
    }

    @Override
    public void onAdFailed(int i) {
        DebugLog.logVerbose("skoutpagerads", "onNativeAdFailed");
    }

    @Override
    public void onImpression(View view) {
        DebugLog.logVerbose("skoutpagerads", "native impression!");
    }

    @Override
    public void onClick(View view) {
        DebugLog.logVerbose("skoutpagerads", "native click!");
        clicked = true;
    }

    public interface Listener {
        public void onAdShown();

        public void onAdHidden();
    }

}
