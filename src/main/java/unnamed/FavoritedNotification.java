/*
 * Represents a favorited notification gated by the plan from FeaturePlanManager.getWfmPlan. A tap
 * opens either the favoriters list screen or the sender's profile, and a server config switch can
 * also unlock it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationInfoStatus;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FavoritedNotification extends FeatureGatedNotification implements ActionableNotification {

	public FavoritedNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public FavoritedNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.Favorited;
	}

	/**
	 * Empty on purpose of dispatch: all tap handling is in performActionFrom.
	 */
	@Override
	public void performAction(Context context) {
	}

	@Override
	public void performActionFrom(Context context, String openedFrom) {
		// Because && binds tighter than ||, the list opens only when online and either there are
		// several preview images or the feature is locked and AdConfig does not make the profile
		// free. Example: two previews and online opens the list even when unlocked.
		if ((getImagePreviewUrls() != null && getImagePreviewUrls().size() > 1 || !isFeatureUnlocked() && !AdConfig.isFavoritedProfileFree(context)) && NetworkHelper.isConnected()) {
			Intent intent = FeatureIntents.createFavoritedIntent(context);
			intent.putExtra("opened_from", openedFrom);

			context.startActivity(intent);
		} else {
			// Needs fromUser to be set, as it is used without a check.
			AppUtils.openProfile(context, fromUser.getId(), -1);
		}
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return FeaturePlanManager.getWfmPlan();
	}

	@Override
	public NotificationInfoStatus getInfoStatus() {
		// Unlocked by the user's plan or by the server config flag.
		if (isFeatureUnlocked() || ServerConfigManager.getCurrentConfig().isFavoritedUnlocked()) {
			return NotificationInfoStatus.Unlocked;
		} else {
			return NotificationInfoStatus.Locked;
		}
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

	@Override
	public int getIconResId() {
		return R.drawable.notification_type_icon_favorite;
	}

	@Override
	public String getListName() {
		return "notifications_list_wfm";
	}

}
