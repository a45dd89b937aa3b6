/*
 * Common contract for gallery entries, each served either by URL or by a picture object.
 */
package unnamed;

import com.belranix.android.connector.Picture;

public interface GalleryItem {

    public String getUrl();

    public boolean isUrlBased();

    public Picture getPicture();

    public String getSection();
}
