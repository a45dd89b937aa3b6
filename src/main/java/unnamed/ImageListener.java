/*
 * Callback that takes over drawing a loaded image from ImageLoader.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageListener {

	void setImage(ImageRequest wrapper, Bitmap image, boolean animate, boolean fromCache);
}
