package unnamed;

import com.belranix.android.connector.User;

import org.json.JSONObject;

/**
 * A like of a buzz (buzzes/{id}/likes): its id and the creator's partial profile.
 */
public class CreatedItem implements StringIdentifiable {
	private final String id;
	private User creator;

	public CreatedItem(JSONObject json) {
		id = json.optString("id");
		JSONObject creatorObject = json.optJSONObject("creator");
		if (creatorObject != null) {
			creator = new User();
			creator.fillPartialProfile(creatorObject, false);
		}
	}

	@Override
	public String getStringID() {
		return id;
	}

	public User getCreator() {
		return creator;
	}
}
