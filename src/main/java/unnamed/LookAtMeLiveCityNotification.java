/*
 * Live notification for the look-at-me scopes; its action opens the meet-people screen with extras
 * that ask it to refresh. The factory builds it for the city, state, country and world types
 * alike.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LookAtMeLiveCityNotification extends FeatureGatedNotification implements ActionableNotification {

	public LookAtMeLiveCityNotification(SoapObject source) {
		super(source);
	}
	
	public LookAtMeLiveCityNotification(JSONObject source){
		super(source);
	}

	@Override
	public NotificationType getType() {
		// Reports LookAtMeLiveCity for every scope, since the scope that arrived is not kept by
		// this class.
		return NotificationType.LookAtMeLiveCity;
	}

	@Override
	public void performAction(Context context) {
		context.startActivity(AppUtils.createMeetPeopleIntent(context).putExtra("clear", false).putExtra("should_refresh_lam", true).putExtra("FIND_FLIRTS_SHOW_VIEW", 1));
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null; // no feature plan for this notification
	}
	
	@Override
	public boolean isDismissable() {
		return false;
	}
}
