/*
 * Stand-in for Google Play services' GoogleAuthUtil: no account is signed in unless system property
 * stub.google.account names one; its token is stub.google.token (else the account name).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		String account = System.getProperty("stub.google.account");
		if (account == null || !account.equals(accountName)) {
			throw new GoogleAuthException("Google account " + accountName + " is not signed in");
		}
		return System.getProperty("stub.google.token", account);
	}

	public static void invalidateToken(Context context, String token) {
	}
}
