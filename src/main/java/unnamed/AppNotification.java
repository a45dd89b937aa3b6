/*
 * Defines what every notification type supplies: its type and icon, lock status, sender-formatted
 * texts, parsed fields and the action run on tap. NotificationFactory returns this type, and
 * BaseNotification provides the shared parsing and defaults.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.User;
import com.belranix.android.connector.notifications.base.NotificationInfoStatus;
import com.belranix.android.connector.notifications.base.NotificationType;

import java.util.ArrayList;

public interface AppNotification {

	public NotificationType getType();
	
	public void performAction(Context context);
	
	/**
	 * Implementations either forward to performAction and drop openedFrom, or put it into the
	 * launched intent as the opened_from extra.
	 */
	public void performActionFrom(Context context, String openedFrom);
	
	public int getIconResId();
	
	public NotificationInfoStatus getInfoStatus();

	public String getListName();

	public String getTitle();

	public String getDescription();
	
	public String getInAppMessage();

	FeedItem getEvent();

	long getNotificationId();
	
	long getDateTime();

	double getDistance();

	ArrayList<String> getImagePreviewUrls();

	User getFromUser();
	
	long getOldId();

}
