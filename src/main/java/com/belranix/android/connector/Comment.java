/*
 * A serializable comment or like, told apart by the COMMENT or LIKE type string, with text, id,
 * distance, timestamp and author. It can be filled from a JSON object. A comparator orders
 * comments by ascending timestamp.
 */
package com.belranix.android.connector;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

import unnamed.AppController;
import unnamed.DisplayFormatter;

public class Comment implements Serializable 
{

	private static final long serialVersionUID = -8815923504685363449L;
	private String comment;
	private String commentID;
	private double distance;
	/**
	 * Milliseconds since the epoch, as passed to DateFormat.format(CharSequence, long).
	 */
	private long timestamp;
	public final static String COMMENT_TYPE_COMMENT = "COMMENT";
	public  final static String COMMENT_TYPE_LIKE = "LIKE";
	private String commentType;
	private User user = null;
	
	public String getFormatedTimestamp()
	{
        String datePattern = DATE_FORMAT_STRING;
        
        String formatedTimestamp = DateFormat.format(datePattern, timestamp).toString();
        return formatedTimestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getShortTimestampString(Context context)
	{
        return DisplayFormatter.timeAgoShort(this.timestamp);
	}
	
	/**
	 * Never returns null; a null comment reads as an empty string.
	 */
	public String getComment() {
		if (comment != null)
			return comment;
		else
			return "";
	}

	/**
	 * Stores the trimmed text; null stays null.
	 */
	public void setComment(String comment) {
		this.comment = comment;
		if(this.comment != null)
		{
			this.comment = this.comment.trim();
		}
	}
	
	public User getUser()
	{
		return user;
	}
	
	public void setUser(User user)
	{
		this.user = user;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getCommentID() {
		return commentID;
	}

	public double getDistance()
	{
		return this.distance;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCommentType() {
		return commentType;
	}
	
	/**
	 * Explicit comparisons give -1, 0 or 1 for any two long timestamps without subtraction, so the
	 * order is ascending and equal times compare as 0.
	 */
	public static Comparator<Comment> sortByDateComparator = new Comparator<Comment>()
			{		
				public int compare(Comment object1, Comment object2) 
				{									
					return compareTimestamps(object1, object2);
				}			
				
				public int compareTimestamps(Comment _comment1, Comment _comment2)
				{
					if (_comment1.getTimestamp() > _comment2.getTimestamp())
						return 1;
					else if (_comment1.getTimestamp() < _comment2.getTimestamp())
						return -1;
					else 
						return 0;
				}	
			};
	static final String DATE_FORMAT_STRING = "MM/dd/yy kk:mm";
	public Comment() {
	}


	/**
	 * optString gives "" and optLong gives 0 for missing keys, and a missing distance becomes NaN.
	 * created_location and its location_perspectival object must be present, or the chained calls
	 * throw NullPointerException.
	 */
	public Comment(JSONObject jObj)  {
		
		this.setComment(jObj.optString("message"));
		this.setTimestamp(jObj.optLong("created_date"));
		
		JSONObject commentObject = jObj.optJSONObject("created_location");
		double distance = commentObject.optJSONObject("location_perspectival").optDouble("distance_in_mi");
		this.setDistance(distance);
		this.setCommentID(jObj.optString("id"));
		
		JSONObject creatorObject = jObj.optJSONObject("creator");
		// The creator is optional. A user cached in AppController under the creator id is
		// preferred; otherwise a partial profile is built from the creator JSON.
		if (creatorObject != null)
		{
			long user_id = creatorObject.optLong("id");
			User user = AppController.getUser(user_id);
			if (user == null)
			{
				user = new User();
				user.fillPartialProfile(creatorObject, false);
			}
			this.setUser(user);
		}
	}
}
