package unnamed;

import com.belranix.android.connector.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRestCalls extends RestCalls {

    private static List<User> fetchUsers(final String url) {
        return fetchUsersPage(url, -1);
    }

    /**
     * The page parameter is sent only when offset is not -1, and its value is passed unchanged.
     * Returns null on a null response or any parse error, never a partial list.
     */
    private static List<User> fetchUsersPage(String url, int offset) {
    	String responseData;
    	if(offset != -1) {
    		responseData = postRequest(url, true, new String[]{"page", Integer.toString(offset)});
    	} else {
    		responseData = postRequest(url, true);
    	}
        if (responseData != null) {
            try {
                JSONObject response = new JSONObject(responseData);
                JSONArray usersArray = response.getJSONArray("elements");
                List<User> userList = new ArrayList<User>();
                for (int i = 0; i < usersArray.length(); i++) {
                    JSONObject userObject = usersArray.getJSONObject(i);
                    User newUser = new User();
                    newUser.fillPartialProfile(userObject, false);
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
     * Fetch the recent contacts. Returns null on error.
     */
    public static List<User> getRecentContacts() {
        return fetchUsers("contacts/recents");
    }

    /**
     * Fetch a page of the favorites and confirmed friends. Returns null on error.
     */
    public static List<User> getFavoritesAndConfirmedFriends(int page) {
        // The page is passed through unchanged, so a page of -1 omits the page parameter entirely.
        return fetchUsersPage("contacts/favorites-and-confirmed-friends", page);
    }
    
    /**
     * Fetch the pending friends. Returns null on error.
     */
    public static List<User> getPendingFriends() {
        return fetchUsers("contacts/pending-friends");
    }
    
    /**
     * Sends the entity for the REST call. Returns true on success.
     * 
     * @param url
     *            the entity url for the REST call
     * @param paramName
     *            the name of the parameter for the ID to act upon
     * @param id
     *            the ID to act upon
     * @return true on success.
     */
    private static boolean sendIdRequest(String url, String paramName, long id) {
        // Only a null response counts as failure; the response body is not read.
        String responseData = postRequest(url, true, new String[]{paramName, Long.toString(id)});
        return (responseData != null);
    }
    
    /**
     * Sends the entity for the REST call. Returns true on success.
     * 
     * @param url
     *            the entity url for the REST call
     * @param friendId
     *            the ID to act upon
     * @return true on success.
     */
    private static boolean sendFriendIdRequest(String url, long friendId) {
        // The friend endpoints name the id parameter friend_id.
        return sendIdRequest(url, "friend_id", friendId);
    }
    

    /**
     * Confirms a pending friend. Returns true if successful.
     * 
     * @param friendId
     *            the friend ID to process.
     * @return true on success.
     */
    public static boolean confirmPendingFriend(long friendId) {
        return sendFriendIdRequest("contacts/confirm-pending-friend", friendId);
    }

    /**
     * Denies a pending friend. Returns true if successful.
     * 
     * @param friendId
     *            the friend ID to process.
     * @return true on success.
     */
    public static boolean denyPendingFriend(long friendId) {
        return sendFriendIdRequest("contacts/deny-pending-friend", friendId);
    }

    /**
     * Removes a friend. Returns true if successful.
     * 
     * @param friendId
     *            the friend ID to process.
     * @return true on success.
     */
    public static boolean removeFriend(long friendId) {
        return sendFriendIdRequest("contacts/remove-friend", friendId);
    }

    /**
     * Sends the entity for the REST call. Returns true on success.
     * 
     * @param url
     *            the entity url for the REST call
     * @param blockeeId
     *            the ID to act upon
     * @return true on success.
     */
    private static boolean sendBlockRequest(String url, long blockeeId) {
        // The block endpoints name the id parameter blockee_id.
        return sendIdRequest(url, "blockee_id", blockeeId);
    }
    
    /**
     * Blocks a user. Returns true if successful.
     * 
     * @param blockeeId
     *            the user to be blocked.
     * @return true on success.
     */
    public static boolean blockUser(long blockeeId) {
        return sendBlockRequest("contacts/block-user", blockeeId);
    }

    /**
     * Unblocks a user. Returns true if successful.
     * 
     * @param blockeeId
     *            the user to be unblocked.
     * @return true on success.
     */
    public static boolean unblockUser(long blockeeId) {
        return sendBlockRequest("contacts/unblock-user", blockeeId);
    }

}
