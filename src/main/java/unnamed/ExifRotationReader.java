/*
 * Returns an image's rotation in degrees from its EXIF data. Content URIs are read as a stream
 * with the bundled EXIF parser, and other URIs by file path through AndroidExifReader when its
 * static check succeeded. Any other case, or a read failure, gives 0.
 */
package unnamed;

import android.net.Uri;

import com.android.mms.exif.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExifRotationReader {
	
	private static boolean androidExifAvailable;
	static {
		// Calling ensureLoaded runs AndroidExifReader's static initializer; if that throws, the
		// Throwable lands here and path-based reading is turned off.
		try {
			AndroidExifReader.ensureLoaded();
			androidExifAvailable = true;
		} catch(Throwable t) {
			DebugLog.logVerbose("app","exif not available");
			androidExifAvailable = false;
		}
	}

	public static int getRotation(Uri tempFileUri) {
		ExifInterface exif = null;
		int degrees = 0;
		
		if( "content".equals(tempFileUri.getScheme()) ) {
			try {
				exif = new ExifInterface();
				InputStream in = AppController.getApp().getContentResolver().openInputStream(tempFileUri);
				// The stream is closed even when parsing fails; I/O errors are printed and the
				// result stays 0.
				try {
					exif.readExif( in );
				} finally {
					if( in != null ) {
						in.close();
					}
				}
				Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
				
				
				if( orientation !=null ) {
					degrees = ExifInterface.getRotationForOrientationValue( (short) ((int) orientation ) );
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if( androidExifAvailable ) {
			degrees = new AndroidExifReader().readRotation(tempFileUri);
		}
		
		return degrees;
	}

}
