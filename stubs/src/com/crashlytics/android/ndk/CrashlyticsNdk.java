/*
 * Stand-in for the Crashlytics NDK crash-reporting kit (com.crashlytics.android.ndk): reports
 * nothing and loads no native library.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/** Native crash reporting; sends nothing. */
public class CrashlyticsNdk extends Kit {
}
