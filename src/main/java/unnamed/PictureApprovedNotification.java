/*
 * Represents approval of an uploaded picture; as a plain BaseNotification it reports Free status.
 * A tap opens that picture alone in PictureGallery with the isFromNotifications flag set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belranix.android.activities.PictureGallery;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PictureApprovedNotification extends BaseNotification implements
		ActionableNotification {

	public PictureApprovedNotification(SoapObject soapObject) {
		super(soapObject);
	}

	public PictureApprovedNotification(JSONObject obj) {
		super(obj);
	}

	@Override
	public void performAction(Context context) {
		FeedItem event = getEvent();
		// No event means no picture, so nothing opens.
		if (event != null) {
			long pictureId = event.getId();
			long userId = event.getUserId();
			// Unlike the friend upload type, URLs containing default are not checked, so the
			// gallery opens whatever the event holds.
			String pictureUrl = event.getPictureUrl();

			ArrayList<Picture> pal = new ArrayList<Picture>();
			Picture p = new Picture();
			p.setPictureId(pictureId);
			p.setUrl(pictureUrl);
			p.setUserId(userId);
			pal.add(p);

			Intent i = new Intent(context, PictureGallery.class);
			Bundle b = new Bundle();
			b.putParcelableArrayList("pictures", pal);
			// Set only here among the gallery launches in these types; PictureGallery reads it
			// from the extras.
			b.putBoolean("isFromNotifications", true);
			i.putExtras(b);

			context.startActivity(i);
		}
	}

	@Override
	public NotificationType getType() {
		return NotificationType.PictureApproved;
	}

	@Override
	public boolean isDismissable() {
		return true;
	}

	@Override
	public int getIconResId() {
		return R.drawable.notification_type_icon_checkmark;
	}

}
