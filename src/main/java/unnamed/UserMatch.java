package unnamed;

import com.belranix.android.connector.User;

import org.ksoap2.serialization.SoapObject;

/**
 * A shake-to-chat reply: status (1 match, 2 a recent match, 0 or 3 none) and the matched user's id
 * (return/status, return/userId); the user is filled in after a profile fetch.
 */
public class UserMatch {
	private final int status;
	private final long userIdMatch;
	private User user;

	public UserMatch(SoapObject soap) {
		this(NetworkHelper.getSoapIntProperty(soap, "status", 3), NetworkHelper.getSoapLongProperty(soap, "userId", 0));
	}

	public UserMatch(int status, long userIdMatch) {
		this.status = status;
		this.userIdMatch = userIdMatch;
	}

	public int getStatus() {
		return status;
	}

	public long getUserIdMatch() {
		return userIdMatch;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
