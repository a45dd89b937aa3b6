/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): a renderer that draws one kind of native ad.
 */
package com.mopub.nativeads;

/** Draws one kind of native ad into a view. */
public interface MoPubAdRenderer {
}
