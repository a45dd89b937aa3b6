/* Stand-in for Google Play services (common): an API added to a GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Api {

	/** System property naming the account the API needs, or null when it needs none. */
	final String accountSetting;

	public Api(String accountSetting) {
		this.accountSetting = accountSetting;
	}
}
