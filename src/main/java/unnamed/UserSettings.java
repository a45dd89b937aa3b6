package unnamed;

import org.ksoap2.serialization.SoapObject;

/**
 * The push notification settings of GCGetPushNotificationSettings (return/pushNotificationSettings,
 * the same string GCSavePushNotificationSettings sends).
 */
public class UserSettings {
	private final String pushNotificationSettings;

	public UserSettings(SoapObject soap) {
		pushNotificationSettings = NetworkHelper.getSoapStringProperty(soap, "pushNotificationSettings");
	}
}
