/*
 * Plain enum naming offer wall types, including NONE, with no ids or keys.
 */
package com.belranix.android.connector.enums;

public enum OfferWallType {
	FLURRY, TRIALPAY, APPSPOT, SPONSORPAY, NONE
}
