/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): why a banner or interstitial did not load.
 */
package com.mopub.mobileads;

/** Why an ad did not load. */
public enum MoPubErrorCode {
	/** The ad network had no ad to give. */
	NETWORK_NO_FILL,
	/** The ad network's adapter was set up wrongly. */
	ADAPTER_CONFIGURATION_ERROR
}
