/*
 * Parses a notification from either a SOAP object or a JSON object into shared fields, then moves
 * default avatar pictures to the end of the preview list. A missing input leaves each field at its
 * -1, empty or null default, and both constructors turn an absent or literal "null" description
 * into an empty string. Text getters go through formatTextFor, which subclasses override, so
 * placeholders are filled with the sender's name or "someone" at read time, not at parse time.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.connector.User;
import com.belranix.android.connector.notifications.base.NotificationInfoStatus;
import com.branovan.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public abstract class BaseNotification implements AppNotification {

	/**
	 * -1 here and in dateTime, messageType and oldId means the value was not found, as when the
	 * input object is null.
	 */
	protected long notificationId = -1;
	protected String inAppMessage = "";
	protected String title;
	protected String description;
	protected String headerText;
	protected long dateTime = -1;
	protected int messageType = -1;
	protected long oldId = -1;

	FeedItem event = null;
	protected User fromUser = null;
	/**
	 * Only gains distinct, non-blank URLs during construction; the getter hands out this same
	 * list.
	 */
	protected ArrayList<String> imagePreviewUrls = new ArrayList<String>();

	/**
	 * Instantiates a new notification bar message from soap.
	 */
	public BaseNotification(SoapObject soapObject) {
		if (soapObject != null) {
			this.notificationId = NetworkHelper.getSoapLongProperty(soapObject, "id", -1L);
			this.dateTime = NetworkHelper.getSoapLongProperty(soapObject, "dateTime", -1L);
			this.title = NetworkHelper.getSoapStringProperty(soapObject, "title");
			this.description = NetworkHelper.getSoapStringProperty(soapObject, "description");
			this.headerText = NetworkHelper.getSoapStringProperty(soapObject, "headerText");
			this.inAppMessage = NetworkHelper.getSoapStringProperty(soapObject, "inAppMessage");
			this.messageType = NetworkHelper.getSoapIntProperty(soapObject, "messageType", -1);
			this.oldId = NetworkHelper.getSoapLongProperty(soapObject, "oldId", -1L);

			// The event is built only when the property is itself a nested SoapObject; any other
			// value leaves event null.
			Object sObjectO = soapObject.getProperty("event");
			if (sObjectO != null && SoapObject.class.isInstance(sObjectO)) {
				SoapObject eventSoapObject = (SoapObject) sObjectO;
				this.event = new FeedItem(eventSoapObject);
			}

			Object sObjectU = soapObject.getProperty("fromUser");
			if (sObjectU != null && SoapObject.class.isInstance(sObjectU)) {
				SoapObject fromUserSoapObject = (SoapObject) sObjectU;
				this.fromUser = new User(fromUserSoapObject);
			}

			// handle imagePreviewURLs
			PropertyInfo pi = new PropertyInfo();
			for (int i = 0; i < soapObject.getPropertyCount(); i++) {
				// A failure on one property is printed and skipped, so the remaining URLs are
				// still collected.
				try {
					soapObject.getPropertyInfo(i, pi);
					if (pi.getName().equals("imagePreviewURLs") && soapObject.getProperty(i) != null) {
						String url = soapObject.getProperty(i).toString();
						// Skips empty values, the anyType{} text of an empty element, and
						// duplicates.
						if (!StringUtils.isNullOrEmpty(url) && !url.trim().equals("anyType{}") && !imagePreviewUrls.contains(url)) {
							imagePreviewUrls.add(url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNullOrEmpty(this.description) || this.description.equals("null")) {
				this.description = "";
			}

			moveDefaultPicturesLast();
		}
	}

	public BaseNotification(JSONObject obj) {
		if (obj != null) {
			// All scalar fields share one try, so the first missing key stops the rest: without
			// headertext, messageType and oldId stay -1 even when present.
			try {
				this.notificationId = obj.getLong("id");
				this.dateTime = obj.getLong("dt");
				this.title = obj.getString("title");
				this.description = obj.getString("description");
				if (StringUtils.isNullOrEmpty(this.description) || this.description.equals("null")) {
					this.description = "";
				}
				this.headerText = obj.getString("headertext");
				this.messageType = obj.getInt("type");
				this.oldId = obj.getLong("oldid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A JSON null leaves event unset; if getJSONObject still fails, FeedItem is built from
			// a null object.
			if (obj.has("event") && !obj.isNull("event")) {
				JSONObject evObj = null;
				try {
					evObj = obj.getJSONObject("event");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.event = new FeedItem(evObj);
			}
			if (obj.has("from_user") && !obj.isNull("from_user")) {
				JSONObject fuObj = null;
				try {
					fuObj = obj.getJSONObject("from_user");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fromUser = new User();
				fromUser.fillPartialProfile(fuObj, false);
			}
			// A missing or non-array key is printed and leaves json null, so no URLs are added.
			JSONArray json = null;
			try {
				json = obj.getJSONArray("imagepreviewurls");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null) {
				for (int i = 0; i < json.length(); i++) {
					try {
						String s = json.getString(i);
						if (!StringUtils.isNullOrEmpty(s) && !s.trim().equals("null") && !imagePreviewUrls.contains(s)) {
							imagePreviewUrls.add(s);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Needed besides the check inside the try: an exception thrown before description is
			// read leaves it null, and this turns that into "" too.
			if (StringUtils.isNullOrEmpty(this.description) || this.description.equals("null")) {
				this.description = "";
			}

			moveDefaultPicturesLast();
		}
	}

	/**
	 * Moves each URL containing default_male or default_female to the end, keeping the others in
	 * order. A match is removed and appended without advancing i, since the next item slides into
	 * slot i; the counter ends the loop after size - 1 moves, so a list of only defaults cannot
	 * loop forever. Example: [d, a, b] becomes [a, b, d] after one move, then i walks to 2 and the
	 * loop stops.
	 */
	private void moveDefaultPicturesLast() {
		int numberOfDefaultPictures = 0;
		int i = 0;
		while (numberOfDefaultPictures < imagePreviewUrls.size() - 1 && i < imagePreviewUrls.size() - 1) {
			String url = imagePreviewUrls.get(i);
			if (!url.contains("default_male") && !url.contains("default_female")) {
				i++;
				continue;
			}

			imagePreviewUrls.remove(i);
			imagePreviewUrls.add(url);
			numberOfDefaultPictures++;
		}
	}

	public String getTitle() {
		return formatText(title);
	}

	public String getDescription() {
		return formatText(description);
	}
	
	@Override
	public String getInAppMessage() {
		return formatTextFor(inAppMessage, true);
	}

	protected String formatText(String s) {
		return formatTextFor(s, false);
	}
	
	/**
	 * Returns "" for null or empty input. Both UserTemplate.userTemplate and the literal [{actor}]
	 * are replaced by the sender's first name, or by the localised someone string when there is
	 * none. With truncate set, a name over 32 characters keeps its first 31 plus "...", so a
	 * 40-character name becomes 34 characters.
	 */
	protected String formatTextFor(String s, boolean truncate) {
		String text = "";
		if (StringUtils.isNullOrEmpty(s)) {
			return text;
		}

		if (getFromUser() == null || StringUtils.isNullOrEmpty(getFromUser().getFirstName())) {
			text = s.replace(UserTemplate.userTemplate, AppUtils.getAppString(R.string.someone)).replace("[{actor}]", AppUtils.getAppString(R.string.someone));
		} else {
			String userName = getFromUser().getFirstName();
			if (truncate && userName.length() > 32) { // simply truncate if too long
				userName = userName.substring(0, 32 - 1) + "...";
			}
			text = s.replace(UserTemplate.userTemplate, userName).replace("[{actor}]", userName);
		}
		
		return text;
	}

	@Override
	public FeedItem getEvent() {
		return event;
	}

	@Override
	public long getNotificationId() {
		return notificationId;
	}
	
	@Override
	public NotificationInfoStatus getInfoStatus() {
		return NotificationInfoStatus.Free;
	}
	
	@Override
	public long getDateTime() {
		return dateTime;
	}

	@Override
	public double getDistance() {
		return 0;
	}

	@Override
	public ArrayList<String> getImagePreviewUrls() {
		// Returns the live list, not a copy, so a caller's changes affect this notification.
		return imagePreviewUrls;
	}
	
	@Override
	public User getFromUser() {
		return fromUser;
	}
	
	@Override
	public long getOldId() {
		return oldId;
	}
	
	/**
	 * @return icon resource id
	 */
	public int getIconResId() {
		return 0;
	}

	@Override
	public void performActionFrom(Context context, String openedFrom) {
		// The origin is dropped here; only subclasses that override this pass it on.
		performAction(context);
	}

	@Override
	public String getListName() {
		return null;
	}

}
