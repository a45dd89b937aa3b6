/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): draws video native ads into the views a
 * MediaViewBinder names. No native ad is ever loaded, so it draws nothing.
 */
package com.mopub.nativeads;

/** Renderer for video native ads. */
public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

	public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
	}
}
