/*
 * Holds what an upload attempt logs: the atom, the bitmap size or state, the version, any error,
 * and a start time taken at construction.
 */
package unnamed;

import android.graphics.Bitmap;

import com.belranix.android.connector.pictureupload.PictureUploadAtom;

public class UploadRecord {

	public PictureUploadAtom atom;
	public String path;
	/**
	 * Stays -1 until recordBitmap sees a live bitmap.
	 */
	public int width = -1;
	public int height = -1;
	public int version = 1;
	public String bitmapState;
	public String error;
	public long startTime = System.currentTimeMillis();

	public UploadRecord(PictureUploadAtom atom) {
		this.atom = atom;
	}

	public void recordBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			bitmapState = "null";
		} else if (bitmap.isRecycled()) {
			bitmapState = "recycled";
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			bitmapState = null;
		}
	}

	public String getVersionSuffix() {
		// Version 1 gives "" and version 2 gives ".v2".
		return version > 1 ? ".v" + version : "";
	}

}
