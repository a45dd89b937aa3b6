/*
 * Models one feed item: its creator, an optional picture or gift, its location, its counters and a
 * page of comments. It is built from a server JSON object, whose buzz, creator and comments
 * sections feed the setters, or rebuilt from a Parcel that writeToParcel wrote. The creator is
 * looked up in AppController's user store by id and updated in place, so the same User object may
 * be shared elsewhere. Items order newest first through compareTo. Favorite state is read from and
 * written to the creator rather than kept here.
 */
package com.belranix.android.connector;

import android.os.Parcel;
import android.os.Parcelable;

import com.belranix.android.connector.enums.FavoriteStatus;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.DisplayFormatter;
import unnamed.StringUtils;

public class News implements Parcelable, Comparable{
	private static final Object DEFAULT_COUNTRY = "US";
	private Picture picture = null;
	private String caption;
	private String buzzType;
	private User user;
	private Gift gift = null;
	private ArrayList<Comment> comments;
	/**
	 * Creation time as a long, read by compareDate and passed to DisplayFormatter.timeAgoShort for
	 * display.
	 */
	private long createdDate;
	private double distance;
	/**
	 * Copied from has_more in the comments section of the JSON.
	 */
	private boolean hasMore;
	private String mBuzzId;
	private int totalComments;
	/**
	 * Filled from the is_commented value of buzz_perspectival, read as an int.
	 */
	private int commentedCount;
	private int likeCount;
	private int viewCount;
	private boolean liked;
	private boolean approved;
	private boolean visible;
	private String mCountry;
	private String mState;
	private String mCity;

	@Override
	public int compareTo(Object o) {
		// The cast has no type check, so comparing with anything that is not a News throws
		// ClassCastException.
		return compareDate((News)o);
	}

	public News() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Country, state and city are not
	 * in the stream, so they are null after unparceling.
	 */
	public News(Parcel in) {
		picture = (Picture) in.readValue(Picture.class.getClassLoader());
		caption = in.readString();
		buzzType = in.readString();
		user = (User) in.readValue(User.class.getClassLoader());
		gift = (Gift) in.readValue(Gift.class.getClassLoader());
		// A fresh list is needed because readList appends into the list it is given.
		comments = new ArrayList<Comment>();
		in.readList(comments, Comment.class.getClassLoader());
		createdDate = in.readLong();
		distance = in.readDouble();
		mBuzzId = in.readString();
		totalComments = in.readInt();
		commentedCount = in.readInt();
		likeCount = in.readInt();
		viewCount = in.readInt();
		// Booleans travel as single bytes, 1 for true and 0 for false.
		liked = in.readByte() == 1;
		hasMore = in.readByte() == 1;
		approved = in.readByte() == 1;
		visible = in.readByte() == 1;
	}

	public News(JSONObject o) {
		// A null object leaves every field at its default value.
		if(o != null){
			//deal with buzz
			JSONObject buzz = o.optJSONObject("buzz");
			setBuzzType(buzz.optString("buzz_type"));
			setCaption(buzz.optString("caption"));
			setCreatedDate(buzz.optLong("created_date"));

			//deal with creator
			JSONObject creator = buzz.optJSONObject("creator");
			// Reuses the cached User for this creator id when one exists, so fillPartialProfile
			// updates that shared object instead of making a second one.
			User user = AppController.getUser(creator.optLong("id"));
			if (user == null) {
				user = new User();
			}
			user.fillPartialProfile(creator, false);
			setUser(user);

			// from where
			JSONObject createdLocation = buzz.optJSONObject("created_location"); 
			setCity(createdLocation.optString("city"));
			setCountry(createdLocation.optString("country"));
			setState(createdLocation.optString("state"));
			setDistance(createdLocation.optJSONObject("location_perspectival").optDouble("distance_in_mi"));

			// Kept apart from the parsed comment list, whose size covers only the comments this
			// response carried.
			this.totalComments = buzz.optInt("total_num_comments");

			//deal with comments
			ArrayList<Comment> comments = new ArrayList<Comment>();
			JSONObject cs = o.optJSONObject("comments");
			JSONArray elements = cs.optJSONArray("elements");
			for(int i = 0; i < elements.length(); i++){
				JSONObject cmt = elements.optJSONObject(i);
				// Null array slots are skipped instead of becoming empty comments.
				if(cmt != null){
					comments.add(new Comment(cmt));
				}
			}
			setHasMore(cs.optBoolean("has_more"));
			setComments(comments);

			//deal with buzz
			mBuzzId = buzz.optString("id");
			viewCount = buzz.optInt("total_view_count");
			approved = buzz.optBoolean("is_approved");
			setLikeCount(buzz.optInt("total_num_likes"));
			JSONObject perspectival = buzz.optJSONObject("buzz_perspectival");
			liked = perspectival.optBoolean("is_liked");
			commentedCount = perspectival.optInt("is_commented");

			// Every item parsed from JSON starts not visible, and only setVisible changes that
			// later.
			setVisible(false);

			// Only BUZZ_MEDIA items get a Picture, built from item_id and image_url and tagged
			// with the creator's id when there is one.
			if (getBuzzType().equals("BUZZ_MEDIA")) {
				String imageUrl = buzz.optString("image_url");
				if (imageUrl != null) {
					Picture pic = new Picture();
					pic.setPictureId(buzz.optLong("item_id"));
					pic.setUrl(imageUrl);
					User u = getUser();
					if (u != null) {
						pic.setUserId(u.getId());
					}

					setPicture(pic);
				}
			}

			// A BUZZ_GIFT item gets a Gift only when the gift object exists. It becomes clickable
			// only when action_url is non-empty and not the literal text "null", which optString
			// returns for a JSON null.
			if (getBuzzType().equals("BUZZ_GIFT")) {
				JSONObject g = buzz.optJSONObject("gift");
				Gift gift  = null;
				if(g != null){
					gift = new Gift(g);
					String actionUrl = g.optString("action_url");
					if(!StringUtils.isEmpty(actionUrl) && !actionUrl.equals("null")) {
						gift.setClickUrl(actionUrl);
						gift.setClickable(true);
					}
					setGift(gift);
				}
			}

		}
	}

