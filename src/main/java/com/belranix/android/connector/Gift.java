/*
 * Holds one gift item filled from a JSON object, either through the constructors (catalog fields
 * such as stock and category) or through fillFromUser (an owned count kept in number). Absent keys
 * fall back to the JSON opt defaults, 0 for numbers and "" for strings. Equality and hashing use
 * only id, so gifts with the same id collide in sets and maps whatever their count or stock.
 */
package com.belranix.android.connector;

import com.belranix.android.BaseConstants;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Serializable {

	private static final long serialVersionUID = -1570799322337555278L;

	private int id;
	private String name;
	private int points;

	private String giftUrl;
	/**
	 * Count kept apart from stock: fillFromUser copies the JSON "stock" value here and
	 * incrementNumber raises it by one.
	 */
	private int number;
	private int stock;
	private int categoryId;
	private String categoryName;

	private boolean isClickable = false; // indicates that there's a clickable action associated with this gift
	/**
	 * Both JSON paths may set this, but only fillFromUser also sets isClickable; the constructor
	 * leaves isClickable false even when action_url is present.
	 */
	private String clickUrl = null;

	/**
	 * Attribute name that Message.parseGiftMessage searches for in chat markup to pull out a
	 * gift's click URL.
	 */
	public static String TAG_CLICK_URL = "actionUrl";

	public Gift() { }

	/**
	 * Absent keys give 0 or ""; number is not read here and stays 0.
	 */
	public Gift( JSONObject json) {
		setId(json.optInt("id"));
		setName(json.optString("name"));
		setPoints(json.optInt("points"));
		setStock(json.optInt("stock"));
		setCategoryId(json.optInt("category_id"));
		setCategoryName(json.optString("category_name"));
		setGiftUrl(json.optString("image_url"));

		setClickUrl(json.optString("action_url"));
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int i) {
		this.number = i;
	}

	public void incrementNumber() {number++;}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * Appends the thumbnail suffix, so an image_url of "x" yields "x_tn.gif".
	 */
	public String getGiftUrlFull() {
		return getGiftUrl() + "_tn.gif";
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getStock() {
		return stock;
	}

	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Unlike the constructor, puts the JSON "stock" value into number and leaves stock and the
	 * category fields untouched; clickUrl changes only when action_url holds a non-null value,
	 * which also marks the gift clickable.
	 */
	public void fillFromUser(JSONObject json) throws JSONException {
		setId(json.optInt("id"));
		setName(json.optString("name"));
		setPoints(json.optInt("points"));
		setGiftUrl(json.optString("image_url"));

		setNumber(json.optInt("stock"));

		if (json.has("action_url") && json.get("action_url") != JSONObject.NULL) {
			setClickUrl(json.getString("action_url"));
			setClickable(true);
		}
	}


	/**
	 * Runs the plain constructor first, then replaces the image URL with pictureUrl; when that key
	 * is absent the URL becomes "" instead of keeping image_url.
	 */
	public Gift(JSONObject json, boolean fromNative) {
		this(json);
		if (fromNative) {
			setGiftUrl(json.optString("pictureUrl"));
		}
	}

	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Gift)) {
			return false;
		}
		Gift o = (Gift) other;
		return id == o.id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		// Only in test mode are the fields printed, with the identity hash as eight hex digits;
		// otherwise Object.toString is used.
		return BaseConstants.testMode ? String.format(Locale.US, "Gift@%08x{id=%d, name=%s, stock=%d, number=%d}", System.identityHashCode(this), id, name, stock, number) : super.toString();
	}

}
