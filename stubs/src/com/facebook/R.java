/*
 * Stand-in for the Facebook SDK's resource class: the two ids the app's layouts reuse. A library's
 * R ids are the app's merged ids, so these are the app's (appcompat's) icon and text.
 */
package com.facebook;

public final class R {

	public static final class id {

		public static final int icon = com.branovan.android.R.id.icon;
		public static final int text = com.branovan.android.R.id.text;
	}
}
