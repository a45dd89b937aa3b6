/*
 * Stand-in for the Airpush ads SDK (package com.velnozo.ahfide209110.belranix): an inline banner
 * view. No ad network is reached: the listener is told that no ad is available (no fill).
 */
package com.velnozo.ahfide209110.belranix;

import android.app.Activity;
import android.view.View;

/** An inline banner; stays empty. */
public class AdView extends View {

	public AdView(Activity activity, String placement, String adType, boolean showMraidAd, boolean fallback,
			String animation) {
		super(activity);
	}

	/** Reports no fill to the listener. */
	public void setAdListener(AdListener.BannerAdListener listener) {
		listener.noAdAvailableListener();
	}
}
