package unnamed;

/**
 * The action bar part of a screen, added with the screen's other extensions. Nothing reads from
 * it; it only takes the activity callbacks.
 */
public class ToolbarFeature extends LifecycleFeature {
}
