/*
 * Wraps the buzz endpoints of the REST service in static calls that build a path, send it through
 * the inherited getRequest or postRequest, and turn the JSON reply into connector objects. The
 * four feed getters all delegate to getBuzzList, which parses an "elements" array into News items
 * and copies the "has_more" flag for paging. Single-buzz, per-user and comment reads return an
 * Android Bundle keyed by "newsArray", "commentsArray" and "hasMore" instead of a list. Write
 * calls report success as a non-null id or response, while like, unlike and comment deletion
 * discard the reply.
 */
package unnamed;

import android.os.Bundle;

import com.belranix.android.connector.Comment;
import com.belranix.android.connector.News;
import com.belranix.android.connector.base.BaseResultArrayList;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzzRestCalls extends RestCalls {

	public BuzzRestCalls() {
	}

	/**
	 * Get the buzz feed for user's friends.
	 * */
	public static BaseResultArrayList<News> getFriendsBuzzes(int limit, String sinceID) {
		// Passes true for mostRecent, and a null sinceID is turned into "0" inside getBuzzList;
		// the favorite, local and global feeds below differ only in path.
		return getBuzzList("me/friends/buzzes", limit, sinceID, true);
	}

	/**
	 * Get the buzz feed for user's favorite.
	 * */
	public static BaseResultArrayList<News> getFavoriteBuzzes(int limit, String sinceID) {
		return getBuzzList("me/favorites/buzzes", limit, sinceID, true);
	}

	public static BaseResultArrayList<News> getLocalBuzzes(int limit, String sinceID) {
		return getBuzzList("buzzes/local", limit, sinceID, true);
	}

	public static BaseResultArrayList<News> getBuzzes(int limit, String sinceID) {
		return getBuzzList("buzzes", limit, sinceID, true);
	}

	/**
	 * Fetch buzz/news likes
	 *
	 * @param newsId
	 *            The news id
	 * @param limit
	 *            The maximum number of items to return
	 * @param sinceId
	 *            Return likes from this since id
	 * @return A BaseResultArrayList<CreatedItem>, or null on failure
	 */
	public static BaseResultArrayList<CreatedItem> getBuzzLikes(String newsId, String sinceId, int limit) {
		// The paging cursor goes out as "since_id" and the limit as "count"; unlike the feed
		// calls, a null sinceId is not replaced with "0" here.
		String result = getRequest("buzzes/" + newsId + "/likes", true, "since_id", sinceId, "count", String.valueOf(limit));
		BaseResultArrayList<CreatedItem> resultlist = null;

		// A null response means the request produced no body, so no parsing is attempted and null
		// is returned.
		if (result == null)
			return null;

		try {
			JSONObject obj = new JSONObject(result);
			// getJSONArray here and getBoolean below throw if "elements" or "has_more" is missing,
			// which sends control to the catch and yields null.
			JSONArray likes = obj.getJSONArray("elements");
			resultlist = new BaseResultArrayList<CreatedItem>();

			for (int i = 0; i < likes.length(); i++) {
				JSONObject like = likes.getJSONObject(i);
				resultlist.add(new CreatedItem(like));
			}

			resultlist.setHasMore(obj.getBoolean("has_more"));
			// Reversed after parsing, so a reply listing likes A, B, C is returned as C, B, A; the
			// hasMore flag is unaffected.
			Collections.reverse(resultlist);
		}
		catch (JSONException e) {
			e.printStackTrace();
			resultlist = null;
		}

		return resultlist;
	}

	/**
	 * Get (a set of) buzzes. The response holds an "elements" array of buzzes and a "has_more" flag.
	 **/
	public static BaseResultArrayList<News> getBuzzList(String type, int limit, String sinceID, boolean mostRecent) {
		// A missing cursor is sent as "0".
		if (sinceID == null)
			sinceID = "0";

		String result = getRequest(type, true, "since_id", sinceID, "count", Integer.toString(limit), "mostRecent", Boolean.toString(mostRecent));

		// Created before parsing, so a reply with an empty "elements" array gives an empty list
		// rather than null.
		BaseResultArrayList<News> newslist = new BaseResultArrayList<News>();

		try {
			JSONObject obj = new JSONObject(result);

			JSONArray news = obj.getJSONArray("elements");

			for (int i = 0; i < news.length(); i++) {
				JSONObject ln = news.getJSONObject(i);
				newslist.add(new News(ln));
			}

			// optBoolean treats a missing "has_more" as false instead of failing the whole parse.
			newslist.setHasMore(obj.optBoolean("has_more"));
		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzList() exception when parsing: " + e.getMessage());
			// Any parse failure discards items already added and returns null, so callers must
			// handle null as well as an empty list.
			newslist = null;
		}
		catch (NullPointerException e)
		{
			// A null response also ends here, because building a JSONObject from null throws a
			// NullPointerException.
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzList() exception when parsing: " + e.getMessage());
			newslist = null;
		}
		return newslist;
	}

	/**
	 * Get a single buzz. Also get the comments
	 **/
	public static Bundle getBuzzSingle(String newsID, int numCom, boolean mostRecent) {
		// numCom tells the server how many comments to embed in the returned buzz.
		String result = getRequest("buzzes/" + newsID, true, "num_comments", Integer.toString(numCom), "mostRecent", Boolean.toString(mostRecent));

		ArrayList<News> newsArray = new ArrayList<News>();

		try {
			// The reply is a single buzz object, not an "elements" wrapper.
			JSONObject ln = new JSONObject(result);
			News n = new News(ln);
			newsArray.add(n);

		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingle() exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingle() exception when parsing: " + e.getMessage());
		}

		// The Bundle is returned even after a parse failure, then holding an empty "newsArray";
		// callers detect failure by the empty list, not by null.
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsArray", newsArray);
		return bundle;
	}

	/**
	 * Get buzz list for user
	 **/
	public static Bundle getBuzzListUser(int limit, String sinceID, long userID, boolean mostRecent) {
		if (sinceID == null)
			sinceID = "0";

		// Same paging parameters as getBuzzList, but scoped to the buzzes of the given user id.
		String result = getRequest("users/" + userID + "/buzzes", true, "since_id", sinceID, "count", Integer.toString(limit), "mostRecent", Boolean
																															.toString(mostRecent));

		ArrayList<News> newsArray = new ArrayList<News>();
		// Stays false when parsing fails, so a failed page does not invite loading more.
		boolean hasMore = false;
		try {
			JSONObject obj = new JSONObject(result);

			JSONArray news = obj.getJSONArray("elements");

			for (int i = 0; i < news.length(); i++) {
				JSONObject ln = news.getJSONObject(i);
				newsArray.add(new News(ln));
			}
			hasMore = obj.optBoolean("has_more");

		}
		catch (JSONException e)
		{
			// On failure the list keeps whatever buzzes were parsed before the error, e.g. two of
			// five if the third element is malformed.
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzListUser() exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzListUser() exception when parsing: " + e.getMessage());
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("newsArray", newsArray);
		bundle.putBoolean("hasMore", hasMore);
		return bundle;
	}

	/** Get the comments for a single buzz **/
	public static Bundle getBuzzComments(String id, String sinceID, int limit, boolean mostRecent) {

		boolean hasMore = false;
		if (sinceID == null)
			sinceID = "0";

		// Comments are paged like the buzz feeds, with since_id, count and mostRecent.
		String result = getRequest("buzzes/" + id + "/comments", true, "since_id", sinceID, "count", Integer.toString(limit), "mostRecent", Boolean
																														.toString(mostRecent));

		ArrayList<Comment> commentArray = new ArrayList<Comment>();
		try {
			JSONObject obj = new JSONObject(result);

			JSONArray comments = obj.getJSONArray("elements");

			for (int i = 0; i < comments.length(); i++) {
				JSONObject com = comments.getJSONObject(i);
				Comment c = new Comment(com);
				commentArray.add(c);
			}

			hasMore = obj.optBoolean("has_more");

		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingleComments() exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingleComments() exception when parsing: " + e.getMessage());
		}

		Bundle bundle = new Bundle();
		// Stored under "commentsArray", not "newsArray", alongside "hasMore".
		bundle.putSerializable("commentsArray", commentArray);
		bundle.putBoolean("hasMore", hasMore);
		return bundle;

	}

	/** get the buzz associated with an event id **/
	public static Bundle getBuzzSingleByEventId(long ownerId, long eventId, int numComments) {

		// by event id
		String result = getRequest("buzzes/byevent", true, "event_id", Long.toString(eventId), "event_owner_id", Long.toString(ownerId), "num_comments", Integer
																																	.toString(numComments));

		// The buzz is looked up by the event id and its owner's id together, with numComments
		// comments embedded; the result is shaped like getBuzzSingle's.
		ArrayList<News> newsArray = new ArrayList<News>();
		try {
			JSONObject ln = new JSONObject(result);
			News n = new News(ln);
			newsArray.add(n);

		}
		catch (JSONException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			DebugLog.logVerbose(serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("newsArray", newsArray);
		return bundle;

	}

	/** Post a buzz comment **/
	public static String addBuzzComment(String buzzID, String comment) {

		String id = null;
		String result = null;
		String req = "buzzes/" + buzzID + "/comments/add";

		// A null comment skips the request, so the method returns null without contacting the
		// server.
		if (comment != null)
			result = postRequest(req, true, "comment", comment);

		if (result != null) {

			try {
				JSONObject obj = new JSONObject(result);
				// optString does not throw when "id" is absent, so only a failed request or an
				// unparseable reply leaves id null.
				id = obj.optString("id");
			}
			catch (JSONException f) {
				DebugLog.logVerbose(serviceName, "BuzzRestCalls.putBuzzCommentAdd() exception when parsing: " + f.getMessage());
			}
		}

		return id;

	}

	/** Post a buzz **/
	public static String addBuzz(String buzzText) {

		String id = null;
		String result = null;

		// Text that StringUtils.isEmpty rejects is never sent, and null is returned.
		if (!StringUtils.isEmpty(buzzText))
			result = postRequest("buzzes/add", true, "status", buzzText);

		if (result != null) {

			try {
				JSONObject obj = new JSONObject(result);
				// Unlike addBuzzComment, a parse error here is not logged; it simply leaves id
				// null.
				id = obj.optString("id");
			}
			catch (JSONException f) {
			}
		}

		return id;

	}

	/** Delete a buzz comment **/
	public static void deleteBuzzComment(String buzzID, String commentId) {
		// The response is ignored, so callers cannot tell whether the deletion took effect; like
		// and unlike below behave the same way.
		postRequest("buzzes/" + buzzID + "/comments/" + commentId + "/delete", true);
	}

	/** Like a buzz **/
	public static void likeBuzz(String buzzID) {
		postRequest("buzzes/" + buzzID + "/like", true);
	}

	/** Unlike a buzz **/
	public static void unlikeBuzz(String buzzID) {
		postRequest("buzzes/" + buzzID + "/unlike", true);
	}

	public static boolean deleteBuzz(String buzzID) {
		String s = postRequest("buzzes/" + buzzID + "/delete", true);
		// Success is judged only by postRequest returning a non-null body; its content is not
		// inspected.
		return s != null;
	}

}
