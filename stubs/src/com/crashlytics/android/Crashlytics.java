/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android): every call succeeds
 * and reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** Crash reporting; sends nothing. */
public class Crashlytics extends Kit {

	private static Crashlytics instance;

	public static class Builder {

		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			instance = new Crashlytics();
			return instance;
		}
	}

	/** The kit last built, or null before one is built. */
	public static Crashlytics getInstance() {
		return instance;
	}

	public static void log(String message) {
	}

	public static void logException(Throwable throwable) {
	}

	public static void setString(String key, String value) {
	}
}
