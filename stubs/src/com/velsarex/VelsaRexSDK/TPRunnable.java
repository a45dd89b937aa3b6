/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): the work of an SDK
 * thread (TPThread, in the app's tree). The stand-in SDK starts no thread.
 */
package com.velsarex.VelsaRexSDK;

/** Work that TPThread repeats while it is alive. */
public interface TPRunnable extends Runnable {

	boolean isAlive();
}
