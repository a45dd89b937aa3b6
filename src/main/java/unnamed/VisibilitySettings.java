package unnamed;

import org.json.JSONObject;

/**
 * The privacy switches of me/privacy (show_my_distance, show_me_in_interested, show_me_in_meet,
 * show_me_in_buzz, show_me_in_meetme). A switch the reply leaves out counts as shown.
 */
public class VisibilitySettings {
	public boolean showMyDistance = true;
	public boolean showInInterested = true;
	public boolean showInMeet = true;
	public boolean showInBuzz = true;
	public boolean showInMeetMe = true;

	public VisibilitySettings() {
	}

	public VisibilitySettings(JSONObject json) {
		showMyDistance = json.optBoolean("show_my_distance", true);
		showInInterested = json.optBoolean("show_me_in_interested", true);
		showInMeet = json.optBoolean("show_me_in_meet", true);
		showInBuzz = json.optBoolean("show_me_in_buzz", true);
		showInMeetMe = json.optBoolean("show_me_in_meetme", true);
	}
}
