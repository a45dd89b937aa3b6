/*
 * Represents a low-points notification that opens the points screen on tap. It does not implement
 * ActionableNotification, so it has no dismiss flag, and it keeps the base icon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LowPointsNotification extends BaseNotification {
	public LowPointsNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public LowPointsNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		Intent i = new Intent(context, PointsActivityBase.getActivityClass());
		context.startActivity(i);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.LowPoints;
	}

}
