package unnamed;

/**
 * The screen that an ad controller tells when its ad slides in or out.
 */
public interface AdControllerListener extends PagerNativeAdController.Listener {
}
