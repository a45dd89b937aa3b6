/* Stand-in for Google Play services (common): the result of a Play services call. */
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