	public String getCaption() {
		// Never returns null: a missing caption reads as an empty string.
		return caption != null ? caption : "";
	}

	public void setCaption(String caption) {
		this.caption = caption;
		// Stored trimmed, so "  hi " becomes "hi".
		if (this.caption != null) {
			this.caption = this.caption.trim();
		}
	}

	public ArrayList<Comment> getComments() {
		if(comments != null){
			// Sorts the stored list in place on every call with Comment.sortByDateComparator, so
			// callers get the same list object reordered, not a copy.
			Collections.sort(comments, Comment.sortByDateComparator);
		}
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public void clearComments() {
		this.comments.clear();
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public void setPicture(Picture pic) {
		this.picture = pic;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getBuzzType() {
		return buzzType;
	}

	public void setBuzzType(String buzzType) {
		this.buzzType = buzzType;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public String getFormattedCreatedDate(){
		return DisplayFormatter.timeAgoShort(this.createdDate);
	}


	public Picture getPicture() {
		return picture;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

	public Gift getGift() {
		return gift;
	}

	public double getDistance() {
		return distance;
	}


	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * Orders newest first: a createdDate of 200 against 100 returns -1, so the 200 item sorts
	 * ahead, and equal dates return 0.
	 */
	public int compareDate(News n){
		if(createdDate > n.getCreatedDate())
			return -1;
		else if(createdDate == n.getCreatedDate())
			return 0;

		return 1;
	}

	public String getBuzzId() {
		return mBuzzId;
	}

	public void setBuzzId(String buzzId) {
		mBuzzId = buzzId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		// Negative counts are clamped to zero, so -3 is stored as 0.
		if (likeCount < 0) {
			this.likeCount = 0;
		} else {
			this.likeCount = likeCount;
		}
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}


	public void setLiked(boolean liked) {
		this.liked = liked;		
	}

	public boolean isLiked() {
		return this.liked;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public boolean isApproved() {
		return this.approved;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public String toJson(){
		return DisplayFormatter.getNewsLocation(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// This write order is the contract for the Parcel constructor, so adding or reordering a
		// field has to be done in both places.
		dest.writeValue(picture);
		dest.writeString(caption);
		dest.writeString(buzzType);
		dest.writeValue(user);
		dest.writeValue(gift);
		dest.writeList(comments);
		dest.writeLong(createdDate);
		dest.writeDouble(distance);
		dest.writeString(mBuzzId);
		dest.writeInt(totalComments);
		dest.writeInt(commentedCount);
		dest.writeInt(likeCount);
		dest.writeInt(viewCount);
		dest.writeByte((byte) (liked ? 1 : 0));
		dest.writeByte((byte) (hasMore ? 1 : 0));
		dest.writeByte((byte) (approved ? 1 : 0));
		dest.writeByte((byte) (visible ? 1 : 0));
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public int getCommentedCount() {
		return commentedCount;
	}

	public void setCommentedCount(int commentedCount) {
		this.commentedCount = commentedCount;
	}

	public boolean isFavorite() {
		// Favorite state lives on the creator, so this is false when there is no user.
		return user != null ? FavoriteStatus.FAVORITE.equals(user.getFavoriteStatus()) : false;
	}

	public void setFavorite(boolean favorite) {
		// Does nothing when there is no user.
		if (user != null) {
			user.setFavorite(favorite);
		}
	}

	public long getUserId() {
		// Returns 0 when no creator is attached.
		return user != null ? user.getId() : 0;
	}
}
