/*
 * Stand-in for the Airpush ads SDK (package com.velnozo.ahfide209110.belranix): the kind of a cached
 * ad. Nothing is cached here, so it has no values.
 */
package com.velnozo.ahfide209110.belranix;

/** The kind of a cached ad. */
public enum AdType {
}
