package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.watch_to_unlock.WatchToUnlockPopup;

/**
 * Whether a video may be watched to unlock a feature: offered while ads are on, possible once
 * the video ad has loaded.
 */
public class WatchToUnlock {

	public static boolean isEnabled(Context context) {
		return AdConfig.adsEnabled();
	}

	public static boolean isAvailable(Context context) {
		return isEnabled(context) && InterstitialAdManager.getInstance().isReady();
	}

	public static boolean isVideoAvailable(Context context) {
		return isAvailable(context);
	}

	public static boolean canStart(Context context) {
		return isAvailable(context);
	}

	public static boolean canStartVideo(Context context) {
		return isAvailable(context);
	}

	public static boolean canWatch(Context context) {
		return isAvailable(context);
	}

	public static boolean shouldShowHeader(Context context) {
		return isEnabled(context);
	}

	public static Intent createIntent(FeatureActivity activity) {
		return new Intent(activity, WatchToUnlockPopup.class);
	}
}
