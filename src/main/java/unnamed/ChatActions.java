/*
 * Sends chat actions to the REST service by formatting a chat id into a path and posting it.
 * Message and wink sends parse the reply into a ChatSendResult, while read-marking, deletion,
 * timeout reset and typing indicators report success as a non-null response. Paths are formatted
 * with Locale.US so the numeric id is written with ASCII digits whatever the device locale.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActions extends RestCalls {

	private static final String TAG = ChatActions.class.getSimpleName();

	/* Sends a message to the provided chatID */
	public static ChatSendResult sendChatMessage(long chatID, String message) {
		final String url = String.format(Locale.US, "chats/%d/send", chatID);
		final ChatSendResult result;
		// The message text is posted as the "message" field through securePostRequest.
		final String raw = securePostRequest(url, true, "message", message);

		try {
			final JSONObject json = new JSONObject(raw);
			result = new ChatSendResult(json);
		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
			// sendChatMessage never returns null: parse failures, including a null response, fall
			// back to the default result.
			return orDefaultResult(null);
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
			return orDefaultResult(null);
		}

		return orDefaultResult(result);
	}

	public static ChatSendResult sendWink(long chatID) {
		String api = String.format(Locale.US, "chats/%d/send/wink", chatID);
		String rawResult = securePostRequest(api, true);

		try {
			final JSONObject json = new JSONObject(rawResult);
			return new ChatSendResult(json);
		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		// In contrast to sendChatMessage, a failed wink returns null, so callers must check for
		// it.
		return null;
	}

	public static boolean markChatAsRead(long chatID) {
		Log.d(TAG, "Marking Chat as Read");
		String api = String.format(Locale.US, "chats/%d/mark-as-read", chatID);
		String rawResult = postRequest(api, true);
		return rawResult != null;
	}

	public static boolean deleteChat(long chatID) {
		String api = String.format(Locale.US, "chats/%d/delete", chatID);
		String res = securePostRequest(api, true);
		return res != null;
	}

	/**
	 * Substitutes a ChatSendResult built from two zero values for null and passes any other result
	 * through unchanged.
	 */
	private static ChatSendResult orDefaultResult(ChatSendResult chatSendResult) {
		if (chatSendResult == null) {
			return new ChatSendResult(0L, 0L);
		}
		else
		{
			return chatSendResult;
		}

	}

	public static boolean resetChatTimeout() {
		String rawResult = postRequest("push/reset_chat_timeout", true);
		return rawResult != null;
	}

	public static boolean sendTypingIndicator(long chatID) {
		String api = String.format(Locale.US, "chats/%d/send/typing", chatID);
		String rawResult = postRequest(api, true);
		return rawResult != null;
	}

}
