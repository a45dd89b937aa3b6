package unnamed;

import android.graphics.Bitmap;

/**
 * The picture picked for upload. It is held as ImageCache's current upload image, which the crop
 * screen shows and an atom from PictureUploadAtom.create uploads.
 */
public class PictureSelection {

	private static final PictureSelection instance = new PictureSelection();

	public static PictureSelection getInstance() {
		return instance;
	}

	public void clear() {
		ImageCache.setCurrentUploadImage(null);
	}

	public static void setPicture(Bitmap picture) {
		ImageCache.setCurrentUploadImage(picture);
	}
}
