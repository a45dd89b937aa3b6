/*
 * Registers a push token with the server, together with the Android device id and the application
 * code, and counts only a literal "204" reply as success.
 */
package unnamed;

public class PushApi extends RestCalls {

	// ================================================
	// PUSH DEVICE
	// ================================================

	public static boolean registerPush(String token) {
		String response = postRequest("push/register", true, "device_id", DeviceIds2.getAndroidId(),
				"token", token, "application_code", AppConfig.applicationCode, "push_type", "GCM");

		return "204".equals(response);
	}
}
