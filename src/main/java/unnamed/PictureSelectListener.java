package unnamed;

/**
 * Receives the URL of a picture tapped in the buzz feed.
 */
public interface PictureSelectListener {

	void onPictureSelected(String url);
}
