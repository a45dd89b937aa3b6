package unnamed;

import org.ksoap2.serialization.SoapObject;

/**
 * The push notification settings of GCGetPushNotificationSettings (return/pushNotificationSettings,
 * the same string GCSavePushNotificationSettings sends): a JSON array with one object per kind of
 * push, its "type", its "label" in the user's language and whether it is "enabled".
 */
public class UserSettings {
	private final String pushNotificationSettings;

	public UserSettings(SoapObject soap) {
		pushNotificationSettings = NetworkHelper.getSoapStringProperty(soap, "pushNotificationSettings");
	}

	public String getPushNotificationSettings() {
		return pushNotificationSettings;
	}
}
