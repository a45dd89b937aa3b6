/*
 * Stand-in for the MoPub ads SDK (com.mopub.common): the marker for members widened for tests.
 */
package com.mopub.common;

/** Marks a member that is wider than it needs to be, so that tests can reach it. */
public @interface VisibleForTesting {
}
