/*
 * Represents a picture uploaded by a friend or favourite; with no feature plan it is always
 * unlocked. A tap opens that one picture in PictureGallery, or shows a toast when the URL marks it
 * as deleted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belranix.android.activities.PictureGallery;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FriendPicUploadNotification extends FeatureGatedNotification implements ActionableNotification {
	
	public FriendPicUploadNotification(SoapObject soapObject) {
		super(soapObject);
	}
	
	public FriendPicUploadNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		FeedItem event = getEvent();
		// No event means no picture to show, so the tap is ignored.
		if (event != null) {
        	long pictureId = event.getId();
        	long userId = event.getUserId();
        	String pictureUrl = event.getPictureUrl();

        	// Any URL containing default is treated as a removed picture, so the recently deleted
        	// message is shown instead of the gallery.
        	if (pictureUrl != null && pictureUrl.contains("default")) {
        		Toast.makeText(context, context.getString(R.string.pic_recently_deleted), Toast.LENGTH_LONG).show();
        	} else {
        		// show the picture
            	ArrayList<Picture> pal = new ArrayList<Picture> ();
            	Picture p = new Picture();
            	p.setPictureId(pictureId);
            	p.setUrl(pictureUrl);
            	// The owner is the uploader from the event, unlike the comment type, which uses
            	// the current user.
            	p.setUserId(userId);
            	pal.add(p);
            	Intent i = new Intent(context, PictureGallery.class);
            	Bundle b = new Bundle();
            	// Only the pictures list is passed; no gallery mode extra is set.
            	b.putParcelableArrayList("pictures", pal);
            	i.putExtras(b);
            	
            	context.startActivity(i);
        	}
        }
	}

	@Override
	public NotificationType getType() {
		return NotificationType.FriendOrFavUploadedPic;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

	@Override
	public FeaturePlan getFeaturePlan() {
		return null;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.notification_type_icon_friend;
	}

}
