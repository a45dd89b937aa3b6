package unnamed;

import com.belranix.android.connector.Picture;

import java.util.List;

/**
 * Lets GalleryCounter read the backstage position and picture counts from the gallery it is
 * bound to.
 */
public interface GalleryCallback {
	int getBackstagePosition();
	boolean hasBackstageItem();
	int getPictureCount();
	void setPictures(List<Picture> pics);
	void onPicturesLoaded(boolean wasViewRequest, int restorePosition);
	void setBackstagePosition(int position);
}
