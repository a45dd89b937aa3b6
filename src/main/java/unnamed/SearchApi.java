/*
 * Searches users using stored search preferences, and saves those preferences to the server. The
 * search sends paging plus gender, age, zoom-level and ethnicity filters, then builds a partial
 * User from each element's nested user object. The update posts the same filters plus a photo
 * filter and ignores the reply.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi extends RestCalls {

    public static List<User> searchUsers(SearchPrefs prefs, int offset, int limit) {

        User user;
        List<User> full = null;

        // This call sends ethnicity titles, while updateSearchPreferences sends joined ids.
        // include_meetme_users is always "true".
        String response = getRequest("users/search", true, "offset", String.valueOf(offset), "limit",
                String.valueOf(limit), "other_gender", SexAgeUtils.sexToPrefKey(prefs.getGenderValue()),
                "other_interested_in", SexAgeUtils.sexToPrefKey(prefs.getLookingForValue()), "other_min_age",
                String.valueOf(prefs.getMinAge()), "other_max_age", String.valueOf(prefs.getMaxAge()),
                "search_level", String.valueOf(prefs.getZoomLevelValue()), "other_ethnicity_multi",
                prefs.getEthnicityTitles(), "include_meetme_users", String.valueOf(true)
                );

        if (response != null) {
            try {

                JSONObject jo = new JSONObject(response);
                JSONArray users = jo.getJSONArray("elements");
                full = new ArrayList<User>();

                for (int i = 0; i < users.length(); i++) {
                    // Each element wraps its profile under "user". An element without that object
                    // throws, and the whole search returns null rather than a partial list.
                    JSONObject u = users.getJSONObject(i).getJSONObject("user");
                    user = new User();
                    user.fillPartialProfile(u, false);
                    full.add(user);
                }
                return full;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static void updateSearchPreferences(SearchPrefs pref) {

        // The ethnicity ids are joined and then passed through zeroIfBlank before being posted as
        // other_ethnicity_multi.
        String ethIds = AgeUtils.zeroIfBlank(ArrayConverter.joinIntArray(pref.getEthnicityIds()));

        // The reply is discarded, so callers learn nothing about whether the update was stored.
        postRequest("users/search/preferences", true, "other_gender", SexAgeUtils.sexToPrefKey(pref.getGenderValue()),
                "other_interested_in", SexAgeUtils.sexToPrefKey(pref.getLookingForValue()), "other_min_age",
                String.valueOf(pref.getMinAge()), "other_max_age", String.valueOf(pref.getMaxAge()),

                "other_ethnicity_multi", ethIds, "has_picture", String.valueOf(pref.isPhotoFilter()), "search_level",
                String.valueOf(pref.getZoomLevelValue()));

    }

}
