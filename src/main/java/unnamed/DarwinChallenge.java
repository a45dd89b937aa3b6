/*
 * Holds one challenge definition read from JSON: title, message, opt-in and opt-out text, view
 * trigger and result, a rule ID, and the source object itself. It can be filled from a JSON string
 * or from an already parsed object. A null string is ignored, and a malformed string is logged and
 * leaves the fields as they were.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class DarwinChallenge {

	private String title;
	private String message;
	private String optIn;
	private String optOut;
	private String viewTrigger;
	private String viewResult;
	private int ruleId;
	private JSONObject json;

	public DarwinChallenge() {
	}

	public DarwinChallenge(String sChallengeJson) {
		parse(sChallengeJson);
	}

	public void parse(String sChallengeJson) {
		if (sChallengeJson != null) {
			try {
				initFromJson(new JSONObject(sChallengeJson));
			} catch (JSONException e) {
				DebugLog.logError("appdarwin", "DarwinChallenge.init() exception when parsing: " + e.getMessage());
			}
		}
	}

	public void initFromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optString gives an empty string for a missing key, so after a successful parse these
			// text fields are never null, and a missing ruleid becomes 0.
			title = jsonObject.optString("title");
			message = jsonObject.optString("message");
			optIn = jsonObject.optString("optin");
			optOut = jsonObject.optString("optout");
			viewTrigger = jsonObject.optString("viewtrigger");
			viewResult = jsonObject.optString("viewresult");
			ruleId = jsonObject.optInt("ruleid", 0);
			json = jsonObject;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getOptIn() {
		return optIn;
	}

	public String getOptOut() {
		return optOut;
	}

	public String getViewTrigger() {
		return viewTrigger;
	}

	public String getViewResult() {
		return viewResult;
	}

	public int getRuleId() {
		return ruleId;
	}

	public JSONObject getJson() {
		return json;
	}

}
