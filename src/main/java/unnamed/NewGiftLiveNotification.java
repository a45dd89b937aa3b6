/*
 * Live notification for a new gift: it reports the NewGiftLive type, takes no action when tapped,
 * has no feature plan and cannot be dismissed.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NewGiftLiveNotification extends FeatureGatedNotification implements ActionableNotification {

	public NewGiftLiveNotification(SoapObject source) {
		super(source);
	}
	
	public NewGiftLiveNotification(JSONObject source){
		super(source);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.NewGiftLive;
	}

	@Override
	public void performAction(Context context) {
		//do nothing
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null;
	}

	@Override
	public boolean isDismissable() {
		return false;
	}
}
