/*
 * Gallery entry for a picture given by a file path string, carrying a settable section name and no
 * picture object.
 */
package unnamed;

import com.belranix.android.connector.Picture;

public class LocalPicture implements GalleryItem {

    private String url;
    private String section;

    public LocalPicture(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlBased() {
        return true;
    }

    @Override
    public Picture getPicture() {
        // Callers check isUrlBased and read getUrl instead of this null.
        return null;
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public String toString() {
        return getSection() + " " + super.toString();
    }
}
