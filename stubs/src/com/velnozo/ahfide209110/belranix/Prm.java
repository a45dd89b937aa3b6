/*
 * Stand-in for the Airpush ads SDK (package com.velnozo.ahfide209110.belranix): the runner of 360
 * banner ads. No ad network is reached: every request reports that no ad is available (no fill).
 */
package com.velnozo.ahfide209110.belranix;

import android.app.Activity;

/** Runs 360 banner ads. */
public class Prm {

	public Prm(Activity activity, AdListener listener, boolean caching) {
	}

	/** Reports no fill to the listener. */
	public void run360Ad(Activity activity, int delay, boolean retry, AdListener.BannerAdListener listener) {
		listener.noAdAvailableListener();
	}
}
