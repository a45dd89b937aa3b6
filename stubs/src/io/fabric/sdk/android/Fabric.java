/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android): starting Fabric succeeds, tells the app's
 * InitializationCallback so, and starts no service.
 */
package io.fabric.sdk.android;

import android.content.Context;

/** Fabric setup; its kits do nothing. */
public class Fabric {

	private static boolean initialized;

	private final InitializationCallback<Fabric> initializationCallback;

	private Fabric(InitializationCallback<Fabric> initializationCallback) {
		this.initializationCallback = initializationCallback;
	}

	public static class Builder {

		private InitializationCallback<Fabric> initializationCallback;

		public Builder(Context context) {
		}

		public Builder debuggable(boolean debuggable) {
			return this;
		}

		public Builder initializationCallback(InitializationCallback<Fabric> callback) {
			initializationCallback = callback;
			return this;
		}

		public Builder kits(Kit... kits) {
			return this;
		}

		public Fabric build() {
			return new Fabric(initializationCallback);
		}
	}

	/** Marks Fabric started and reports success to the callback given to the builder, if any. */
	public static void with(Fabric fabric) {
		initialized = true;
		if (fabric.initializationCallback != null) {
			fabric.initializationCallback.success(fabric);
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
