/*
 * Represents a confirmed friend request; it is always unlocked, a tap opens the sender's profile,
 * and construction marks the sender as a friend in AppController.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.User;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FriendConfirmedNotification extends FeatureGatedNotification implements ActionableNotification {
	
	public FriendConfirmedNotification(SoapObject soapObject) {
		super(soapObject);
		
		// Runs after the FeatureGatedNotification constructor has registered fromUser with
		// AppController, so the lookup by id can find it.
		refreshFriendStatus();
	}
	
	public FriendConfirmedNotification(JSONObject obj) {
		super(obj);

		refreshFriendStatus();
	}

	@Override
	public void performAction(Context context) {
		// A notification without a parsed sender does nothing on tap.
		if (fromUser == null) {
			return;
		}
		
		AppUtils.openProfile(context, getFromUser().getId(), -1);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.FriendConfirmed;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.notification_type_icon_friend;
	}
	
	private void refreshFriendStatus() {
		if (fromUser == null) {
			return;
		}

		// Marks the entry AppController holds for that id; a missing entry is left alone.
		User user = AppController.getUser(fromUser.getId());
		if (user != null) {
			user.setFriend(true);
		}
	}

}
