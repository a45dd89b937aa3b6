/*
 * Downloads remote configuration as a flat name-to-value map, either the global set or the
 * per-user set. Both public getters delegate to one private fetch, whose single flag picks the
 * path and is also passed on as getRequest's second argument. The fetch sends a fixed version
 * number and the default locale, then reads a JSON array of name/value objects.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigApi extends RestCalls {

    private static Map<String, String> fetchConfig(boolean user) {

        int version = 4242;

        String response = getRequest(user ? "config/user" : "config", user, "version", String.valueOf(version),
                "locale", Locale.getDefault().toString());

        if (response != null) {

            try {

                Map<String, String> map = new HashMap<String, String>();
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject confElement = arr.getJSONObject(i);
                    String key = confElement.optString("name");
                    if (key != null) {
                        String val = confElement.optString("value");
                        // Duplicate names keep the value of the last element, since put
                        // overwrites.
                        map.put(key, val);
                    }
                }
                return map;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null reply, or a body that is not an array of objects, yields null rather than a
        // partial map.
        return null;

    }

    public static Map<String, String> getConfig() {
        return fetchConfig(false);
    }
    
    public static Map<String, String> getUserConfig(){
    	return fetchConfig(true);
    }

}
