/*
 * Serializable model of a travel destination or ticket, built from a JSON object or as an empty
 * placeholder. The JSON constructor reads the id and name from either the destination_* keys or
 * the plain keys, and reads all other fields the same way in both cases. The expiry helpers
 * compare expireDate with the current clock, and return -1 when no expiry is set.
 */
package com.belranix.android.activities.passport;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import unnamed.StringUtils;

public class PassportDestination implements Serializable {
	/**
	 * Id given to the home placeholder row that PassportActivity adds.
	 */
	public static final int TRAVEL_HOME_DUMMY_LIST_ITEM_ID = -6;
	
	public final static String DESTINATION_NEW_YORK = "New York City";
	public final static String DESTINATION_LOS_ANGELES = "Los Angeles";
	public final static String DESTINATION_SAN_FRANCISCO = "San Francisco";
	public final static String DESTINATION_CHICAGO = "Chicago";
	public final static String DESTINATION_LONDON = "London";
	public final static String DESTINATION_TOKYO = "Tokyo";
	public final static String DESTINATION_HOND_KONG = "Hong Kong";
	public final static String DESTINATION_SHANGHAI = "Shanghai";
	public final static String DESTINATION_SYDNEY = "Sydney";
	public final static String DESTINATION_SEOUL = "Seoul";


	private static final long serialVersionUID = 3727385580419176978L;
	/**
	 * Both constructors overwrite this initial price. The JSON one uses the price key, which gives
	 * 0 when absent; the no-arg one sets 0.
	 */
	private final int DEFAULT_POINTS_COST = 100;
	/**
	 * Millisecond units used by getTicketHoursLeft.
	 */
	private final int HOUR = 1000 * 60 *60;
	private final int MINUTE = 1000 * 60;

	private long id;
	private boolean isPopularDestination;
	private String name;
	private String state;
	private String country;
	private double latitude;
	private double longitude;
	private int distanceAwayKM;
	private Date expireDate;
	private int price = DEFAULT_POINTS_COST;
	private boolean isUnlocked;
	private String imageUrl = "";

	public PassportDestination(JSONObject jsonObject) {
		this(jsonObject, false);
	}

	/**
	 * getDestinationInfo selects destination_id and destination_name over id and name; no other
	 * key depends on it.
	 */
	public PassportDestination(JSONObject jsonObject, boolean getDestinationInfo) {
		if (getDestinationInfo) {
			setId(jsonObject.optLong("destination_id"));
			setName(jsonObject.optString("destination_name"));
		}
		else {
			setId(jsonObject.optLong("id"));
			setName(jsonObject.optString("name"));
		}
		setPopularDestination(jsonObject.optBoolean("famous", false));
		setPrice(jsonObject.optInt("price"));
		setImageUrl(jsonObject.optString("picture_url"));
		// Unlocked defaults to true when the key is absent, whereas the no-arg constructor leaves
		// it false.
		setUnlocked(jsonObject.optBoolean("unlocked", true));
		// An absent expires value becomes -1, which setExpireDate ignores, so expireDate stays
		// null and getMillisLeft returns -1.
		setExpireDate(jsonObject.optLong("expires", -1));
		// Missing coordinates are stored as -1.
		setLatitude(jsonObject.optDouble("latitude", -1));
		setLongitude(jsonObject.optDouble("longitude", -1));
		setCountry(jsonObject.optString("country"));
		setState(jsonObject.optString("state"));
	}

	public PassportDestination() {
		name = "";
		price = 0;
		isUnlocked = false; // false by default
		distanceAwayKM = 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isPopularDestination() {
		return isPopularDestination;
	}

	public void setPopularDestination(boolean isPopularDestination) {
		this.isPopularDestination = isPopularDestination;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getDistanceAwayKM() {
		return distanceAwayKM;
	}

	public void setDistanceAwayKM(int distanceAwayKM) {
		this.distanceAwayKM = distanceAwayKM;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	/**
	 * Returns the number of milliseconds until this ticket expires.
	 *
	 * @return -1 if there is no expire date
	 */
	public long getMillisLeft() {
		return expireDate == null ? -1 : expireDate.getTime() - System.currentTimeMillis();
	}

	/**
	 * Whole hours are truncated, with two roundings. 23h57m gives 24, 0h30m gives 1, and 5h50m
	 * gives 5. An expired ticket yields 0 or a negative number, and -1 means there is no expiry.
	 */
	public int getTicketHoursLeft() {
		int result = -1;
		if (expireDate != null) {
			long difference = (expireDate.getTime() - System.currentTimeMillis());
			result = (int) (difference / HOUR);
			difference -= (result * HOUR);
			int minutes = (int) (difference / MINUTE);
			// 23 hours and 55 minutes or more are rounded up to 24 hours.
			if (result == 23 && minutes >= 55) {
				result = 24;
			}
			else if (result == 0 && difference > 0) {
				result = 1;
			}
		}

		return result;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	/**
	 * Zero or negative values are ignored, leaving any earlier expireDate in place.
	 */
	public void setExpireDate(long expiryDateInLong) {
		if (expiryDateInLong > 0) {
			expireDate = new Date(expiryDateInLong);
		}
	}

	/**
	 * The display string which combines the city name with the state
	 * for destinations in the US (if the state exists).
	 */
	public String getNameAndLocationString() {
		StringBuilder locationString = new StringBuilder();
		locationString.append(name);

		// For example, name "Austin" with country "US" and state "TX" gives "Austin, TX"; any
		// other country gives the name alone.
		if (!StringUtils.isEmpty(country)) {
			// currently we only return the state when the country is the US.
			if ("US".equals(country)) {
				if (!StringUtils.isEmpty(state)) {
					locationString.append(", ").append(state);
				}
			}
		}

		return locationString.toString();
	}
}
