package unnamed;

/**
 * Told by a gallery's BackstageSection when the backstage has been unlocked, and when unlocking it
 * needs a premium upgrade.
 */
public interface GalleryListener {

	void onBackstageUnlocked();

	void onPremiumUnlockRequested();
}
