/* Stand-in for the Facebook SDK's AppEventsLogger: app events go nowhere. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context, String applicationId) {
	}

	public void logEvent(String eventName, Bundle parameters) {
	}

	public void flush() {
	}
}
