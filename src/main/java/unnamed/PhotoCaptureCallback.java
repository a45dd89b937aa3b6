package unnamed;

import android.graphics.Bitmap;

/**
 * Receives captured photos, or a request to pick an image instead when capture fails.
 */
public interface PhotoCaptureCallback {
    void onPhotoTaken(Bitmap bitmap);

    void onPickImageRequested();
}
