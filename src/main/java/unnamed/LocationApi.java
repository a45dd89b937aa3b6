/*
 * Reports a position and its place names to the server. Two wrappers unpack either a LocationInfo
 * or an Android Location and forward to sendLocation. sendLocation formats the coordinates, posts
 * them with the names, and reduces the reply to a success flag.
 */
package unnamed;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationApi extends RestCalls {

    public static boolean sendLocationInfo(LocationInfo location) {

        if (location != null) {
            return LocationApi.sendLocation(location.getLongitude(), location.getLatitude(), location.getCity(),
                    location.getState(), location.getCountry());
        }
        // A null LocationInfo is rejected here without any request.
        return false;
    }

    public static boolean sendLocation(double longitude, double latitude, String city, String state, String country) {

        String sessionId = SoapRequester.getSessionId(AppContext.getContext());
        if (sessionId != null && sessionId.length() == 0) {

        }

        // the default formatter can format longitude/latitude in different
        // languages way, let's force the dot format
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setDecimalFormatSymbols(symbols);
        format.setMaximumFractionDigits(3);
        // Three fixed fraction digits with no grouping, whatever the device locale. For example, a
        // latitude of 48.85661 is sent as "48.857" and 2.3 as "2.300".
        format.setMinimumFractionDigits(3);

        // Null or empty place names are sent as empty strings, and only the language part of the
        // default locale goes as location_locale.
        String response = postRequest("me/location", true, "city_name", StringUtils.isNullOrEmpty(city) ? "" : city,
                "state_name", StringUtils.isNullOrEmpty(state) ? "" : state, "country_name",
                StringUtils.isNullOrEmpty(country) ? "" : country, "latitude", format.format(latitude), "longitude",
                format.format(longitude), "provider", "Google", "location_locale",
                Locale.getDefault().getLanguage());

        try {
            // A bare "200" reply counts as success. Any other non-empty reply must be JSON whose
            // status_code is 0. A missing code or a non-JSON body ends in false, as does an empty
            // or null reply.
            if ("200".equals(response)) {
                return true;
            } else if (response != null && response.length() > 0) {
                return new JSONObject(response).getInt("status_code") == 0;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    public static boolean sendAndroidLocation(Location location, String city, String state, String country) {
        // location must be non-null here; unlike sendLocationInfo, this wrapper has no null check
        // and would throw on the first getter.
        return LocationApi.sendLocation(location.getLongitude(), location.getLatitude(), city, state, country);
    }
}
