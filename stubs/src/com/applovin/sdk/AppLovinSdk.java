/*
 * Stand-in for the AppLovin ads SDK (com.applovin.sdk): starting it succeeds and does nothing.
 */
package com.applovin.sdk;

import android.content.Context;

/** AppLovin SDK setup. */
public class AppLovinSdk {

	public static void initializeSdk(Context context) {
	}
}
