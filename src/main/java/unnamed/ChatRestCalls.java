/*
 * Fetches chat lists, chat messages and unread counts from the REST service and parses them into
 * paged BaseResultArrayList results. getChats and getChatRequests share parseChats, which builds a
 * User per element from its "user" object and attaches the "last_message" as a Message; only
 * requests also read a server-side total. getChatMessages pages by message id and sorts the parsed
 * messages in reverse of Message's natural order. Every parser returns null on a JSON or
 * null-pointer error instead of throwing.
 */
package unnamed;

import com.mopub.common.VisibleForTesting;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.utils.caches.BaseMessagesCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRestCalls extends RestCalls {

	public static BaseResultArrayList<User> getChats(int limit, long beforeMessageId) {

		String url = "chats";


		// Chats are paged by the message id given in "before". The API and message versions are
		// fixed per request.
		String result = getRequest(url, true, "api_version", String.valueOf(53), "before", Long
																													.toString(beforeMessageId), "message_version", "500", "limit", Integer.toString(limit));

		// Passing a null key skips the total-on-server lookup, and each last message is flagged as
		// not being a chat request.
		return parseChats(result, false, null);
	}

	public static BaseResultArrayList<User> getChatRequests(int limit, long sinceMessageId) {
		String result = getRequest("chats/requests", true, "api_version", String.valueOf(53),
												"message_version",
												"500", "limit", String.valueOf(limit), "since_message", String.valueOf(sinceMessageId));

		// Chat requests flag each last message as a request and require "total_unread"; if that
		// key is missing, getInt throws and the whole result is null.
		return parseChats(result, true, "total_unread");
	}

	public static List<Message> getChatMessages(long userId, long sinceMessageId, int limit) {
		String url = String.format(Locale.US, "chats/%d", userId);

		List<String> args = new ArrayList<>();
		args.add("api_version");
		args.add(String.valueOf(53));

		// The "before" cursor is only sent for positive ids; zero or a negative id requests a page
		// without it.
		if (sinceMessageId > 0) {
			args.add("before");
			args.add(String.valueOf(sinceMessageId == -1 ? 0 : sinceMessageId));
		}

		args.add("limit");
		args.add(String.valueOf(limit));
		args.add("cursor_type");
		args.add("message");


		// The alternating name/value list becomes the varargs array getRequest expects, e.g.
		// api_version, 53, before, 900, limit, 20, cursor_type, message.
		String result = getRequest(url, true, args.toArray(new String[args.size()]));

		BaseResultArrayList<Message> messages = parseChatMessages(result);
		if (messages != null) {
			// Negating compareTo reverses Message's natural order; the sort runs only when parsing
			// succeeded.
			Collections.sort(messages, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					return reverseCompare(lhs, rhs);
				}

				public int reverseCompare(Message lhs, Message rhs) {
					return lhs.compareTo(rhs) * -1;
				}
			});
		}

		return messages;
	}

	public static BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>> getNewMessageCounts() {
		String result = getRequest("chats/get_new_messages", true,
				"message_version", "440");

		return parseNewMessageCounts(result);
	}

	/**
	 * Each element maps a profile "id" to its "unread_count"; "has_more" and "total_unread" are
	 * required here, so a reply lacking either yields null.
	 */
	@VisibleForTesting
	static BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>> parseNewMessageCounts(String rawResult) {
		try {
			JSONObject rawResultJSON = new JSONObject(rawResult);
			JSONArray array = rawResultJSON.getJSONArray("elements");
			BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>> messageCounts = new BaseResultArrayList<>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				long profileId = jsonObject.getLong("id");
				int numberUnread = jsonObject.getInt("unread_count");
				messageCounts.add(new BaseMessagesCache.ComparablePair<>(profileId, numberUnread));
			}

			boolean hasMore = rawResultJSON.getBoolean("has_more");
			messageCounts.setHasMore(hasMore);
			messageCounts.setTotalOnServer(rawResultJSON.getInt("total_unread"));

			return messageCounts;

		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "NPE: " + e.getMessage());
		}
		return null;
	}

	private static BaseResultArrayList<Message> parseChatMessages(String rawResult) {
		try {
			JSONObject rawResultJSON = new JSONObject(rawResult);
			BaseResultArrayList<Message> messages = new BaseResultArrayList<>();

			JSONArray array = rawResultJSON.getJSONArray("elements");
			JSONArray elements = rawResultJSON.getJSONArray("elements");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Message msg = new Message(jsonObject);
				messages.add(msg);
			}

			// getBoolean makes "has_more" mandatory, unlike parseChats, which tolerates its
			// absence.
			boolean hasMore = rawResultJSON.getBoolean("has_more");
			messages.setHasMore(hasMore);
			return messages;

		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "NPE: " + e.getMessage());
		}
		return null;
	}

	private static BaseResultArrayList<User> parseChats(String rawResult, boolean isChatRequest, String totalUnreadKey) {
		// Allocated before the try so it can be returned filled; on any error null is returned
		// instead, discarding users already parsed.
		BaseResultArrayList<User> users = new BaseResultArrayList<User>();
		try {
			JSONObject rawResultJSON = new JSONObject(rawResult);
			JSONArray array = rawResultJSON.getJSONArray("elements");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				User user = new User();
				// Each element must carry both a "user" and a "last_message" object, or the whole
				// list fails to parse.
				user.fillPartialProfile(jsonObject.getJSONObject("user"), false);
				Message msg = new Message(jsonObject.getJSONObject("last_message"));
				msg.setChatRequest(isChatRequest);
				user.setLastMessage(msg);
				users.add(user);
			}

			boolean hasMore = rawResultJSON.optBoolean("has_more");
			users.setHasMore(hasMore);

			if (totalUnreadKey != null) {
				users.setTotalOnServer(rawResultJSON.getInt(totalUnreadKey));
			}


		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
			return null;
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "NPE: " + e.getMessage());
			return null;
		}
		return users;
	}

}
