/*
 * Stand-in for the Kwicr network-acceleration SDK (com.kwicr.sdk): told when acceleration starts or
 * stops.
 */
package com.kwicr.sdk;

/** Acceleration state changes. */
public interface KwicrStatusListener {

	void onAccelerationStateChanged(boolean activationByApi, boolean isAccelerating, int errorCode, String errorMessage);
}
