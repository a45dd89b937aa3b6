/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android): every call succeeds and does nothing.
 */
package com.flurry.android;

import android.content.Context;

/** Flurry session and user analytics; records nothing. */
public class FlurryAgent {

	public static void init(Context context, String apiKey) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogLevel(int level) {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void addOrigin(String originName, String originVersion) {
	}

	public static void setUserId(String userId) {
	}

	public static void setAge(int age) {
	}

	public static void setGender(byte gender) {
	}
}
