/*
 * Represents an OnlineAlerts notification; always unlocked, it shows the alert icon and opens the
 * sender's profile on tap.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class OnlineAlertsNotification extends FeatureGatedNotification implements ActionableNotification {

	public OnlineAlertsNotification(SoapObject soapObject) {
		super(soapObject);
	}
	
	public OnlineAlertsNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		// Without a parsed sender there is no profile id, so the tap does nothing.
		if (fromUser == null) {
			return;
		}
		
		AppUtils.openProfile(context, getFromUser().getId(), -1);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.OnlineAlerts;
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		// A null plan keeps the sender's name visible for every user.
		return null;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.notification_type_icon_alert;
	}

}
