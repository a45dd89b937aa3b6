/*
 * Stand-in for the Quantcast measurement SDK (com.quantcast.measurement.service): starting it
 * succeeds and measures nothing.
 */
package com.quantcast.measurement.service;

import android.content.Context;

/** Quantcast audience measurement; sends nothing. */
public class QuantcastClient {

	public static void startQuantcast(Context context, String apiKey, String userIdentifier, String[] labels) {
	}
}
