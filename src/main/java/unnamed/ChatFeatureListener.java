package unnamed;

/**
 * Marks the chat screen's feature (ChatFeature); it declares no callbacks of its own.
 */
public interface ChatFeatureListener {
}
