/* Stand-in for Google Play services (common): the outcome of a GoogleApiClient connection. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	/** The client needs an account that no setting gives. */
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** There is no account picker here: a failed connection has nothing to resolve. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("No Google account to sign in with (error " + errorCode + ")");
	}
}
