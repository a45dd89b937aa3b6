/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android): the result of starting Fabric.
 */
package io.fabric.sdk.android;

/** Told once whether starting succeeded. */
public interface InitializationCallback<T> {

	void success(T t);

	void failure(Exception e);
}
