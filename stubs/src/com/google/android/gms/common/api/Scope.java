/* Stand-in for Google Play services (common): an OAuth scope asked of a GoogleApiClient; the stand-in ignores it. */
package com.google.android.gms.common.api;

public final class Scope {
}
