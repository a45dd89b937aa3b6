/*
 * Reads the rotation angle stored in a local image file's EXIF orientation tag through the
 * platform ExifInterface. ensureLoaded lets other classes force this class's initialization and so
 * find out whether that platform class can be loaded.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

@SuppressLint("NewApi")
public class AndroidExifReader {
	
	static {
		try {
			Class.forName("android.media.ExifInterface");
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void ensureLoaded() {}

	/**
	 * Returns 90, 180 or 270 for the matching rotate orientations and 0 for any other value; a
	 * missing tag makes parseInt throw, which is caught and also gives 0.
	 */
	public int readRotation(Uri tempFileUri) {
		int degrees = 0;
		ExifInterface ei;
		try {
			ei = new ExifInterface(tempFileUri.getPath());
			int orientation = Integer.parseInt( ei.getAttribute(ExifInterface.TAG_ORIENTATION) );
			Log.v("ZOO","exif orientation: " + orientation);
			
			if( orientation==ExifInterface.ORIENTATION_ROTATE_90 ) {
				degrees = 90;
			} else if( orientation==ExifInterface.ORIENTATION_ROTATE_270 ) {
				degrees = 270;
			} else if( orientation==ExifInterface.ORIENTATION_ROTATE_180 ) {
				degrees = 180;
			}

		} catch (Exception e) {
			Log.v("ZOO","exception for exif interface: " + e.getMessage(), e );
		}
		
		return degrees;
	}
}
