/*
 * Supplies the ImageViewLoader that callers should use.
 */
package unnamed;

public interface ImageViewLoaderProvider {
    ImageViewLoader getLoader();
}
