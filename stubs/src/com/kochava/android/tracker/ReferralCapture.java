/*
 * Stand-in for the Kochava attribution SDK (com.kochava.android.tracker): takes the install-referrer
 * broadcast; it keeps and sends nothing.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.content.Intent;

/** Takes the install referrer. */
public class ReferralCapture {

	public void onReceive(Context context, Intent intent) {
	}
}
