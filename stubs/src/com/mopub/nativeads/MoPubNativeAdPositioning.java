/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): where native ads go in a list. The stand-in
 * MoPubAdAdapter inserts no ads, so the positions are not kept.
 */
package com.mopub.nativeads;

/** Ad positions in a list. */
public class MoPubNativeAdPositioning {

	/** Positions given by the app. */
	public static class MoPubClientPositioning {

		public void addFixedPosition(int position) {
		}

		public void enableRepeatingPositions(int interval) {
		}
	}
}
