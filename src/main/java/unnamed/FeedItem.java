package unnamed;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The picture a notification is about: its id, its owner and its URL.
 */
public class FeedItem {

	private long id = -1L;
	private long userId = -1L;
	private String pictureUrl;

	public FeedItem(SoapObject soapObject) {
		id = NetworkHelper.getSoapLongProperty(soapObject, "id", -1L);
		userId = NetworkHelper.getSoapLongProperty(soapObject, "userId", -1L);
		pictureUrl = NetworkHelper.getSoapStringProperty(soapObject, "pictureUrl");
	}

	/**
	 * A null object leaves every field unset.
	 */
	public FeedItem(JSONObject obj) {
		if (obj != null) {
			id = obj.optLong("id", -1L);
			userId = obj.optLong("user_id", -1L);
			pictureUrl = obj.optString("image_url", null);
		}
	}

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
