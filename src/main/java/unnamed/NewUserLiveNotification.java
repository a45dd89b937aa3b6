/*
 * Live notification for a new user that opens that user's profile when acted on. It has no feature
 * plan and cannot be dismissed.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NewUserLiveNotification extends FeatureGatedNotification implements ActionableNotification {

	public NewUserLiveNotification(SoapObject source) {
		super(source);
	}
	
	public NewUserLiveNotification(JSONObject source){
		super(source);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.NewUserLive;
	}

	@Override
	public void performAction(Context context) {
		// fromUser must be set; the -1 third argument is passed unchanged to AppUtils.openProfile.
		AppUtils.openProfile(context, fromUser.getId(), -1);
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null;
	}

	@Override
	public boolean isDismissable() {
		return false;
	}
}
