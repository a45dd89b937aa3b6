/*
 * Converts the JSON payload of a push notification into a C2DMMessage. parsePushMessage wraps
 * parseMessageJson: a JSON error is logged and yields null. A NullPointerException also yields
 * null and sends an error report with the raw payload plus user, locale, device and push
 * identifiers from addDeviceInfo. Display fields come from an aps object when present, else from
 * the top level. Chat pushes addressed to the current user carry the full chat message.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.C2DMMessage;
import com.belranix.android.connector.Message;
import com.belranix.android.services.UserService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

    /**
     * Returns null on either handled failure, so callers must check the result.
     */
    public static C2DMMessage parsePushMessage(String messageStr, Context appContext) {
        C2DMMessage c2dmMessage = null;
        try {
            c2dmMessage = parseMessageJson(messageStr);
        } catch (NullPointerException e) {
            JSONObject data = new JSONObject();
            try {
                data.put("message", "Failed to parse push notification: " + messageStr);
                // If building the report throws, that error is logged and the report is still sent
                // with the fields added so far.
                addDeviceInfo(data, appContext);
            } catch (JSONException e1) {
                CrashReporter.logException(e1);
            }
            SoapCalls.sendErrorReport(data.toString());
            CrashReporter.logException(e);
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        return c2dmMessage;
    }

    private static void addDeviceInfo(JSONObject data, Context ctx) throws JSONException {
    	data.put("user_id", UserService.getCurrentUserId());
    	data.put("locale", Locale.getDefault().toString());
    	data.put("device_mac", DeviceIds2.getMacAddressNullSafe(ctx));
    	data.put("device_id", DeviceIds2.getAndroidId(ctx));
    	data.put("device_adv_id", AdIdStore.getInstance().getAdvertisingId());
        data.put("push_token", PushRegistrar.getRegistrationId());
    }

    private static C2DMMessage parseMessageJson(String messageStr) throws JSONException {
        JSONObject messageObj = new JSONObject(messageStr);

        // getString throws JSONException when view is missing, so such a payload makes
        // parsePushMessage return null.
        String view = messageObj.getString("view");
        String customId = messageObj.optString("customId", null);
        String customTypeForId = messageObj.optString("typeId", null);

        // content if exists could be available under the key 'aps'. private push notifications
        // may have their text present in outer string.

        JSONObject apsObj = messageObj.optJSONObject("aps");
        // Without aps, alert, badge and sound are read from the top-level object.
        if (apsObj == null) apsObj = messageObj;

        // content available
        String alertText = apsObj.optString("alert", null);

        // -1 when the payload has no usable badge.
        int badge = apsObj.optInt("badge", -1);

        long customTypeId = -1;
        // A missing typeId (Long.valueOf(null) also throws) or a non-numeric one leaves
        // customTypeId at -1.
        try {
            customTypeId = Long.valueOf(customTypeForId);
        } catch (Exception e) {}

        C2DMMessage result = new C2DMMessage(alertText, badge, view, customId, customTypeId);

        // optString without a default gives an empty string when the key is absent, which the
        // length check skips.
        String tracking = messageObj.optString("tracking");
        if (tracking != null && tracking.length() > 0) result.setTrackingString(tracking);

        String sound = apsObj.optString("sound", "default");
        result.setSound(sound);

        // A SESSION view, in any letter case, marks the message as a handshake.
        if (view != null && view.equalsIgnoreCase("SESSION")) {
        	result.setHandshake(true);
        }
        
        String messageGroup = messageObj.optString("messageGroup", null);
        result.setMessageGroup(messageGroup);
        
        // Branching uses the view as stored in the message, compared ignoring case.
        String c2dmView = result.getView();
        
        // if it is a chat message, extract the message
        if (c2dmView.equalsIgnoreCase("USERCHAT")) {
            // A missing toId defaults to the current user, so only an explicit other recipient
            // hides the push. Example: current user 5 and toId 9 give setShouldShow(false); an
            // absent toId with messageId 300 builds the chat Message from the remaining fields.
            long toId = messageObj.optLong("toId", UserService.getCurrentUserId());

            // messageId -1 means no chat content: the message then gets only the sender picture.
            long messageId = messageObj.optLong("messageId", -1);
            if (toId != UserService.getCurrentUserId()) {
                result.setShouldShow(false);
            } else if (toId == UserService.getCurrentUserId() && messageId != -1) {
                // if it is a real chat message push, then take out the chat message
                c2dmView = result.getView();
                String messageText = messageObj.optString("message");
                long timestamp = messageObj.optLong("timestamp");
                long fromId = messageObj.optLong("fromId");
                boolean isFriend = messageObj.optBoolean("friend", false);
                boolean isFavorite = messageObj.optBoolean("favorite", false);

                // create the chat message
                result.setChatMessage(new Message(messageText, timestamp, fromId, toId, messageId, c2dmView, true));
                result.setUserIsFavorite(isFavorite);
                result.setUserIsFriend(isFriend);
            }
            result.setUserPictureUrl(messageObj.optString("fromPictureUrl", null));
        }
        else if (c2dmView.equalsIgnoreCase("WHOCHECKEDYOUOUT")) {
            result.setUserPictureUrl(messageObj.optString("fromPictureUrl", null));
        }  else if (c2dmView.equalsIgnoreCase("HOTLIST")) {
            result.setUserPictureUrl(messageObj.optString("fromPictureUrl", null));
        } else if (c2dmView.equalsIgnoreCase("REQUEST_MESSAGE")) {
            result.setUserPictureUrl(messageObj.optString("fromPictureUrl", null));
        }

        return result;
    }

}
