/*
 * Stand-in for the Fyber offer-wall SDK (com.fyber): starting the SDK succeeds and does nothing;
 * OfferWallRequester answers that no offers are available.
 */
package com.fyber;

import android.app.Activity;

/** Fyber SDK setup. */
public class Fyber {

	public static Fyber with(String appId, Activity activity) {
		return new Fyber();
	}

	public Fyber withUserId(String userId) {
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		return this;
	}

	public void start() {
	}
}
