package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a chat send (chats/{id}/send): the sent message's id (message_id, the result; &gt; 0
 * means sent) and the server's time for it (time_sent, ms).
 */
public class ChatSendResult {
	private final long result;
	private final long timestamp;

	public ChatSendResult(JSONObject json) throws JSONException {
		this(json.getLong("message_id"), json.getLong("time_sent"));
	}

	public ChatSendResult(long result, long timestamp) {
		this.result = result;
		this.timestamp = timestamp;
	}

	public long getResult() {
		return result;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
