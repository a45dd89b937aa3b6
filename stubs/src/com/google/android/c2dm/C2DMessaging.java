/*
 * Stand-in for the C2DM push library's C2DMessaging: register answers a new registration id, and
 * unregister its end, through the app's receiver service (onRegistered / onUnregistered). No
 * push server is reached.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {

	public static void register(Context context, String senderId) {
		C2DMBaseReceiver.runIntentInService(context, new Intent(C2DMBaseReceiver.REGISTRATION)
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		C2DMBaseReceiver.runIntentInService(context, new Intent(C2DMBaseReceiver.REGISTRATION)
				.putExtra("unregistered", context.getPackageName()));
	}
}
