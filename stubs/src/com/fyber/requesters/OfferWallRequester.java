/*
 * Stand-in for the Fyber offer-wall SDK (com.fyber.requesters): asks for the offer wall. Each
 * request is answered "no offers available" through the app's RequestCallback, on the main thread.
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/** Offer-wall request; no offers are ever available. */
public class OfferWallRequester {

	private final RequestCallback callback;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public void request(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAdNotAvailable(AdFormat.OFFER_WALL);
			}
		});
	}
}
