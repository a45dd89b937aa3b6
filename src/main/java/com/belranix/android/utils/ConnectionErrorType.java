package com.belranix.android.utils;

/**
 * State of the server connection that SoapRequester broadcasts (extra ERROR_TYPE) to BaseActivity.
 */
public enum ConnectionErrorType {
	NO_ERROR, CONNECTION_LOST, SERVER_DOWN
}
