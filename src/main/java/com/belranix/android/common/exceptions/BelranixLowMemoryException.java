package com.belranix.android.common.exceptions;

/**
 * A picture could not be decoded or scaled for lack of memory.
 */
public class BelranixLowMemoryException extends Exception {

	private static final long serialVersionUID = 1L;
}
