/*
 * Represents a comment on one of the current user's pictures; with no feature plan it is always
 * unlocked, so texts name the commenter. A tap opens PictureGallery in comments mode on that
 * single picture, titled with the owner's first name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.PictureGallery;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CommentOnPictureNotification extends FeatureGatedNotification implements
		ActionableNotification {

	public CommentOnPictureNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public CommentOnPictureNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.CommentOnPicture;
	}

	@Override
	public void performAction(Context context) {
		// Without an event there is no picture id or URL, so the tap does nothing.
		if (getEvent() == null) {
			return;
		}

		Picture picture = new Picture();
		picture.setUrl(getEvent().getPictureUrl());
		picture.setPictureId(getEvent().getId());
		// The owner id comes from the current user, not from the event, and matches the
		// PICTURE_OWNER_USER_ID extra set below.
		picture.setUserId(UserService.getCurrentUser().getId());

		Intent i = new Intent(context, PictureGallery.class);
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		pictures.add(picture);
		i.putExtra("pictures", pictures);
		i.putExtra("PICTURE_GALLERY_MODE", PictureGallery.PictureGalleryMode.COMMENTS);

		User currentUser = UserService.getCurrentUser();
		i.putExtra("PICTURE_OWNER_USER_ID", currentUser.getId());
		i.putExtra("title", context.getString(R.string.someones_picture, currentUser.getFirstName()));

		context.startActivity(i);

	}

	@Override
	public FeaturePlan getFeaturePlan() {
		// A null plan makes isFeatureUnlocked true for every user.
		return null;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

}
