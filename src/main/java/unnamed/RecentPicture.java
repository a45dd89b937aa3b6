/*
 * Gallery entry wrapping a remote picture object, with one static section name shared by all
 * instances. Equality is by picture identity or picture id, so GalleryState can skip duplicates
 * when merging.
 */
package unnamed;

import com.belranix.android.connector.Picture;

public class RecentPicture implements GalleryItem {

    /**
     * Changing it affects every existing instance, so all recent pictures fall in one section.
     */
    private static String section = "";

    public static void setSection(String section) {
        RecentPicture.section = section;
    }

    private Picture picture;

    public RecentPicture(Picture picture) {
        this.picture = picture;
    }

    @Override
    public String getUrl() {
        // picture must be non-null here.
        return picture.getUrl();
    }

    @Override
    public boolean isUrlBased() {
        return false;
    }

    @Override
    public Picture getPicture() {
        return picture;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = (obj != null && obj instanceof RecentPicture);
        if (ret) {
            RecentPicture otherPic = ((RecentPicture) obj);
            // Equal when both wrap the same object, including both null, or when the picture ids
            // match.
            ret = (picture == otherPic.getPicture()
                    ||
                    (picture != null && picture.getPictureId() == otherPic.getPicture().getPictureId()));
        }

        return ret;
    }

    @Override
    public String toString() {
        return getSection() + " " + super.toString();
    }


}
