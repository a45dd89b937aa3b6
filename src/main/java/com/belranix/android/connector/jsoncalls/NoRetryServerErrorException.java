package com.belranix.android.connector.jsoncalls;

/**
 * A server error that retrying won't mend (a 4xx other than 403, or an unusable reply): the call
 * stops and returns null.
 */
public class NoRetryServerErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoRetryServerErrorException() {
	}

	public NoRetryServerErrorException(String message) {
		super(message);
	}

	public NoRetryServerErrorException(Throwable cause) {
		super(cause);
	}
}
