/*
 * Calls a banner controller makes into the feature that hosts its ad views, for loads and for
 * attaching or detaching those views.
 */
package unnamed;

import com.mopub.mobileads.MoPubView;

public interface BannerAdCallback {

	public void onAdReceived(MoPubView adView);

	public void detachAdViews();

	public void onAdViewReadyForAttach(MoPubView adView, boolean newAdView);

	public void markAdReadyForShow();

}
