/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android): one service run by Fabric, such as crash
 * reporting.
 */
package io.fabric.sdk.android;

/** A service that Fabric starts. */
public abstract class Kit {
}
