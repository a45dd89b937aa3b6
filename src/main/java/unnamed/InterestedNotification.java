/*
 * Live notification for interest from another user; its action hands the sender's id to AppUtils
 * to open the interested view. It cannot be dismissed and has no feature plan.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class InterestedNotification extends FeatureGatedNotification  implements ActionableNotification {

	public InterestedNotification(JSONObject source) {
		super(source);
	}
	
	public InterestedNotification(SoapObject source) {
		super(source);
	}

	@Override
	public boolean isDismissable() {
		return false;
	}

	@Override
	public void performAction(Context context) {
		// fromUser must be non-null here, since its id is read directly.
		AppUtils.openInterestedWithUser(context, fromUser.getId());
	}

	@Override
	public NotificationType getType() {
		return NotificationType.Interested;
	}
	
	@Override
	public FeaturePlan getFeaturePlan() {
		return null; // no feature plan for this notification
	}
}
