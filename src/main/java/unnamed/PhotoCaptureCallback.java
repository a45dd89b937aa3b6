package unnamed;

import android.graphics.Bitmap;

/**
 * Receives captured photos, or a pause request when capture fails.
 */
public interface PhotoCaptureCallback {
    void onPhotoTaken(Bitmap bitmap);

    void onPauseClicked();
}
