/* Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed. */
package com.facebook;

public final class FacebookRequestError {

	private final int errorCode;
	private final String errorType;
	private final String errorMessage;
	private final Category category;

	FacebookRequestError(int errorCode, String errorType, String errorMessage, Category category) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
		this.category = category;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Only two categories exist in this stub, whereas the Facebook SDK's Category also has OTHER.
	 */
	public enum Category {
		LOGIN_RECOVERABLE, TRANSIENT
	}
}
