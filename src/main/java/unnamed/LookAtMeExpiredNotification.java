/*
 * Represents a look-at-me expiry; as a plain BaseNotification it reports Free status and keeps the
 * default icon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LookAtMeExpiredNotification extends BaseNotification implements ActionableNotification {

	public LookAtMeExpiredNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public LookAtMeExpiredNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		// Opens the meet-people screen with should_refresh_lam true and clear false, the same
		// extras as the ranking notification.
		Intent i = AppUtils.createMeetPeopleIntent(context);
		i.putExtra("clear", false);
		i.putExtra("should_refresh_lam", true);

		context.startActivity(i);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.LookAtMeExpired;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

}
