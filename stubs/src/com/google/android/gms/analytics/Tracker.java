/* Stand-in for Google Analytics (Play services): a tracker; hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
	}
}
