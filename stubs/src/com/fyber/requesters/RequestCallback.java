/*
 * Stand-in for the Fyber offer-wall SDK (com.fyber.requesters): the answer to an offer-wall request.
 */
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/** Answer to an ad request. Here only onAdNotAvailable is ever called. */
public interface RequestCallback {

	/** Offers are available; the intent opens them. */
	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat format);

	void onRequestError(RequestError error);
}
