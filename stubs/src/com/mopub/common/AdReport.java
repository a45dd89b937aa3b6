/*
 * Stand-in for the MoPub ads SDK (com.mopub.common): the report on the ad last shown. No ad is ever
 * shown, so no report is ever made.
 */
package com.mopub.common;

/** What the SDK knew about the ad it showed. */
public class AdReport {
}
