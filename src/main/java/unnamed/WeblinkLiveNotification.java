/*
 * Live notification of the WeblinkLive type that accepts SOAP or JSON. It adds only its type and a
 * non-dismissable flag to WebLinkNotificationBase.
 */
package unnamed;

import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class WeblinkLiveNotification extends WebLinkNotificationBase {

	public WeblinkLiveNotification(SoapObject source) {
		super(source);
	}
	
	public WeblinkLiveNotification(JSONObject source){
		super(source);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.WeblinkLive;
	} 

	@Override
	public boolean isDismissable() {
		return false;
	}

}
