/*
 * Live notification of the WeblinkLiteLive type that accepts SOAP or JSON. It adds only its type
 * and a non-dismissable flag to WebLinkNotificationBase.
 */
package unnamed;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class WeblinkLiteLiveNotification extends WebLinkNotificationBase {

	public WeblinkLiteLiveNotification(SoapObject source) {
		super(source);
	}
	
	public WeblinkLiteLiveNotification(JSONObject source){
		super(source);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.WeblinkLiteLive;
	} 

	@Override
	public boolean isDismissable() {
		return false;
	}

}
