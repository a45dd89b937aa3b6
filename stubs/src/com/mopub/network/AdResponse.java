/*
 * Stand-in for the MoPub ads SDK (com.mopub.network): the ad server's reply. No request is ever
 * sent, so there is never a reply.
 */
package com.mopub.network;

/** The ad server's reply to one ad request. */
public class AdResponse {
}
