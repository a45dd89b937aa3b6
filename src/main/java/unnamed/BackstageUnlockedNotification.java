/*
 * Notification shown for a backstage unlock. Acting on it opens the profile of the user it came
 * from. It can be dismissed, shows the points icon and reports no feature plan. Both constructors
 * leave parsing of the SOAP or JSON source to the superclass.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class BackstageUnlockedNotification extends FeatureGatedNotification implements ActionableNotification {

    public BackstageUnlockedNotification(SoapObject soapObject) {
        super(soapObject);
    }

    public BackstageUnlockedNotification(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void performAction(Context context) {
        // fromUser is filled by the superclass from the parsed notification.
        AppUtils.openProfile(context, fromUser.getId(), -1);
    }

    @Override
    public NotificationType getType() {
        return NotificationType.BackstageUnlocked;
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    @Override
    public FeaturePlan getFeaturePlan() {
        // No plan is tied to this notification, so null is returned.
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.notification_type_icon_points;
    }

}
