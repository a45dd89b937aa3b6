/*
 * Client calls for user profiles: fetching other users, the signed-in user, gifts, pictures,
 * backstage pictures, friends and visitors. It also posts profile edits, favorites, backstage
 * unlocks and prices, picture order and password changes. Each public method issues one request
 * through the inherited request helpers and either reduces the reply to a null check or parses
 * JSON into User, Gift and Picture objects. Parse failures are logged, and the method then returns
 * null or an empty or partial list, depending on which one it is.
 */
package unnamed;

import android.text.TextUtils;

import com.belranix.android.connector.Gift;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.BackstageUnlockStatus;
import com.belranix.android.connector.enums.BodyType;
import com.belranix.android.connector.enums.Ethnicity;
import com.belranix.android.connector.enums.Interests;
import com.belranix.android.connector.enums.LookingFor;
import com.belranix.android.connector.enums.PictureType;
import com.belranix.android.connector.enums.RelationshipStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi extends RestCalls {

    public static User getUser(long userId) {
        // getUser sends no whocheckedmeout parameter at all.
        return fetchUser(userId, true);
    }

    public static User fetchUser(long userId, boolean affectWhoCheckedMe) {
        User user;

        String response;

        // Only a false flag adds whocheckedmeout=false. A true flag sends no such parameter rather
        // than the string "true".
        if (!affectWhoCheckedMe) {
            response = getRequest("users/" + userId, true, "whocheckedmeout", Boolean.toString(false));
        } else {
            response = getRequest("users/" + userId, true);
        }

        if (response != null) {
            try {

                JSONObject u = new JSONObject(response);
                user = new User();
                user.fillFullProfile(u);
                // The id is set after filling, so the requested userId replaces any id that
                // fillFullProfile may have stored.
                user.setId(userId);

                return user;

            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;
    }

    public static User getUserByName(String name, boolean affectWhoCheckedMe) {
        User user;

        String response;

        // Unlike fetchUser, the flag is always sent, as "true" or "false", and no id is assigned
        // after filling.
        response = getRequest("users/" + name, true, "whocheckedmeout", Boolean.toString(affectWhoCheckedMe));

        if (response != null) {
            try {

                JSONObject u = new JSONObject(response);
                user = new User();
                user.fillFullProfile(u);

                return user;

            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;
    }

    public static User getMyProfile() {

        User user;

        String response = getRequest("me", true);

        if (response != null) {
            try {

                JSONObject u = new JSONObject(response);
                user = new User();
                // Unlike fetchUser, no id is set, so the profile carries whatever fillFullProfile
                // reads from the "me" reply.
                user.fillFullProfile(u);
                return user;

            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }

        return null;
    }

    public static boolean updateProfile(String name, int gender, int interestedIn, int ethnicity, int weight, int height,
            String about, LookingFor[] lookingFor, int relationShipStatus, Interests[] interests, String username,
            BodyType[] bodyTypes) {

        // Integer arguments are converted to wire strings before posting. Gender and interest go
        // through sexToPrefKey, and ethnicity and relationship status through
        // findById(...).toString(). The enum arrays go through joinEnums, so all these conversions
        // run before the request is sent.
        String response = postRequest("me/update", true, "name", name, "username", username, "gender",
                SexAgeUtils.sexToPrefKey(gender), "interested_in", SexAgeUtils.sexToPrefKey(interestedIn), "ethnicity",
                Ethnicity.findById(ethnicity).toString(), "weight", String.valueOf(weight), "height",
                String.valueOf(height), "about", about, "looking_for", joinEnums(lookingFor), "relationship_status",
                RelationshipStatus.findById(relationShipStatus).toString(), "body_type", joinEnums(bodyTypes),
                "interests", joinEnums(interests));

        // Success is judged only by a non-null reply; the body is not inspected.
        return response != null;
    }

    /**
     * Joins the toString values with commas and no spaces. For example, an array {A, B} gives
     * "A,B", while a null or empty array gives an empty string.
     */
    private static String joinEnums(Enum[] list) {
        String output = "";
        if (list != null) {
            for (Enum e : list) {
                if (!output.isEmpty()) {
                    output += ",";
                }
                output += e.toString();
            }
        }
        return output;
    }

    // other user profile methods

    public static BackstageUnlockStatus unlockBackstage(long userId) {

        DebugLog.logVerbose("skoutprofile", "unlocking backstage");
        String response = postRequest("users/" + userId + "/backstage/unlock", true);

        if (response != null) {
            try {
                JSONObject responseObj = new JSONObject(response);
                DebugLog.logVerbose("skoutprofile", "unlocking backstage");
                DebugLog.logVerbose("skoutprofile", response);
                // Any non-zero status_code is reported as NOT_ENOUGH_POINTS. A null or unparsable
                // reply makes the method return null instead of a status.
                int code = responseObj.getInt("status_code");
                if (code == 0) {
                    return BackstageUnlockStatus.UNLOCKED;
                } else {
                    return BackstageUnlockStatus.NOT_ENOUGH_POINTS;
                }
            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;

    }

    public static boolean setBackstagePrice(int points) {

        DebugLog.logVerbose("skoutprofile", "unlocking backstage");
        // The price is sent as a decimal string, and only a non-null reply is checked.
        String response = postRequest("me/backstage/set_price", true, "points", Integer.toString(points));

        return response != null;
    }

    public static List<Gift> getGifts(long userId) {
        String response = getRequest("users/" + userId + "/gifts", true);
        if (response != null) {
            try {
                DebugLog.logVerbose("skoutprofile", response);
                JSONObject responseObj = new JSONObject(response);
                // Gifts are read from a "gifts" array. A failing element discards the whole list
                // and the method returns null.
                JSONArray gifts = responseObj.getJSONArray("gifts");
                List<Gift> photos = new ArrayList<Gift>();

                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject g = gifts.getJSONObject(i);
                    Gift gift = new Gift();
                    gift.fillFromUser(g);
                    photos.add(gift);
                }

                return photos;
            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;
    }

    public static List<Picture> getPictures(long userId) {
        // Locale.US keeps the %d id in ASCII digits on any device locale. The other paths
        // concatenate the id, which also gives ASCII digits.
        String response = getRequest(String.format(Locale.US, "users/%d/images", userId), true);
        if (response != null) {
            try {
                List<Picture> images = new ArrayList<Picture>();

                JSONObject jo = new JSONObject(response);
                JSONArray thumbs = jo.getJSONArray("images");
                for (int i = 0; i < thumbs.length(); i++) {
                    JSONObject o = thumbs.getJSONObject(i);
                    Picture pic = new Picture(o);
                    images.add(pic);
                }
                return images;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Picture> getAllBackstagePictures(long userId) {
        // Passing -1 for both makes paginationParams add nothing, so no offset or limit is sent.
        return getBackstagePictures(userId, -1, -1);
    }

    public static List<Picture> getBackstagePictures(long userId, int start, int count) {
        String response = getRequest("users/" + userId + "/backstage", true, paginationParams(start, count));
        // Unlike getPictures, this never returns null: images parsed before a failure are kept,
        // and a null reply gives an empty list.
        List<Picture> images = new ArrayList<Picture>();
        if (response != null) {
            try {
                DebugLog.logVerbose("skoutprofile", response);
                JSONObject responseObj = new JSONObject(response);
                JSONArray thumbs = responseObj.getJSONArray("images");
                for (int i = 0; i < thumbs.length(); i++) {
                    JSONObject o = thumbs.getJSONObject(i);
                    Picture pic = new Picture(o);
                    images.add(pic);
                }
            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return images;
    }

    public static boolean changePassword(String currentPassword, String newPassword) {
        String response = securePostRequestWithFlag("me/password/update", true, true, "old_password", currentPassword, "new_password",
                newPassword);

        return response != null;
    }

    public static boolean isUsernameAvailable(String username) {
        // Availability is read from a null reply. Any non-null reply from the exists lookup counts
        // as the name being taken.
        String response = getRequestWithFlag("username/exists/" + username, true, true);
        return response == null;
    }

    /**
     * Only positive values are sent, as flat name/value pairs. For example, start 0 and count 20
     * give ["limit", "20"], and -1, -1 gives an empty array.
     */
    private static String[] paginationParams(int start, int count) {
        ArrayList<String> params = new ArrayList<String>();
        if (start > 0) {
            params.add("offset");
            params.add("" + start);
        }
        if (count > 0) {
            params.add("limit");
            params.add("" + count);
        }
        return params.toArray(new String[params.size()]);
    }

    public static List<User> getFriends(long userId, int start, int count) {
        String response = getRequest("users/" + userId + "/friends", true, paginationParams(start, count));

        if (response != null) {
            try {
                JSONObject jo = new JSONObject(response);
                JSONArray users = jo.getJSONArray("elements");
                List<User> friends = new ArrayList<User>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    User f = new User();
                    // Friends get partial profiles, with the same false flag that the search and
                    // visitor lists pass.
                    f.fillPartialProfile(u, false);

                    friends.add(f);
                }

                return friends;

            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;
    }

    public static boolean addFavorite(long favoriteId) {

        String response = postRequest("me/favorites/add", true, "user_id", Long.toString(favoriteId));

        return response != null;
    }

    public static boolean removeFavorite(long favoriteId) {

        String response = postRequest("me/favorites/" + favoriteId + "/remove", true);

        return response != null;
    }

    public static List<UserWithLastSeen> getWhoCheckedMe(final long before, final int count) {

        String response;

        // A before of -1 requests the first page with count only. Any other value, including 0, is
        // sent as the before parameter.
        if (before == -1) {
            response = getRequest("me/whocheckedmeout", true, "count", String.valueOf(count));

        } else {
            response = getRequest("me/whocheckedmeout", true, "count", String.valueOf(count), "before",
                    Long.toString(before));
        }

        List<UserWithLastSeen> users = new ArrayList<UserWithLastSeen>();

        if (response != null) {
            try {

                JSONObject jo = new JSONObject(response);
                JSONArray items = jo.getJSONArray("elements");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    UserWithLastSeen userLastvisite = new UserWithLastSeen();
                    // optLong gives 0 when checkout_time is absent, so such a visit carries a
                    // last-seen of 0.
                    userLastvisite.setLastSeen(item.optLong("checkout_time"));

                    User user = new User();
                    // optJSONObject returns null when "user" is missing or not an object, and that
                    // null is passed straight to fillPartialProfile.
                    JSONObject userObj = item.optJSONObject("user");

                    user.fillPartialProfile(userObj, false);

                    userLastvisite.setUser(user);

                    users.add(userLastvisite);

                }

            } catch (JSONException e) {
                DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
            }

        }

        // Visitors parsed before a failure are kept, and the list is never null.
        return users;
    }

    public static boolean reorderPictures(PictureType type, PictureType backType, int index1, int index2, List<Long> ids1,
            List<Long> ids2) {
        // TextUtils.join turns each id list into a comma-separated string, so [5, 9] becomes
        // "5,9". Each picture type is sent as its numeric getType code.
        String response = postRequest("me/images/set_order", true, "source", TextUtils.join(",", ids1), "destination",
                TextUtils.join(",", ids2), "index_source", String.valueOf(index1), "index_destination",
                String.valueOf(index2), "source_type", String.valueOf(type.getType()), "destination_type",
                String.valueOf(backType.getType()));

        return response != null;

    }

}
