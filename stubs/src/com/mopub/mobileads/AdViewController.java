/*
 * Stand-in for the MoPub ads SDK (com.mopub.mobileads): the refresh control of a banner view. The
 * stand-in MoPubView asks no ad server and has none (its mAdViewController stays null).
 */
package com.mopub.mobileads;

import com.mopub.common.AdReport;

/** Loads and refreshes the ads of one banner view. */
public abstract class AdViewController {

	public abstract void setAutorefreshEnabled(boolean enabled);

	public abstract long getRefreshTimeMilliseconds();

	/** Loads the next ad after the given delay in milliseconds. */
	public abstract void resumeAds(long delayMillis);

	public abstract AdReport getAdReport();
}
