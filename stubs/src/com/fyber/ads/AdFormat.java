/*
 * Stand-in for the Fyber offer-wall SDK (com.fyber.ads): the kind of ad a request was for.
 */
package com.fyber.ads;

/** Kind of ad. */
public enum AdFormat {
	OFFER_WALL
}
