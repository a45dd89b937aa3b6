/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): why a native ad did not load.
 */
package com.mopub.nativeads;

/** Why a native ad did not load. */
public enum NativeErrorCode {
	/** The ad network had no ad to give. */
	NETWORK_NO_FILL,
	NETWORK_INVALID_REQUEST,
	CONNECTION_ERROR,
	SERVER_ERROR_RESPONSE_CODE,
	NATIVE_ADAPTER_CONFIGURATION_ERROR,
	UNSPECIFIED
}
