/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.core): its settings;
 * nothing is reported either way.
 */
package com.crashlytics.android.core;

/** Crashlytics core settings. */
public class CrashlyticsCore {

	public static class Builder {

		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
