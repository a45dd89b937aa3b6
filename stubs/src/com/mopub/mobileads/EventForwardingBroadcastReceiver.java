/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): passes the events of a shown interstitial
 * to its adapter's listener. The stand-in MraidActivity shows nothing, so there is nothing to pass.
 */
package com.mopub.mobileads;

import android.content.Context;

/** Forwards the events of the interstitial shown under one broadcast id. */
public class EventForwardingBroadcastReceiver {

	public EventForwardingBroadcastReceiver(CustomEventInterstitial.CustomEventInterstitialListener listener,
			long broadcastIdentifier) {
	}

	public void register(EventForwardingBroadcastReceiver receiver, Context context) {
	}

	public void unregister(EventForwardingBroadcastReceiver receiver) {
	}
}
