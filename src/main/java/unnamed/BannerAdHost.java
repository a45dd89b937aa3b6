package unnamed;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

/**
 * Keeps the banner view that BannerAdFeature shows, through the screens' lifecycle.
 */
public interface BannerAdHost {
	void prepareBanner();

	void showBanner();

	void hideBanner();

	void pauseBanner();

	void resumeBanner();

	void destroyBanner();

	void detachBanner();

	MoPubView getBannerView();

	void setContext(Context context);
}
