package com.belranix.android.connector.jsoncalls;

/**
 * The server answered 403: the session is unknown or expired, so the caller logs in again and retries.
 */
public class BelranixUserNotLoggedInException extends Exception {

	private static final long serialVersionUID = 1L;
}
