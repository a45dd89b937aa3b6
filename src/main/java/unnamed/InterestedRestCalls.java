/*
 * Drives the interested feature: fetching candidate users, sending a yes with a match check, and
 * sending a no. Each yes or no first records an analytics event and then posts the user id.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestedRestCalls extends RestCalls {

    /**
     * Request the list of users for the interested feature. Returns null on
     * error.
     */
	public static List<User> getInterestedUsers(int count) {
		// The reply is a top-level array whose entries hold a "user" object and a "possibleMatch"
		// flag. A missing flag or user throws, and the whole call then returns null.
		String responseData = getRequest("interested", true, "limit", String.valueOf(count));
		if (responseData != null) {
			try {
				List<User> userList = new ArrayList<User>();
				JSONArray usersArray = new JSONArray(responseData);
				for (int i = 0; i < usersArray.length(); i++) {
					JSONObject userMeta = usersArray.getJSONObject(i);
					User newUser = new User();
					JSONObject userObj = userMeta.getJSONObject("user");
					newUser.fillPartialProfile(userObj, false);
					// Possible matches are put in the shared UserListCache block set, yet they are
					// still returned in this list.
					if(userMeta.getBoolean("possibleMatch")) {
						UserListCache.getInstance().blockUser(newUser.getId());
					}
					userList.add(newUser);
				}
				return userList;
			} catch (JSONException e) {
				DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Post a request indicating interest in a user. This also checks if a match
	 * exists.
	 * 
	 * @return true if the interest request results in a match.
	 */
	public static boolean expressInterest(long userId) {
		boolean isMatched = false;
		
		AnalyticsJsonBuilder.sendUserEvent("interested.yes", userId);

		String responseData = postRequest("interested/yes", true, new String[]{"userId", Long.toString(userId)});
		if (responseData != null) {
			try {
				JSONObject responseObj = new JSONObject(responseData);
				// optBoolean gives false when isMatched is absent, so failures and missing fields
				// both read as no match.
				isMatched = responseObj.optBoolean("isMatched");
			} catch (JSONException e) {
				DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
			}
		}
		return isMatched;
	}

	public static void declineInterest(long userId) {
		AnalyticsJsonBuilder.sendUserEvent("interested.no", userId);
		// The reply is ignored, so the caller cannot tell whether the no was recorded.
		postRequest("interested/no", true, new String[]{"userId", Long.toString(userId)});
	}
}
