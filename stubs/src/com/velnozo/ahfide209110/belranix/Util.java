/*
 * Stand-in for the Airpush ads SDK (package com.velnozo.ahfide209110.belranix): its settings helper.
 * The mediation platform's name is not used, since no ad is requested.
 */
package com.velnozo.ahfide209110.belranix;

/** SDK settings. */
public class Util {

	public static void setMediationPlatform(String platform) {
	}
}
