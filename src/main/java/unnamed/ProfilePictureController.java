/*
 * Runs the profile picture flow for an activity. openPictureChooser launches the picture screen
 * with request code 9723, and the activity hands its results to handleActivityResult. A successful
 * result takes the bitmap from ImageCache, saves a copy to a temporary file and reports it through
 * onPictureReady. It then starts a ProfilePictureUploadTask with the same callback. Request code
 * 5951 only passes on whether the default picture changed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;

public class ProfilePictureController {

	public interface PictureCallback extends ProfilePictureUploadTask.UploadCallback {
		public void onPictureReady(Picture newPicture, UploadType type,
                                   Bitmap picture, Rect crop, String filePath);
		void onDefaultPictureChanged();

	}
	
	private BaseActivity activity;
	private PictureCallback callback;
	
	public ProfilePictureController(BaseActivity activity, PictureCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	public void openPictureChooser(boolean photoType) {
		Intent intent = ProfilePicture.createLaunchIntent(activity);
		// True selects the BACKSTAGE upload type and false selects PROFILE. The upload itself is
		// started from addPicture once the result comes back.
		intent.putExtra("UPLOAD_PICTURE_TYPE", photoType ? UploadType.BACKSTAGE : UploadType.PROFILE);
		intent.putExtra("SHOULD_NOT_UPLOAD_PICTURE", true);
		activity.launchActivityForResult(intent, 9723);
	}

	/**
	 * Returns true for either handled request code whatever the result code, so the caller can
	 * tell that the result was consumed.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

		boolean pictureTaken = false;
        DebugLog.logDebug("skoutimagetaking",
				"EditProfilePictires.onActivityResult");
		if (requestCode == 9723) {

			DebugLog.logDebug("skoutimagetaking",
                    "EditProfilePictires.onActivityResult PICTURE_REQUEST_CODE");
			if (resultCode == Activity.RESULT_OK) {

				DebugLog.logDebug("skoutimagetaking",
                        "EditProfilePictires.onActivityResult PICTURE_REQUEST_CODE RESULT_OK");
                Bitmap picture = ImageCache.getCurrentUploadImage();
				
				// A recycled bitmap cannot be copied, so it is skipped. The copy is mutable and
				// keeps the source config, falling back to ARGB_8888 when getConfig returns null.
				if (picture != null && ! picture.isRecycled()) {
					DebugLog.logDebug("skoutimagetaking",
                            "EditProfilePictires.onActivityResult PICTURE_REQUEST_CODE RESULT_OK IF");
					this.addPicture(picture.copy(picture.getConfig() != null ? picture.getConfig() : Bitmap.Config.ARGB_8888, true),
                            (UploadType) data.getSerializableExtra("UploadPictureType"), (Rect) data.getParcelableExtra("rectResult"));
				}
			} else {
				DebugLog.logDebug("skoutimagetaking",
                        "EditProfilePictires.onActivityResult PICTURE_REQUEST_CODE RESULT_OK TODO");
			}
			
			pictureTaken = true;
		}
		else if (requestCode == 5951) {

			DebugLog.logDebug("skoutimagetaking",
                    "EditProfilePictires.onActivityResult PICTURE_GALLERY_CODE");
			if (data != null && data.getBooleanExtra("isDefaultPictureChanged", false)) {
                callback.onDefaultPictureChanged();
			}
			pictureTaken = true;
		}
		return pictureTaken;
	}
	
	private void addPicture(Bitmap picture, UploadType type, Rect crop) {
		if (picture == null) {

			DebugLog.logDebug("skoutimagetaking",
                    "EditProfilePictires.addPicture BITMAP is NULL");
			
			return;
		}
		
		Picture newPicture = new Picture();
		// The new picture gets id -1 and the current user's id; its URL becomes the temporary
		// file's URI string.
		newPicture.setPictureId(-1L);
		newPicture.setUserId(UserService.getCurrentUser().getId());
		
		Uri tempUri = ImageUtils.saveNewBitmap(picture);
		if (tempUri == null) {

			DebugLog.logDebug("skoutimagetaking",
                    "EditProfilePictires.addPicture TEMPURI is NULL");
			
			return;
		}
		
		String filePath = tempUri.toString();
		newPicture.setUrl(filePath);

        // The callback hears about the local picture before the upload starts, and a failed save
        // above returns before either happens.
        callback.onPictureReady(newPicture, type, picture, crop, filePath);

		ProfilePictureUploadTask uploadTask = new ProfilePictureUploadTask(activity, newPicture, tempUri, crop, type);
		uploadTask.setCallback(callback);
		uploadTask.execute();
	}
}
