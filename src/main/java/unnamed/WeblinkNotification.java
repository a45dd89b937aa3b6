/*
 * Concrete web-link notification that adds only the Weblink type and a true dismiss flag to
 * WebLinkNotificationBase.
 */
package unnamed;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class WeblinkNotification extends WebLinkNotificationBase {

	public WeblinkNotification(SoapObject soapObject) {
		super(soapObject);
	}
	
	public WeblinkNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.Weblink;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

}
