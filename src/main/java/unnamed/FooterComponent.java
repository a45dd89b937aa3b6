package unnamed;

/**
 * The footer part of a screen, added with the screen's other extensions. Nothing reads from it;
 * it only takes the activity callbacks.
 */
public class FooterComponent extends LifecycleFeature {
}
