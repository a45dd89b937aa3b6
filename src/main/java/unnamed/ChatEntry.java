package unnamed;

import org.ksoap2.serialization.SoapObject;

/**
 * A peer typing, from userTypingArray of the chat long-poll (userId, dateTime in ms). The id is the
 * peer's user id, which is also the chat's id.
 */
public class ChatEntry {
	private final long userId;
	private final long time;

	public ChatEntry(SoapObject soap) {
		userId = NetworkHelper.getSoapLongProperty(soap, "userId", 0);
		time = NetworkHelper.getSoapLongProperty(soap, "dateTime", System.currentTimeMillis());
	}

	public long getUserId() {
		return userId;
	}

	public long getId() {
		return userId;
	}

	public long getTimestamp() {
		return time;
	}

	public long getTime() {
		return time;
	}
}
