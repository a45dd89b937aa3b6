/*
 * Represents a falling-in-ranking notification; its null feature plan keeps it always unlocked,
 * and it keeps the base icon of 0.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FallingInRankingNotification extends FeatureGatedNotification implements ActionableNotification {
	public FallingInRankingNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public FallingInRankingNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		// Opens the meet-people screen with clear set to false and should_refresh_lam to true, the
		// same extras LookAtMeExpiredNotification sends.
		Intent i = AppUtils.createMeetPeopleIntent(context);
		i.putExtra("clear", false);
		i.putExtra("should_refresh_lam", true);

		context.startActivity(i);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.FallingInRankingLAM;
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

}
