/*
 * Holds one process-wide ImageViewLoaderProvider in a static field; getLoaderProvider returns null
 * until setLoaderProvider has been called.
 */
package unnamed;

public class ImageViewLoaderRegistry {
    private static ImageViewLoaderProvider loaderProvider;

    public static ImageViewLoaderProvider getLoaderProvider(){return loaderProvider;}

    public static void setLoaderProvider(ImageViewLoaderProvider loaderProvider) {
         ImageViewLoaderRegistry.loaderProvider = loaderProvider;
    }
}
