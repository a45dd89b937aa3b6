/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): the SDK's leveled
 * logs. Their levels are off.
 */
package com.velsarex.VelsaRexSDK;

import android.util.Log;

/** One SDK log level. */
class TPLog {

	static final TPLog LOG10 = new TPLog();
	static final TPLog LOG13 = new TPLog();

	boolean isLoggable() {
		return false;
	}

	boolean isLoggable(String tag) {
		return false;
	}

	void d(String tag, String message) {
		Log.d(tag, message);
	}
}
