package unnamed;

/**
 * The header part of a screen, added with the screen's other extensions. Nothing reads from it;
 * it only takes the activity callbacks.
 */
public class HeaderComponent extends LifecycleFeature {
}
