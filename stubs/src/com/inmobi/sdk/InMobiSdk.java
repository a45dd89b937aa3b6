/*
 * Stand-in for the InMobi ads SDK (com.inmobi.sdk): the targeting calls succeed and do nothing.
 */
package com.inmobi.sdk;

import android.location.Location;

/** InMobi user targeting; keeps nothing. */
public class InMobiSdk {

	public enum Gender {
		MALE,
		FEMALE
	}

	public static void setAge(int age) {
	}

	public static void setGender(Gender gender) {
	}

	public static void setLocation(Location location) {
	}
}
