/*
 * Represents an earned-points notification; as a plain BaseNotification it reports Free status and
 * shows the sender's name when one is present.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Tapping opens the points screen from PointsActivityBase. NotificationFactory drops this type while
 * NagTimer reports the trial.
 */
public class EarnedPointsNotification extends BaseNotification implements ActionableNotification {
	public EarnedPointsNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public EarnedPointsNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.EarnedPoints;
	}

	@Override
	public void performAction(Context context) {
		// The target activity class comes from PointsActivityBase.getActivityClass() rather than
		// being fixed here.
		Intent i = new Intent(context, PointsActivityBase.getActivityClass());
		context.startActivity(i);
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

	@Override
	public int getIconResId() {
		// This drawable replaces the base default of 0.
		return R.drawable.notification_type_icon_points;
	}

}
