/*
 * Notification about buzz activity, built from JSON or a SOAP object. It keeps a payload string
 * and picks one of four notification types from a numeric type id. Acting on it opens the buzz
 * detail screen for the payload with the keyboard closed, and the type chooses the icon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class BuzzNotification extends BaseNotification implements ActionableNotification {

    /**
     * Starts empty so that a missing payload leaves performAction doing nothing instead of opening
     * an empty detail screen.
     */
    private String payload = "";
    /**
     * Default kept whenever the parsed id matches none of the four types or cannot be read.
     */
    private NotificationType type = NotificationType.BuzzNotificationLike;

    public BuzzNotification(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            try {
                // A missing or non-string payload key is only printed; payload stays "".
                this.payload = jsonObject.getString("payload");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Stays -1 when the "type" key is missing, and the default type is then kept unless
            // one of the four ids equals -1.
            int messageType = -1;
            try {
                messageType = jsonObject.getInt("type");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (messageType == NotificationType.BuzzNotificationLike.getId()) {
                this.type = NotificationType.BuzzNotificationLike;
            } else if (messageType == NotificationType.BuzzNotificationComment.getId()) {
                this.type = NotificationType.BuzzNotificationComment;
            } else if (messageType == NotificationType.FriendOrFavCommentedOnBuzz.getId()) {
                this.type = NotificationType.FriendOrFavCommentedOnBuzz;
            } else if (messageType == NotificationType.FriendOrFavCreatedBuzz.getId()) {
                this.type = NotificationType.FriendOrFavCreatedBuzz;
            }
        }
    }

    public BuzzNotification(SoapObject soapObject) {
        super(soapObject);
        if (soapObject != null) {
            // The SOAP form reads the id from "messageType", while the JSON form reads it from
            // "type".
            this.payload = NetworkHelper.getSoapStringProperty(soapObject, "payload");

            int messageType = NetworkHelper.getSoapIntProperty(soapObject, "messageType", -1);
            if (messageType == NotificationType.BuzzNotificationLike.getId()) {
                this.type = NotificationType.BuzzNotificationLike;
            } else if (messageType == NotificationType.BuzzNotificationComment.getId()) {
                this.type = NotificationType.BuzzNotificationComment;
            } else if (messageType == NotificationType.FriendOrFavCommentedOnBuzz.getId()) {
                this.type = NotificationType.FriendOrFavCommentedOnBuzz;
            } else if (messageType == NotificationType.FriendOrFavCreatedBuzz.getId()) {
                this.type = NotificationType.FriendOrFavCreatedBuzz;
            }
        }
    }

    @Override
    public void performAction(Context context) {
        // Null or empty payload means there is no buzz to open.
        if (StringUtils.isEmpty(this.payload)) {
            return;
        }

        Intent intent = AppUtils.createBuzzDetailIntent(context, this.payload, false);
        // Keeps the keyboard closed when the detail screen opens from a notification.
        intent.putExtra("openKeyboard", false);
        context.startActivity(intent);
    }

    @Override
    public NotificationType getType() {
        return this.type;
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    @Override
    public int getIconResId() {
        // A like gets the like icon and the other three types get the buzz icon; any other type
        // returns 0 instead of an icon.
        int resId = R.drawable.notification_type_icon_buzz;
        switch (this.getType()) {
            case BuzzNotificationLike:
                resId = R.drawable.notification_type_icon_like;
                break;
            case BuzzNotificationComment:
            case FriendOrFavCreatedBuzz:
            case FriendOrFavCommentedOnBuzz:
                resId = R.drawable.notification_type_icon_buzz;
                break;
            default:
                return 0;
        }
        return resId;
    }
}
