/*
 * Contract for loading an image from a URL into an ImageView, optionally with a ProgressBar.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ImageViewLoader {
    void loadIntoWithProgress(ImageView view, String url, ProgressBar progressBar);

    void loadInto(ImageView view, String url);
}
