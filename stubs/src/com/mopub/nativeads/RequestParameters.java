/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): the targeting sent with a native ad request.
 * No request is sent, so it holds nothing.
 */
package com.mopub.nativeads;

/** Targeting for one native ad request. */
public class RequestParameters {
}
