/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): a loaded native ad in the SDK's older API.
 * None is ever loaded.
 */
package com.mopub.nativeads;

/** A loaded native ad (older API). */
public class NativeResponse {
}
