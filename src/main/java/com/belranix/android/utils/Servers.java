/*
 * Named server environments, listed in a fixed order.
 */
package com.belranix.android.utils;

public enum Servers {
	PRODUCTION, QA, IOSQA, DEV1, DEV2,DEV3,DEV4, TESTDROID, DEV5, QA1, QA2, QA3, QA4, QA5, QA6, QA7, QA8, DEV6
}
