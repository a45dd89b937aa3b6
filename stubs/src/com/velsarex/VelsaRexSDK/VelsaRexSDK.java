/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): starting it only
 * marks it started; connections go out directly (see TPURLConnection).
 */
package com.velsarex.VelsaRexSDK;

import android.content.Context;

/** VelsaRex SDK setup; accelerates nothing. */
public class VelsaRexSDK {

	/** Set once an instance is made. */
	public static boolean isInitialized;

	public VelsaRexSDK(Context context, String appKey) {
		isInitialized = true;
	}
}
