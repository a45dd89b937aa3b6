package unnamed;

import android.app.Activity;
import android.content.Context;

import com.belranix.android.connector.serverconfiguration.ServerConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad settings of the server config, and what watched videos unlocked in this run: a feature
 * ("wcmo", "wfm", "save_pic", "backstage", "travel") for 24 hours, a user's backstage for the
 * watch-to-unlock backstage duration.
 */
public class AdConfig {

	private static final long HOUR = 60 * 60 * 1000L;

	private static final Map<String, Long> rewardTimes = new HashMap<String, Long>();
	private static final Map<Long, Long> backstageUnlocks = new HashMap<Long, Long>();
	private static boolean unlockPopupShown;

	public static boolean adsEnabled() {
		ServerConfiguration config = ServerConfigManager.getCurrentConfig();
		return config.isAdsEnabled() && !config.isAdFree();
	}

	public static boolean isEnabled() {
		return adsEnabled();
	}

	/**
	 * True while a video can be watched and the watch-to-unlock intro has not opened in this run.
	 */
	public static boolean isWatchToUnlockAvailable(Context context) {
		return !unlockPopupShown && WatchToUnlock.isAvailable(context);
	}

	/** The watch-to-unlock intro is showing. */
	public static void markUnlockPopupShown(Activity activity) {
		unlockPopupShown = true;
	}

	public static boolean isPremiumUpsellDisabled() {
		return !ServerConfigManager.getCurrentConfig().isInAppSubscriptionEnabled();
	}

	public static boolean hasFullAccess() {
		return PremiumUtils.isVipSubscribed();
	}

	public static synchronized void recordReward(String feature) {
		rewardTimes.put(feature, System.currentTimeMillis());
	}

	public static void recordUnlock(String feature) {
		recordReward(feature);
	}

	public static void recordEvent(String feature) {
		recordReward(feature);
	}

	public static void onRewardEarned(String feature) {
		recordReward(feature);
	}

	/** The who-checked-me-out or who-favorited-me screen opens unlocked by a watched video. */
	public static void setFeatureSource(String feature) {
		recordReward(feature);
	}

	public static void showWcmoAd(Activity activity) {
		showVideoAd();
	}

	public static void showWfmAd(Activity activity) {
		showVideoAd();
	}

	private static void showVideoAd() {
		if (InterstitialAdManager.getInstance().isReady()) {
			InterstitialAdManager.getInstance().showAd();
		}
	}

	private static synchronized boolean isRewarded(String feature) {
		Long time = rewardTimes.get(feature);
		return time != null && System.currentTimeMillis() - time < 24 * HOUR;
	}

	public static boolean hasWcmoAccess(Context context) {
		return isRewarded("wcmo");
	}

	public static boolean hasWfmAccess(Context context) {
		return isRewarded("wfm");
	}

	public static boolean isCheckedYouOutProfileFree(Context context) {
		return ServerConfigManager.getCurrentConfig().isCheckedYouOutUnlocked() || hasWcmoAccess(context);
	}

	public static boolean isFavoritedProfileFree(Context context) {
		return ServerConfigManager.getCurrentConfig().isFavoritedUnlocked() || hasWfmAccess(context);
	}

	public static synchronized void addWatchedUnlock(long userId) {
		backstageUnlocks.put(userId, System.currentTimeMillis()
				+ ServerConfigManager.getCurrentConfig().getWatchToUnlockBackstageDuration() * HOUR);
	}

	/** True while a watched video keeps this user's backstage unlocked. */
	public static synchronized boolean isExempt(long userId) {
		Long until = backstageUnlocks.get(userId);
		return until != null && System.currentTimeMillis() < until;
	}

	public static synchronized void clearState(Context context) {
		rewardTimes.clear();
		backstageUnlocks.clear();
		unlockPopupShown = false;
	}
}
