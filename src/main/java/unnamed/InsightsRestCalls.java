/*
 * Fetches a user's insights and hands back the parsed JSON object itself, or null when the reply
 * is null or is not a JSON object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class InsightsRestCalls extends RestCalls {

	public static JSONObject getUserInsights(long userId) {
        String responseString = getRequest("users/" + userId + "/insights", true);
        try {
            if(responseString != null){
                JSONObject obj = new JSONObject(responseString);                        
                return obj;
            }
        } catch (JSONException e) {
            DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
        }   
		
		return null;
	}
}
