/*
 * Keeps the push registration id in shared preferences and decides whether a new one must be
 * requested. registerDevice reuses a stored id by sending it to the server through PushTasks. It
 * registers with C2DM instead when no id is stored, or when a flag in a separate prefs file asks
 * for a new registration. The flag is cleared whenever a stored id exists. The static helpers
 * read, write or remove the stored values, and clearNotifications dismisses posted notifications.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.c2dm.C2DMessaging;
import com.belranix.android.receivers.NotificationEventReceiver;

public class PushRegistrar {

	private static PushRegistrar instance;
	
	/**
	 * Lazily created single shared instance.
	 */
	public static PushRegistrar getInstance() {
		if (instance == null) instance = new PushRegistrar();
		return instance;
	}
	
	public void registerDevice(Context ctx) {
		String savedRegId = getRegistrationId();
		DebugLog.logVerbose("skoutpush", "registering c2dm to server...");

		// Example: an empty stored id registers at once; a stored id with the flag true registers
		// anew; a stored id with the flag false sends the stored id.
		boolean needsRegistration = StringUtils.isEmpty(savedRegId);
			
		// a stored id is only replaced when a new registration was requested
		if (!needsRegistration) {
			if (needsNewRegistration()) {
				needsRegistration = true;
			} else {
				needsRegistration = false;
			}
			// Cleared even when already false, so one request triggers at most one
			// re-registration.
			setNeedNewRegistration(false);
		}
		
		if (needsRegistration) {
			registerWithC2DM(ctx);
		} else {
			DebugLog.logVerbose("skoutpush", "REG ID PRESENT");	
			PushTasks.sendRegistrationToServer(ctx, savedRegId);
		}
	}

	private void registerWithC2DM(final Context ctx) {
		DebugLog.logVerbose("skoutpush", "GCM_SENDER_ID_NEW");
		C2DMessaging.register(ctx, GcmConstants.GCM_SENDER_ID_NEW);
	}
	
	/**
	 * Reads a different prefs file from getRegistrationId and defaults to null instead of an empty
	 * string.
	 */
	public static String getC2dmRegistrationId() {
	    return PrefsHelper.getString("c2dm_prefs", "deviceRegistrationID", null);
	}
	
	public static boolean needsNewRegistration() {		
		return PrefsHelper.getBoolean("boot_or_app_update_prefs", "needNewRegistration", false);
	}
	
	public static void setNeedNewRegistration(boolean needNewRegistration) {
		PrefsHelper.putBoolean("boot_or_app_update_prefs", "needNewRegistration", needNewRegistration);
	}
	
	public static String getRegistrationId() {
		return PrefsHelper.getString("gcm_prefs", "deviceRegistrationID", "");
	}
	
	public static void saveRegistrationId(String regId) {
		PrefsHelper.putString("gcm_prefs", "deviceRegistrationID", regId);
	}
	
	public static void clearRegistrationId() {
		PrefsHelper.remove("gcm_prefs", "deviceRegistrationID");
	}	
	
	public static void saveC2dmKey(String key) {
		PrefsHelper.putString("gcm_prefs", "s35yre3424kfsfa", key);
	}
	
	/**
	 * Cancels all of this app's notifications and broadcasts a clear event for listeners.
	 */
	public void clearNotifications(Context ctx) {
		NotificationManagerCompat.from(ctx).cancelAll();
		NotificationEventReceiver.sendEventBroadcast(ctx, "pushnotifications.ACTION_CLEAR", null);
	}

}
