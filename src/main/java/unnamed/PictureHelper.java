package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The pictures side of the edit-profile screen. The pictures themselves are edited on
 * EditProfilePictures (request 9723); when it returns, the profile is marked for reloading so the
 * profile screens show the current pictures.
 */
public class PictureHelper {

	public PictureHelper(Activity activity) {
	}

	/**
	 * The edit-profile screen shows no pictures of its own, so there is nothing to redraw.
	 */
	public void refresh() {
	}

	public void onUserLoaded() {
		refresh();
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9723) {
			ProfileFeatureImpl.needsReload = true;
		}
	}
}
