package unnamed;

/**
 * Interface for managing activities that host an adapter.
 */
public interface GalleryAdapterHost {
    /**
     * May return null; PictureLoadTask checks before notifying.
     */
    PictureGalleryAdapter getGalleryAdapter();
}
