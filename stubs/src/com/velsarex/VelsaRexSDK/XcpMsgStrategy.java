/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): how requests to
 * matching URLs are handled (grouped by TPStrategyGroup, in the app's tree). The stand-in SDK
 * handles no request, so a strategy holds only its URL test.
 */
package com.velsarex.VelsaRexSDK;

/** Request-handling strategy. */
class XcpMsgStrategy {

	/** Tests whether a strategy applies to a URL. */
	interface TPLang {

		boolean run(String url);
	}

	/** The strategy's URL test, or null for none. */
	TPLang tplang;

	/** A copy of the other strategy. */
	XcpMsgStrategy(XcpMsgStrategy other) {
		tplang = other.tplang;
	}

	/** Adds the other strategy's settings to this one; a strategy has none here. */
	void mergeWith(XcpMsgStrategy other) {
	}
}
