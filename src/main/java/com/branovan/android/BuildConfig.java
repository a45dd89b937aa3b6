package com.branovan.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
