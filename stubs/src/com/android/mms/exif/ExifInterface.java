/*
 * Stand-in replacement for the MMS app's ExifInterface (com.android.mms.exif): reads the
 * orientation tag from a stream through android.media.ExifInterface.
 */
package com.android.mms.exif;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

	/** The EXIF orientation tag number. */
	public static final int TAG_ORIENTATION = 0x0112;

	private android.media.ExifInterface exif;

	public ExifInterface() {
	}

	/** Reads the EXIF data of a JPEG stream; the stream is left open. */
	public void readExif(InputStream in) throws IOException {
		exif = new android.media.ExifInterface(in);
	}

	/** The tag's value, or null when the image has none (or nothing was read). */
	public Integer getTagIntValue(int tag) {
		if (exif == null || tag != TAG_ORIENTATION || exif.getAttribute(android.media.ExifInterface.TAG_ORIENTATION) == null) {
			return null;
		}
		return exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
	}

	/** Degrees to turn the image clockwise for an orientation value; 0 for unrotated or unknown. */
	public static int getRotationForOrientationValue(short orientation) {
		switch (orientation) {
		case android.media.ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case android.media.ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case android.media.ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
