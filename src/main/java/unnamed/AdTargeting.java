package unnamed;

import android.app.Activity;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.RequestParameters;

/**
 * What ad requests say about the user, and the swipe ad controller of the card screens.
 */
public class AdTargeting {

	/**
	 * The signed-in user's gender and age as ad keywords, e.g. "m_gender:f,m_age:27"; empty
	 * without a user.
	 */
	public static String buildTargetingKeywords() {
		User user = UserService.getCurrentUser();
		return user == null ? "" : "m_gender:" + user.getSexFirstLetter() + ",m_age:" + user.getAge();
	}

	public static void applyMoPubTargeting(MoPubView adView) {
		adView.setKeywords(buildTargetingKeywords());
	}

	public static RequestParameters createRequestParameters() {
		return new RequestParameters();
	}

	public static boolean canShowAds() {
		return AdManager.canShowAds(ServerConfigManager.getCurrentConfig().getAdInterval());
	}

	/**
	 * A native ad that slides over the cards after the configured number of swipes, or null when
	 * no ads may show.
	 */
	public static TickListener createAdController(Activity activity, PagerNativeAdController.Listener listener, int pageMargin) {
		if (!canShowAds()) {
			return null;
		}
		PagerNativeAdController controller = new PagerNativeAdController();
		controller.setListener(listener);
		controller.setTranslationOffset(pageMargin);
		controller.init(activity);
		return controller;
	}
}
