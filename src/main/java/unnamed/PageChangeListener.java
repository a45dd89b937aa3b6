package unnamed;

/**
 * Told the item index each time PhotoGallery changes page.
 */
public interface PageChangeListener {

	void onPageChanged(int index);
}
