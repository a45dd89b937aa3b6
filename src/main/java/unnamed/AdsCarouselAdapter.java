/*
 * Inserts a native-ad carousel row into a list wrapped by WrappedListAdapter, inflating the given
 * layout and filling its AdsCarousel. One ImageListAdapter and one NativeAdCache are created on
 * the first inflation. Every carousel view this adapter builds afterwards shares them. Each bind
 * loads ads under a cache key built from the hosting activity, and the ad count and renderer
 * layout also depend on the activity type.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.mopub.nativeads.BelranixNativeAdRenderer;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.widgets.AdsCarousel;
import com.branovan.android.R;

public class AdsCarouselAdapter extends WrappedListAdapter {

    private int layoutResId;
    private ImageListAdapter adsAdapter;
    private NativeAdCache carouselAdapter;

    public AdsCarouselAdapter(Activity activity, ListAdapter baseAdapter, int layoutResId, int startPosition, int minMinBetween, int maxMinBetween, int limit) {
        super(activity, baseAdapter, startPosition, minMinBetween, -1, Integer.MAX_VALUE);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getInsertView(int position, View convertView, ViewGroup parent) {
        boolean createView = false;
        // A recycled view is reused only if it contains the carousel; any other row view is
        // replaced by a fresh inflation.
        if (convertView == null || convertView.findViewById(R.id.native_ads_carousel) == null) {
            createView = true;
            convertView = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }

        AdsCarousel carousel = (AdsCarousel) convertView.findViewById(R.id.native_ads_carousel);
        // Only freshly inflated carousels are wired to the adapter, because recycled ones already
        // hold the shared NativeAdCache.
        if (createView) {
            if (adsAdapter == null) {
                adsAdapter = new ImageListAdapter(activity);
            }
            // adsAdapter must exist before this call, because createCarouselAdapter takes its
            // image loader for the renderer.
            if (carouselAdapter == null) {
                carouselAdapter = createCarouselAdapter(activity);
            }
            carousel.setupViews(carouselAdapter);
        }

        // The seen-ads cache is keyed by activity class name; in ProfileActivity the key is
        // extended with the profile user id.
        String seenAdsCacheKey = activity.getClass().getSimpleName();
        if (activity instanceof ProfileActivity) {
            seenAdsCacheKey += ((ProfileActivity) activity).getProfileUserId();
        }

        carousel.loadAds(seenAdsCacheKey, position);

        return convertView;
    }

    /**
     * Profile screens get no carousel ads; elsewhere the count comes from the current server
     * config.
     */
    public int getAdCount() {
        if (activity instanceof ProfileActivity) {
            return 0;
        }

        return ServerConfigManager.getCurrentConfig().getCarouselAdCount();
    }

    private NativeAdCache createCarouselAdapter(Activity activity) {
        int layout = (activity instanceof MeetPeople) ? R.layout.native_ad_layout_carousel_meet_people : R.layout.native_ad_layout_carousel_buzz;
        BelranixNativeAdRenderer renderer = new BelranixNativeAdRenderer(AdManager.createViewBinder(layout), adsAdapter.getImageLoader());
        return new NativeAdCache(activity, getAdCount(), renderer, ServerConfigManager.getCurrentConfig().getCarouselAdParams());
    }
}
