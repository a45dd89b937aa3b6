/*
 * Live notification for an interested match that opens the InterestedMatch screen for the sending
 * user. It cannot be dismissed and reports no feature plan.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.swipepagers.InterestedMatch;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class InterestedMatchNotification extends FeatureGatedNotification  implements ActionableNotification {
	
	public InterestedMatchNotification(JSONObject source) {
		super(source);
	}
	
	public InterestedMatchNotification(SoapObject source) {
		super(source);
	}

	@Override
	public boolean isDismissable() {
		return false;
	}

	@Override
	public void performAction(Context context) {
		Intent intent = new Intent(context, InterestedMatch.class);
		// fromUser comes from the base class and is read without a null check, so it must be set
		// by the time the action runs.
		intent.putExtra("userId", fromUser.getId());
		context.startActivity(intent);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.InterestedMatch;
	}
	
	@Override
	public FeaturePlan getFeaturePlan() {
		return null; // no feature plan for this notification
	}
}
