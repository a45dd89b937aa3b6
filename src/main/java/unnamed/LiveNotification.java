/*
 * Plain live notification built from either SOAP or JSON: it reports the Live type, does nothing
 * when acted on, and cannot be dismissed.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LiveNotification extends BaseNotification implements ActionableNotification {

	public LiveNotification(SoapObject source) {
		super(source);
	}

	public LiveNotification(JSONObject source){
		super(source);
	}
	
	@Override
	public NotificationType getType() {
		return NotificationType.Live;
	}

	@Override
	public void performAction(Context context) {
		//do nothing
	}

	@Override
	public boolean isDismissable() {
		return false;
	}
}
