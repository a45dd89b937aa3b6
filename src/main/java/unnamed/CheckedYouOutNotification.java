/*
 * Represents a checked-you-out notification gated by the plan from FeaturePlanManager.getWcmoPlan.
 * A tap opens either the viewer list screen or the single sender's profile, and the lock status
 * also honours a server config switch.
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

public class CheckedYouOutNotification extends FeatureGatedNotification implements ActionableNotification {

	public CheckedYouOutNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public CheckedYouOutNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.CheckedYouOut;
	}

	/**
	 * Left empty because the tap logic lives in performActionFrom; calling only this does nothing.
	 */
	@Override
	public void performAction(Context context) {
	}

	@Override
	public void performActionFrom(Context context, String openedFrom) {
		// && binds tighter than ||, so the list opens when online and either more than one preview
		// image exists or the feature is locked and AdConfig does not make the profile free.
		// Example: one preview, feature unlocked, online opens the profile; offline always does.
		if ((getImagePreviewUrls() != null && getImagePreviewUrls().size() > 1 || !isFeatureUnlocked() && !AdConfig.isCheckedYouOutProfileFree(context)) && NetworkHelper.isConnected()) {
			Intent intent = FeatureIntents.createCheckedYouOutIntent(context);
			intent.putExtra("opened_from", openedFrom);

			context.startActivity(intent);
		} else {
			// Requires a parsed sender, since fromUser is dereferenced directly.
			AppUtils.openProfile(context, fromUser.getId(), -1);
		}
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return FeaturePlanManager.getWcmoPlan();
	}

	@Override
	public NotificationInfoStatus getInfoStatus() {
		// Either the user's own plan or the server config flag unlocks it.
		if (isFeatureUnlocked() || ServerConfigManager.getCurrentConfig().isCheckedYouOutUnlocked()) {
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
		return R.drawable.notification_type_icon_checkedout;
	}

	@Override
	public String getListName() {
		return "notifications_list_wcmo";
	}

}
