/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): the SDK's internal
 * control. The stand-in SDK runs nothing, so there is nothing to turn off.
 */
package com.velsarex.VelsaRexSDK;

/** Internal SDK control. */
class VelsaRexSDKPvt {

	/** Turns the SDK off after a failure; nothing runs here. */
	static void disableSDK() {
	}
}
