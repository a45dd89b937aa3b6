/*
 * Stand-in for the Kochava attribution SDK (com.kochava.android.tracker): every call succeeds and
 * sends nothing.
 */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;

/** Kochava tracker; records nothing. */
public class Feature {

	public Feature(Context context, String appId) {
	}

	public Feature(Context context, HashMap<String, Object> initParams) {
	}

	public void event(String name, String data) {
	}

	public void deepLinkEvent(String url) {
	}
}
