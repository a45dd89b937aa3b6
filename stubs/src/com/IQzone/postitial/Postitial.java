/*
 * Stand-in for the IQzone Postitial ads SDK (com.IQzone.postitial): starting it succeeds and does
 * nothing, so no ad is ever shown.
 */
package com.IQzone.postitial;

import android.content.Context;

/** IQzone Postitial setup. */
public class Postitial {

	public static void initialize(Context context) {
	}
}
