/*
 * Stand-in for OpenUDID (com.openudid.android), an open device id: a random id made once per
 * install and kept in the app's default shared preferences.
 */
package com.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/** The install's open device id. */
public class OpenUDIDManager {

	private static final String PREF_KEY = "openudid";

	private static volatile String openUdid;

	/** Reads the id from the preferences, making and storing it first if there is none. */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUdid = id;
	}

	/** The id, or null before the first sync. */
	public static String getOpenUDID() {
		return openUdid;
	}
}
