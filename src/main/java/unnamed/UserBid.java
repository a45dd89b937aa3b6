/*
 * Holds a user and a bid amount parsed from a JSON object with an integer bid and a user object.
 */
package unnamed;

import com.belranix.android.connector.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBid {
    private int bid;
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public UserBid(JSONObject obj) {
        super();
        // A missing or mistyped key is printed and stops parsing. If bid parses but user is
        // absent, the bid is set and the user stays null.
        try {
            setBid(obj.getInt("bid"));
            User newUser = new User();
            newUser.fillPartialProfile(obj.getJSONObject("user"), false);
            setUser(newUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserBid() {
    }
}
