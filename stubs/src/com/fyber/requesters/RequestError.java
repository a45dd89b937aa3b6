/*
 * Stand-in for the Fyber offer-wall SDK (com.fyber.requesters): why an offer-wall request failed.
 * No request is sent, so none fails.
 */
package com.fyber.requesters;

/** Why a request failed. */
public class RequestError {
}
