package com.belranix.android.connector.enums;

/**
 * The two picture lists of a profile; getType() is the value sent as source_type/destination_type
 * when pictures are reordered.
 */
public enum PictureType {
	PROFILE(1), BACKSTAGE(2);

	private final int type;

	PictureType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
