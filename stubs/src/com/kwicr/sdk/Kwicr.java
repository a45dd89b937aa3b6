/*
 * Stand-in for the Kwicr network-acceleration SDK (com.kwicr.sdk): acceleration never runs. The
 * service reports not running, and a start tells the app's status listener that it is not
 * accelerating; connections go out as they are.
 */
package com.kwicr.sdk;

import android.app.Application;

/** Kwicr acceleration control; nothing is accelerated. */
public class Kwicr {

	private static KwicrStatusListener statusListener;

	public static boolean isAccelerationServiceRunning() {
		return false;
	}

	public static void setStatusListener(KwicrStatusListener listener) {
		statusListener = listener;
	}

	/** Tells the status listener, if any, that acceleration is not running. */
	public static void startKwicrAcceleration(Application application, String key) {
		if (statusListener != null) {
			statusListener.onAccelerationStateChanged(true, false, 0, "Kwicr acceleration is not available");
		}
	}
}
