/*
 * Holds one member's profile as a mutable record filled from three sources: a SOAP response in the
 * SoapObject constructor, JSON in fillPartialProfile and fillFullProfile, or a HashMap carrying
 * only id, name and picture. The SOAP constructor, fillFullProfile and fillPartialProfile (when
 * not called from the full fill) store the result in the shared UserCache. Every favorite-status
 * change is mirrored into FavoriteStatusCache under the current id, so id must be set before
 * favorite status. updateUser merges a newer copy with the same id into this instance. Custom
 * readObject/writeObject persist only a subset of fields in a fixed order, and equality, hashing
 * and ordering rest on id.
 */
package com.belranix.android.connector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.enums.BodyType;
import com.belranix.android.connector.enums.Ethnicity;
import com.belranix.android.connector.enums.FavoriteStatus;
import com.belranix.android.connector.enums.FriendStatus;
import com.belranix.android.connector.enums.Interests;
import com.belranix.android.connector.enums.LookingFor;
import com.belranix.android.connector.enums.RelationshipStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.AgeUtils;
import unnamed.AppContext;
import unnamed.AppResources;
import unnamed.CurrentUser;
import unnamed.FavoriteStatusCache;
import unnamed.LocationInfo;
import unnamed.NetworkHelper;
import unnamed.SettingsStore;
import unnamed.SexAgeUtils;
import unnamed.DebugLog;
import unnamed.StringIdentifiable;
import unnamed.StringUtils;
import unnamed.UserCache;

/**
 * Serialization goes only through the private readObject and writeObject below, so any field they
 * do not handle comes back at its Java default (0, false, null) after deserialization, not at its
 * declared initializer.
 */
public class User implements StringIdentifiable, Serializable, Comparable<User> {


	/**
	 * Must stay unchanged for streams written earlier to be read back; the field order in
	 * writeObject and readObject is part of that stream format too.
	 */
	private static final long serialVersionUID = 29160049540746645L;
	private long id;
	private String firstName;
	private String pictureUrl;
	private boolean isOnline;
	/**
	 * Stays -1 when the SOAP response has no lastSeen; compareTo ranks larger values first when
	 * last messages are not both present.
	 */
	private long lastSeenTime;
	/**
	 * Stored unrounded; getDistance rounds it, and buildTravelingLocation treats negative values,
	 * such as the SOAP default -1, as unknown.
	 */
	private double distance;
	private String city;
	private String state;
	private String country;
	private double latitude;
	private double longitude;
	private String zip;
	/**
	 * Numeric code from SexAgeUtils.sexStringToCode; 0 is shown as "Ask me" by getSex and as 'u'
	 * by getSexFirstLetter.
	 */
	private int sex;
	/**
	 * Cache for getAge: 0 means not computed yet, -1 means computing failed, anything else is
	 * returned directly.
	 */
	private int age;
	private String statusMsg;
	private int points;
	private int interestedIn;
	private Date birthdayDate;
	private FriendStatus friendStatus;
	private boolean isBlocked;
	private String about;
	/**
	 * Feature values joined with no separator, as built by fillFullProfile and addUnlockedFeature.
	 */
	private String unlockedFeatures;
	private FavoriteStatus favoriteStatus;
	private boolean deleted;
	private boolean isMeetMeUser = false;

	private int height;
	private int weight;
	/**
	 * Comma-separated numeric ids in the form fillFullProfile builds, e.g. "2,5", parsed back by
	 * getLookingForAsEnum; interests and bodyType below use the same format.
	 */
	private String lookingFor;
	private int relationshipStatus;
	private String interests;
	private String bodyType;
	private int ethnicity;
	private int friendSource;

	//Backstage
	private int backstagePoints;
	private int backstageCount;
	private int backstageRatingAvg;
	private int backstageRatingCount;
	private int backstageRating;

	/**
	 * -1 from SOAP when eventId is absent; updateUser copies it from another user only when it is
	 * positive.
	 */
	private long pictureEventId;

	//Search Preferences
	private int searchUsersOfSex = 0;
	private int searchUsersInterestedIn = 0;
	private int searchMinAge;
	private int searchMaxAge;
	private boolean searchHasPicture = false;
	private boolean photoFilter = false;
	/**
	 * Comma-separated ethnicity ids; both fill paths pass the value through AgeUtils.zeroIfBlank
	 * before storing it.
	 */
	private String searchEthnicityMulti;
	private int searchLevel;

	private long shakeToChatAnonymousLockTime = 0;

	/**
	 * Each loaded flag tells whether the list next to it has been filled from the server;
	 * readObject clears all three because the lists are not serialized.
	 */
	private boolean profilePicturesLoaded = false;
	private List<Picture> profilePictures;
	private boolean backstagePicturesLoaded = false;
	private List<Picture> backstagePictures;
	private boolean giftsLoaded = false;
	private List<Gift> gifts;
	/**
	 * -1 until a count is known; the SOAP constructor also uses -1 when confirmedFriendsCount is
	 * absent.
	 */
	private int friendsCount = -1;

	private boolean isChatLocked = false;

	private boolean icebreakerBusy = false;

	private long meetmeId;

	private long facebookId;

	private boolean requestSentByUser;

	private int usersFavoritedMeCount = 0;

	private int favoritesCount = 0;

	private boolean isUserTraveling = false;

	private String travelingCity;
	private String travelingState;
	private long travelingCityId;
	private String travelingCountry;
	private String adPartnerInstallLink;

	private boolean isVipSubscriptionBought = false;
	private boolean isUserAdPartner = false;

	private boolean isFriendShipUser;

	private int friendShipStatus;

	private long friendId;

	private String friendName;

	private boolean hasEmailNotification = false;

	private boolean isFullProfileLoaded = false;

	/**
	 * Drives the first ordering rule in compareTo; updateUser replaces it only with a non-null
	 * message.
	 */
	private Message lastMessage;

	/**
	 * Creates a user whose fields keep their declared initial values, to be populated by
	 * fillPartialProfile or fillFullProfile.
	 */
	public User() { }


	/**
	 * Reads only userId, userName and picUrl and does not touch UserCache; a missing userId
	 * unboxes a null Long into setId and throws NullPointerException.
	 */
	public User(HashMap<String, Object> hash_user){

		setId((Long)hash_user.get("userId"));
		setFirstName((String)hash_user.get("userName"));
		setPictureUrl((String)hash_user.get("picUrl"));
	}

	/**
	 * A null userObj returns at once, leaving an empty user that is never cached. Missing numeric
	 * properties take the defaults passed here, e.g. id -1, distance -1, age 0.
	 */
	public User(SoapObject userObj, boolean overwriteCached){
		if(userObj == null)
			return;

		setFirstName(NetworkHelper.getSoapStringProperty(userObj, "firstName"));
		setBelranixID(NetworkHelper.getSoapStringProperty(userObj, "userName"));
		setId(NetworkHelper.getSoapLongProperty(userObj, "id", -1));
		setMeetMeId(NetworkHelper.getSoapLongProperty(userObj, "meetme_member_id", -1));
		setMeetMeUser(NetworkHelper.getSoapBooleanProperty(userObj, "meetme_user", false));
		setPictureUrl(NetworkHelper.getSoapStringProperty(userObj, "pictureUrl"));
		setPictureEventId(NetworkHelper.getSoapLongProperty(userObj, "eventId", -1));
		setStatusMsg(NetworkHelper.getSoapStringProperty(userObj, "extendedStatus"));
		setSex(NetworkHelper.getSoapStringProperty(userObj, "sex"));
		setAge(NetworkHelper.getSoapIntProperty(userObj, "age", 0));

		// Prefers "location" and falls back to "homeLocation"; when neither exists locationObj
		// stays null and is still passed to the NetworkHelper reads below.
		SoapObject locationObj = null;

		Object tempObj = userObj.getPropertySafely("location", null);
		if(tempObj != null){
			locationObj = (SoapObject) tempObj;
		}
		else{
			tempObj = userObj.getPropertySafely("homeLocation", null);
			if(tempObj != null){
				locationObj = (SoapObject) tempObj;
			}
		}

		setCity(NetworkHelper.getSoapStringProperty(locationObj, "city"));
		setState(NetworkHelper.getSoapStringProperty(locationObj, "state"));
		setCountry(NetworkHelper.getSoapStringProperty(locationObj, "country"));
		setDistance(NetworkHelper.getSoapDoubleProperty(locationObj, "distance", -1f));
		setZip(NetworkHelper.getSoapStringProperty(locationObj, "zip"));
		setLatitude(NetworkHelper.getSoapDoubleProperty(locationObj, "latitude", 0f));
		setLongitude(NetworkHelper.getSoapDoubleProperty(locationObj, "longitude", 0f));
		setPoints(NetworkHelper.getSoapIntProperty(userObj, "points", 0));
		setInterestedIn(NetworkHelper.getSoapIntProperty(userObj, "interestedIn", 0));
		setHeight(NetworkHelper.getSoapIntProperty(userObj, "height", 0));
		setWeight(NetworkHelper.getSoapIntProperty(userObj, "weight", 0));
		setLookingFor(NetworkHelper.getSoapStringProperty(userObj, "lookingFor"));
		setRelationshipStatus(NetworkHelper.getSoapIntProperty(userObj, "relationshipStatus", 0));
		setInterests(NetworkHelper.getSoapStringProperty(userObj, "interests"));
		setBodyType(NetworkHelper.getSoapStringProperty(userObj, "bodyType"));
		setEthnicity(NetworkHelper.getSoapIntProperty(userObj, "ethnicity", 0));
		setAbout(NetworkHelper.getSoapStringProperty(userObj, "about"));

		setUnlockedFeatures(NetworkHelper.getSoapStringProperty(userObj, "unlockedFeatures"));

		// Online can only be switched on here; any other or missing userStatus leaves isOnline at
		// false.
		String tempStr = NetworkHelper.getSoapStringProperty(userObj, "userStatus");
		if (tempStr != null && tempStr.equals("wichro.user_status_online")) {
			setOnline(true);
		}

		setLastSeenTime(NetworkHelper.getSoapLongProperty(userObj, "lastSeen", -1));

		// This string drives the favorite and blocked flags, not friendStatus:
		// "wichro.user_is_friend" marks a favorite, "wichro.user_has_blocked" marks blocked, and
		// any other or missing value clears both.
		tempStr = NetworkHelper.getSoapStringProperty(userObj, "friendStatus");

		if(tempStr != null){
			if(tempStr.equals("wichro.user_is_friend")){
				setFavorite(true);
				setBlocked(false);
			}
			else if(tempStr.equals("wichro.user_has_blocked")){
				setFavorite(false);
				setBlocked(true);
			}
			else{
				setFavorite(false);
				setBlocked(false);
			}
		}
		else{
			setFavorite(false);
			setBlocked(false);
		}

		setBackstagePoints(NetworkHelper.getSoapIntProperty(userObj, "backstagePoints", 0));
		setBackstageCount(NetworkHelper.getSoapIntProperty(userObj, "backstageCount", 0));
		setBackstageRatingAvg(NetworkHelper.getSoapIntProperty(userObj, "backstageRatingAvg", 0));
		setMyBackstageRating(NetworkHelper.getSoapIntProperty(userObj, "backstageRating", 0));
		setBackstageRatingCount(NetworkHelper.getSoapIntProperty(userObj, "backstageRatingCount", 0));

		// confirmedFriend sets FRIEND or NOT_FRIEND first, then a true pendingFriend overrides it
		// with PENDING, so these two steps must stay in this order.
		setFriend(NetworkHelper.getSoapBooleanProperty(userObj, "confirmedFriend"));
		if (userObj.hasProperty("pendingFriend")) {
			if (NetworkHelper.getSoapBooleanProperty(userObj, "pendingFriend")) {
				setPendingFriend();
			}
		}
		setNumberOfUsersFavorited(NetworkHelper.getSoapIntProperty(userObj, "numberOfUsersThatHaveFavoritedMe", 0));
		setFriendsCount(NetworkHelper.getSoapIntProperty(userObj, "confirmedFriendsCount", -1));
		if (userObj.hasProperty("chatLocked")) {
			setChatLocked(NetworkHelper.getSoapBooleanProperty(userObj, "chatLocked"));
		}

		SoapObject lastMessageObj = (SoapObject)userObj.getPropertySafely("lastMessage", null);
		if (lastMessageObj != null) {
			lastMessage = new Message(lastMessageObj);
		}

		setSearchPreferences(userObj);

		setIcebreakerBusy(NetworkHelper.getSoapBooleanProperty(userObj, "icebreakerBusy", false));
		setUserTraveling(NetworkHelper.getSoapBooleanProperty(userObj, "traveling", false));

		// When traveling_location is absent the traveling city, state and country stay null, so
		// buildTravelingLocation returns the askMe string.
		SoapObject passportCityObj = (SoapObject) userObj.getPropertySafely("traveling_location", null);

		if (passportCityObj != null) {
			SoapObject passportCityObj1 = passportCityObj;

			if (passportCityObj1 != null) {
				setTravelingCityId(NetworkHelper.getSoapLongProperty(passportCityObj1, "id", -1));
				setTravelingCity(NetworkHelper.getSoapStringProperty(passportCityObj1, "city"));
				setTravelingState(NetworkHelper.getSoapStringProperty(passportCityObj1, "state"));
				setTravelingCountry(NetworkHelper.getSoapStringProperty(passportCityObj1, "country"));
			}
		}

		setVipSubscriptionBought(NetworkHelper.getSoapBooleanProperty(userObj, "vipSubscription", false));
		// Replaces the isBlocked value chosen from friendStatus above; with no blocked property it
		// becomes false.
		setBlocked(NetworkHelper.getSoapBooleanProperty(userObj, "blocked", false));
		setUserAdPartner(NetworkHelper.getSoapBooleanProperty(userObj, "adPartner", false));
		setAdPartnerInstallLink(NetworkHelper.getSoapStringProperty(userObj, "install_link"));

		// Runs after every field is set so the cached user is complete; overwriteCached is passed
		// through as putUser's overwrite flag.
		UserCache.getInstance().putUser(this, overwriteCached);
	}

	public long getId() {
		return id;
	}

	@Override
	public String getStringID() {
		// Decimal form of the id, e.g. 42 gives "42" and a SOAP user without id gives "-1".
		return String.valueOf(getId());
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		// Trims on every read while the stored value stays untrimmed; null stays null.
		return firstName != null ? firstName.trim() : firstName;
	}

	/**
	 * A null, empty or whitespace-only name falls back to the localized someone string from the
	 * application context.
	 */
	public String getFirstNameOrDefaultValue() {
		String result;

		result = getFirstName();
		if (StringUtils.isBlank(result)) {
			result = AppContext.getApplication().getApplicationContext().getString(AppResources.StringIds.someone);
		}

		return result;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/** Gets the public user name (not the first name). */
	public String getBelranixID() {
		return belranixID;
	}

	public void setBelranixID(String belranixID) {
		this.belranixID = belranixID;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		this.isOnline = online;
	}

	/**
	 * Math.round rounds half up, e.g. 2.5 gives 3 and the unknown value -1 stays -1.
	 */
	public long getDistance() {
		return Math.round(distance);
	}

	public double getAccurateDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getLastSeenLong() {
		return lastSeenTime;
	}

	public void setLastSeenTime(long timestamp) {
		this.lastSeenTime = timestamp;
	}

	/**
	 * Unlike both setBirthdayDate overloads this keeps the cached age, so an age set earlier by
	 * the server is still returned by getAge.
	 */
	public void setBirthDateMillis(long timestamp) {
		this.birthdayDate = new Date(timestamp);
	}

	/**
	 * Resets the cached age so the next getAge recomputes it from this date.
	 */
	public void setBirthdayDate(Date birthdayDate) {
		this.birthdayDate = birthdayDate;
		age = 0;
	}

	/**
	 * Expects month/day/year such as 03/07/1990; a null or unparsable string is caught, logged and
	 * leaves birthdayDate null, so getAge then works from the default in getBirthdayDate.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setBirthdayDate(String birthdayDate) {
		age = 0;
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		try {
			this.birthdayDate = format.parse(birthdayDate);
		}
		catch (Exception e) {
			DebugLog.logError("skouterror", "no birthdate...", e);
			this.birthdayDate = null;
		}
	}

	public String getSex(){
		// Code 0 returns the literal "Ask me" rather than a SexAgeUtils label.
		if(sex == 0){
			return "Ask me";
		}
		else{
			return SexAgeUtils.sexCodeToLabel(sex);
		}
	}

    /**
     * Return the string resource id for the sex.
     * @param defaultResoureId the default res id.
     * @return the string resource id.
     */
    @StringRes
    public int getSexStringResourceId(@StringRes final int defaultResoureId)
    {
        return SexAgeUtils.resolveSexStringRes(sex, defaultResoureId);
    }

    /**
     * Return the string resource id for the sex, with -1 as the default.
     * @return the string resource id.
     */
    @StringRes
    public int getSexStringResourceId()
    {
        return SexAgeUtils.resolveSexStringRes(sex, -1);
    }

	public char getSexFirstLetter() {
		// Lowercase first character of the label, e.g. a label starting with "F" gives 'f'; code 0
		// gives 'u'.
		return (sex == 0) ? 'u' : SexAgeUtils.sexCodeToLabel(sex).toLowerCase().charAt(0);
	}

	public void setSex(String sex) {
		this.sex = SexAgeUtils.sexStringToCode(sex);
	}

	public void setSexInt(int sex) {
		this.sex = sex;
	}

	public String getStatusMsg(){
		String out = "";
		// Null, "-1" and "0" all mean no status and give ""; any other value is returned trimmed.
		if(statusMsg != null && !statusMsg.equals("-1") && !statusMsg.equals("0")){
			out = statusMsg.trim();
		}
		return out;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public void setCity(String sCity){
		// Digit-only strings, including "", become "" (e.g. "123" gives "", "Paris" stays); null
		// also becomes "", so city is never null after this setter.
		if(sCity == null || sCity.matches("[0-9]*"))
			city = "";
		else
			city = sCity;
	}

	public String getCity(){
		return city;
	}

	public void setCountry(String sCountry){
		// Same digit-only and null rule as setCity, applied to country.
		if(sCountry == null || sCountry.matches("[0-9]*"))
			country = "";
		else
			country = sCountry;
	}

	public String getCountry(){
		return country;
	}

	public void setState(String sState) {
		// Same digit-only and null rule as setCity, applied to state.
		if(sState == null || sState.matches("[0-9]*"))
			state = "";
		else
			state = sState;
	}

	public String getState() {
		return state;
	}

	public String getStateOrCountry() {
		// Falls back to country when state is null, empty or whitespace.
		return !StringUtils.isBlank(state) ? state : country;
	}

	/**
	 * A blank traveling city or country gives the localized askMe string. Country "US" includes
	 * the state, e.g. "Austin, TX, US"; any other country gives e.g. "Paris, FR".
	 */
	private String buildTravelingLocation(boolean extended) {
        String str;

		// show like 'City, Country'. But if country == USA - than show as 'City, State, Country'.
		// For extended case we also append distance
        if (StringUtils.isBlank(travelingCity)
                || StringUtils.isBlank(travelingCountry))
        {
            str = AppContext.getContext().getResources().getString(AppResources.StringIds.askMe);
        }
        else {
            StringBuilder sb = new StringBuilder();

            if ("US".equals(travelingCountry)) {
                sb.append(travelingCity).append(", ").append(travelingState).append(", ").append(travelingCountry);
            } else {
                sb.append(travelingCity).append(", ").append(travelingCountry);
            }
            if (extended) {
                // Uses the general distance field, not a traveling-specific value; isTeen calls
                // getAge, which may compute and cache the age as a side effect.
                String distanceStr = StringUtils.formatDistance(distance,
                        SettingsStore.getInstance().getDistanceUnitName(true),
                        isTeen());
                // Leaves out the suffix when the formatter yields "NaN" or distance is negative,
                // such as the SOAP default -1.
                if (!distanceStr.equals("NaN") && ! (distance < 0)) {
                    sb.append(", ").append(distanceStr);
                }
            }
            str = sb.toString();
        }

		return str;
	}

	public String getTravelingLocationString() {
		return buildTravelingLocation(false);
	}

	public String getTravelingLocationStringExtended() {
		return buildTravelingLocation(true);
	}

	public void setInterestedIn(int sInterestedIn) {
		interestedIn = sInterestedIn;
	}

	public String getInterestedIn(Context context) {
		return SexAgeUtils.getSexLabel(context, interestedIn);
	}

	public String getEnglishInterestedIn() {
		return SexAgeUtils.sexCodeToName(interestedIn);
	}

	public int getInterestedInInt() {
		return interestedIn;
	}

	public void setHeight(int sHeight) {
		height = sHeight;
	}

	public int getHeight() {
		return height;
	}

	public void setEthnicity(int sEthnicity) {
		ethnicity = sEthnicity;

	}

	public int getEthnicity() {
		return ethnicity;
	}

	public void setAbout(String sAbout) {
		// Null is stored as "", e.g. when the SOAP response has no about property.
		if(sAbout != null){
			about = sAbout;
		}
		else{
			about = "";
		}

	}

	public String getAbout() {
		return about;
	}

	/**
	 * Never returns null: with no birthday it returns the current date moved back 25 years, and
	 * getAge computes from that; getBirthdayDateReal exposes the raw null.
	 */
	public Date getBirthdayDate(){
		if(birthdayDate == null){
			Calendar birthdayCal = Calendar.getInstance();
			birthdayCal.setTimeInMillis(new Date().getTime());
			int currentYear = birthdayCal.get(Calendar.YEAR);

			birthdayCal.set(Calendar.YEAR, currentYear - 25);

			return birthdayCal.getTime();
		}
		else{
			return birthdayDate;
		}
	}

	public Date getBirthdayDateReal() {
		return birthdayDate;
	}

	/**
	 * A nonzero cached age, including a server value from setAge or the failure marker -1, is
	 * returned without recomputing. Otherwise the age is computed from getBirthdayDate and cached;
	 * a computed 0 cannot be cached and is recomputed on each call.
	 */
	public int getAge() {
		if (age != 0) return age;
		int newAge = AgeUtils.getAge(getBirthdayDate());
		if (newAge < 0) {
			//mark age so that we don't try to calc it again in future
			age = -1;
			return -1;
		}
		age = newAge;
		return age;
	}

	public FriendStatus getFriendStatus() {
		return friendStatus;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setFriend(boolean isFriend) {
		// Only FRIEND or NOT_FRIEND; PENDING comes from setPendingFriend or setFriendStatus.
		friendStatus = isFriend ? FriendStatus.FRIEND : FriendStatus.NOT_FRIEND;
	}

	private void setPendingFriend() {
		friendStatus = FriendStatus.PENDING;
	}

	public boolean isPendingFriend() {
		// Calling equals on the constant makes a null friendStatus return false instead of
		// throwing; isFriend and isFavorite below work the same way.
		return FriendStatus.PENDING.equals(friendStatus);
	}

	public boolean isFriend(){
		return FriendStatus.FRIEND.equals(friendStatus);
	}

	public boolean isFavorite(){
		return FavoriteStatus.FAVORITE.equals(getFavoriteStatus());
	}

	public void setFavorite(boolean isFavorite) {
		// Goes through setFavoriteStatus so FavoriteStatusCache is updated under the current id;
		// in the SOAP constructor id is already set when this runs.
		setFavoriteStatus(isFavorite ? FavoriteStatus.FAVORITE : FavoriteStatus.NOT_FAVORITE);
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public void setFriendStatus(FriendStatus friendStatus){
		this.friendStatus = friendStatus;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		// Negative values clamp to 0, e.g. -5 gives 0; fillFullProfile assigns the field directly
		// and bypasses this clamp.
		if(points < 0)
			this.points = 0;
		else
			this.points = points;
	}

	public String getUnlockedFeatures() {
		return unlockedFeatures;
	}

	public void setUnlockedFeatures(String unlockedFeatures) {
		this.unlockedFeatures = unlockedFeatures;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isHasEmailNotification() {
		return hasEmailNotification;
	}

	public void setHasEmailNotification(boolean hasEmailNotification) {
		this.hasEmailNotification = hasEmailNotification;
	}

	/**
	 * Runs fillPartialProfile with caching off, then the profile-only fields. Keys read with
	 * getInt, getString and similar are required: a missing one throws JSONException, which is
	 * printed, so fields assigned before it keep their new values and later ones keep their old
	 * values.
	 */
	public void fillFullProfile(JSONObject profileJSON) {
		fillPartialProfile(profileJSON, true);

		try {
			if (!profileJSON.isNull("belranix_id")) {
				belranixID = profileJSON.getString("belranix_id");
			}
			// friends_count, favorited_me_count and height_mm are required, while favorites_count
			// falls back to 0.
			friendsCount = profileJSON.getInt("friends_count");
			usersFavoritedMeCount = profileJSON.getInt("favorited_me_count");
			favoritesCount = profileJSON.optInt("favorites_count", 0);
			height = profileJSON.getInt("height_mm");
			ethnicity = Ethnicity.findByString(profileJSON.optString("ethnicity", null)).getId();

			// Reset to "" first so a null or non-array value leaves it empty; each name's
			// getInterests value is then joined by commas, e.g. values 3 and 7 give "3,7", the
			// form getInterestsAsEnum parses.
			interests = "";
			if (!profileJSON.isNull("interests")) {
				JSONArray interestsJSON = profileJSON.optJSONArray("interests");

				if (interestsJSON != null) {
					for(int i = 0; i < interestsJSON.length(); i++) {
						if (interests.length() > 0) interests += ",";

						Interests interest = Interests.findByString(interestsJSON.getString(i));
						interests += interest.getInterests();
					}
				}
			}

			// Same reset-and-join scheme as interests, read back by getBodyTypeAsEnum.
			bodyType = "";
			if (!profileJSON.isNull("body_type")) {
				JSONArray bodyTypesJSON = profileJSON.optJSONArray("body_type");

				if (bodyTypesJSON != null) {
					for(int i = 0; i < bodyTypesJSON.length(); i++) {
						if (bodyType.length() > 0) bodyType += ",";
						BodyType b = BodyType.findByString(bodyTypesJSON.getString(i));

						bodyType += b.getBodyType();
					}
				}
			}

			// Same reset-and-join scheme as interests, read back by getLookingForAsEnum.
			lookingFor = "";
			if (!profileJSON.isNull("looking_for")) {
				JSONArray lookingForJSON = profileJSON.optJSONArray("looking_for");

				if (lookingForJSON != null) {
					for(int i = 0; i < lookingForJSON.length(); i++) {
						if (lookingFor.length() > 0) lookingFor += ",";
						LookingFor l = LookingFor.findByString(lookingForJSON.getString(i));

						lookingFor += l.getLookingFor();
					}
				}
			}

			// Assigned straight to the fields, so the 0 floor of setPoints and the 0..10 clamp of
			// setBackstageRatingAvg do not apply on this path.
			points = profileJSON.getInt("points");
			backstagePoints = profileJSON.getInt("backstage_points");
			backstageRating = profileJSON.getInt("backstage_rating");
			backstageRatingAvg = profileJSON.getInt("backstage_rating_avg");
			backstageRatingCount = profileJSON.getInt("backstage_rating_count");

			interestedIn = SexAgeUtils.parseSexCode(profileJSON.getString("interested_in"));

			icebreakerBusy = profileJSON.getBoolean("icebreaker_busy");

			// Epoch milliseconds; setBirthDateMillis keeps the age already set by
			// fillPartialProfile instead of clearing it.
			if (!profileJSON.isNull("birthday_date")) {
				setBirthDateMillis(profileJSON.getLong("birthday_date"));
			}

			RelationshipStatus rel = RelationshipStatus.findByString(profileJSON.getString("relationship_status"));
			relationshipStatus = rel.getRelationshipStatus();

			backstageCount = profileJSON.getInt("backstage_photos_count");
			// Fresh lists replace any pictures loaded earlier before they are refilled below.
			profilePictures = new ArrayList<Picture>();
			backstagePictures = new ArrayList<Picture>();

			//now unlocked features
			String unlockedFeaturesStr = "";
			// Values are concatenated without separators, e.g. [1, 4] gives "14"; an absent array
			// gives "", replacing any earlier value.
			JSONArray unlockedFeaturesObj = profileJSON.optJSONArray("unlocked_features");
			if(unlockedFeaturesObj != null){
				for(int i = 0; i < unlockedFeaturesObj.length(); i++){
					unlockedFeaturesStr += unlockedFeaturesObj.get(i);
				}
			}
			setUnlockedFeatures(unlockedFeaturesStr);

			// Gifts are replaced only when gift_list exists, otherwise earlier gifts and
			// giftsLoaded stay; a gift_list without gifts yields an empty list marked loaded.
			if(profileJSON.has("gift_list")){
				gifts = new ArrayList<Gift>();

				JSONObject giftsObj = profileJSON.getJSONObject("gift_list");

				if(giftsObj.has("gifts")){
					JSONArray giftsArray = giftsObj.getJSONArray("gifts");

					for(int i = 0; i < giftsArray.length(); i++){
						JSONObject sentGiftObj = giftsArray.getJSONObject(i);
						Gift newSentGift = new Gift();
						newSentGift.fillFromUser(sentGiftObj);
						gifts.add(newSentGift);
					}
				}

				giftsLoaded = true;

			}

			// Both lists are required keys; if either is missing the exception skips the loaded
			// flags below, and the picture lists stay empty.
			JSONObject profileImagesList = profileJSON.getJSONObject("profile_images_list");
			JSONObject backstagePicturesList = profileJSON.getJSONObject("backstage_list");
			addPicturesFromJson(profileImagesList, "images", profilePictures);
			addPicturesFromJson(backstagePicturesList, "images", backstagePictures);
			// When the current picture is blank or contains "default", the first profile picture's
			// url becomes the picture url.
			if (!hasProfilePic() && profilePictures != null && profilePictures.size() > 0) {
				setPictureUrl(profilePictures.get(0).getUrl());
			}
			this.profilePicturesLoaded = true;
			// Backstage counts as loaded only when every reported photo arrived, e.g.
			// backstage_photos_count 5 with 3 images gives false.
			this.backstagePicturesLoaded = backstageCount == backstagePictures.size();
			this.isFullProfileLoaded = true;

			setHasEmailNotification(profileJSON.optBoolean("email_notifications_enabled", false));

			// Filled last, so an exception here leaves isFullProfileLoaded already true.
			fillSearchPreferences(profileJSON);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The user is cached with overWrite true even when the JSON fill stopped early.
		UserCache.getInstance().putUser(this, true);
	}

	/**
	 * An absent key adds nothing; each picture is stamped with this user's id, which
	 * fillPartialProfile has already set at this point.
	 */
	private void addPicturesFromJson(JSONObject imagesList, String key, List<Picture> pictures) throws JSONException {
		if (imagesList.has(key)) {
			JSONArray images = imagesList.getJSONArray(key);
			for(int i = 0; i < images.length(); i++){
				JSONObject pictureObj = images.getJSONObject(i);
				Picture newPicture = new Picture(pictureObj);
				newPicture.setUserId(id);
				pictures.add(newPicture);
			}
		}
	}

	/**
	 * Null data does nothing. A missing id, name, interested_in, sex, age, image_url,
	 * friend_status or favorite_status throws; the exception is logged, later fields keep their
	 * old values and the cache put at the end is skipped.
	 */
	public void fillPartialProfile(JSONObject data, boolean fromFullProfile) {
		try {
			if (data != null) {
				setId(data.getLong("id"));
				setMeetMeId(data.optLong("meetme_member_id", -1));
				setMeetMeUser(data.optBoolean("meetme_user", false));
				setFirstName(data.getString("name"));
				// The full-profile path ignores the online boolean and relies on online_status
				// alone.
				if (!fromFullProfile) {
					if (!data.isNull("online")) {
						setOnline(data.getBoolean("online"));
					}
				}

				//online status
				String onlineStatus = data.optString("online_status", null);
				// online_status can only switch online on; any other value leaves the current
				// flag.
				if ("online".equals(onlineStatus)) {
					setOnline(true);
				}

				if (data.has("status")) setStatusMsg(data.getString("status"));

				// A null or missing about keeps the existing text and only sets "" when nothing
				// was stored yet.
				if(!data.isNull("about")){
					setAbout(data.getString("about"));
				}
				else if (getAbout() == null) setAbout("");

				setInterestedIn(SexAgeUtils.parseSexCode(data.getString("interested_in")));
				setSex(data.getString("sex"));
				setAge(data.getInt("age"));

				setPictureUrl(data.getString("image_url"));
				setFriendStatus(FriendStatus.getFriendStatusByString(data.getString("friend_status")));
				// id was set above, so FavoriteStatusCache is updated under the new id.
				setFavoriteStatus(FavoriteStatus.getFavoriteStatusByString(data.getString("favorite_status")));
				setBlocked(data.optBoolean("blocked", false));

				// City, country, state and distance change together; without a location they keep
				// their previous values.
				if(data.has("location") && !data.isNull("location")){
					LocationInfo location = new LocationInfo(data.getJSONObject("location"));
					setCity(location.getCity());
					setCountry(location.getCountry());
					setState(location.getState());
					setDistance(location.getDistance());
				}

				// The optBoolean overloads without a default return false for a missing key, so
				// these flags are cleared when the key is absent.
				setUserTraveling(data.optBoolean("traveling"));

				if (data.has("traveling_location") && !data.isNull("traveling_location")) {
					LocationInfo location = new LocationInfo(data.getJSONObject("traveling_location"));
					setTravelingCityId(location.getId());
					setTravelingCity(location.getCity());
					setTravelingState(location.getState());
					setTravelingCountry(location.getCountry());
				}

				setIcebreakerBusy(data.optBoolean("icebreaker_status"));
				setVipSubscriptionBought(data.optBoolean("vip_subscription"));
				setUserAdPartner(data.optBoolean("ad_partner"));
				// optString returns "" for a missing key, so the install link becomes "" rather
				// than null.
				setAdPartnerInstallLink(data.optString("install_link"));

				// The full fill caches once at its own end, so this put is skipped for it.
				if (!fromFullProfile) UserCache.getInstance().putUser(this, false);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("skouterror", e.getMessage());
		}
	}

	private void setAge(int age) {
		// Stores a server-provided age, which getAge then returns as is.
		this.age = age;
	}

	public User(SoapObject userObj){
		// Same as the main SOAP constructor with overwriteCached set to false.
		this(userObj, false);
	}

	/**
	 * Does nothing unless the ids match. The current picture url, event id, city, state and
	 * country are kept when the incoming ones are null, not positive or blank respectively.
	 */
	public void updateUser(User user) {
		if(getId() == user.getId()){
			setFirstName(user.getFirstName());
			if(user.getPictureUrl() != null)
				setPictureUrl(user.getPictureUrl());
			if(user.getPictureEventId() > 0)
				setPictureEventId(user.getPictureEventId());
			// getSex returns a label, or "Ask me" for code 0, which setSex turns back into a code.
			setSex(user.getSex());
			// Copying birthdayDate resets age to 0, then the next line restores it from the other
			// user's getAge, which may compute and cache it on that user.
			setBirthdayDate(user.birthdayDate);
			setAge(user.getAge());
			setAbout(user.getAbout());

			if (!StringUtils.isBlank(user.getCity()))
				setCity(user.getCity());
			if (!StringUtils.isBlank(user.getState()))
				setState(user.getState());
			if (!StringUtils.isBlank(user.getCountry()))
				setCountry(user.getCountry());
			// getAccurateDistance keeps the fraction, so an accurate 2.6 stays 2.6 here.
			setDistance(user.getAccurateDistance());

			setInterestedIn(user.getInterestedInInt());
			setOnline(user.isOnline());
			setFriendStatus(user.getFriendStatus());
			setFavoriteStatus(user.getFavoriteStatus());
			setBlocked(user.isBlocked());
			setBackstagePoints(user.getBackstagePoints());
			setBackstageCount(user.getBackstageCount());
			setBackstageRatingAvg(user.getBackstageRatingAvg());

			if (user.getLastMessage() != null) {
				lastMessage = user.getLastMessage();
			}
			setIcebreakerBusy(user.isIcebreakerBusy());
			// Compared before the flag is copied so the old value is still available; the
			// broadcast fires only when traveling actually changes.
			if (isUserTraveling() != user.isUserTraveling()) {
				Intent intent = new Intent("com.belranix.android.USER_INFO_CHANGED");
				AppContext.getApplication().sendBroadcast(intent);
			}
			setUserTraveling(user.isUserTraveling());
			setVipSubscriptionBought(user.isVipSubscriptionBought());
			setUserAdPartner(user.isUserAdPartner);
			setAdPartnerInstallLink(user.getAdPartnerInstallLink());
		}
	}

	/**
	 * A null status is kept on this object but cached as NOT_FAVORITE, so isFavorite and the cache
	 * both read as not favorite.
	 */
	private void setFavoriteStatus(FavoriteStatus favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
		if(favoriteStatus == null) {
			FavoriteStatusCache.getInstance().put(id, FavoriteStatus.NOT_FAVORITE);
		} else {
			FavoriteStatusCache.getInstance().put(id, favoriteStatus);
		}

	}

	public FavoriteStatus getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setZip(String sZip) {
		zip = sZip;
	}

	public String getZip(){
		return zip;
	}

	/**
	 * Does nothing without a search object; min_age, max_age, interested_in, sex, search_level and
	 * has_picture are required and a missing one throws to fillFullProfile's catch.
	 */
	private void fillSearchPreferences(JSONObject data) throws JSONException {
		if(data.has("search")){
			JSONObject searchObj = data.getJSONObject("search");

			String searchEthnicity = "";
			JSONArray ethnicitiesJSON = searchObj.optJSONArray("search_ethnicities");

			if (ethnicitiesJSON != null) {
				for(int i = 0; i < ethnicitiesJSON.length(); i++) {
					if (searchEthnicity.length() > 0) searchEthnicity += ",";
					Ethnicity e = Ethnicity.findByString(ethnicitiesJSON.getString(i));

					searchEthnicity += e.getId();
				}
			}
			setSearchEthnicityMulti(AgeUtils.zeroIfBlank(searchEthnicity));

			setSearchMinAge(searchObj.getInt("min_age"));
			setSearchMaxAge(searchObj.getInt("max_age"));
			// has_picture goes to photoFilter, while searchHasPicture is always reset to false on
			// this path.
			setSearchHasPicture(false);
			setSearchUsersInterestedIn(SexAgeUtils.sexStringToCode(searchObj.getString("interested_in")));
			setSearchUsersOfSex(SexAgeUtils.sexStringToCode(searchObj.getString("sex")));
			setSearchLevel(searchObj.getInt("search_level"));
			setPhotoFilter(searchObj.getBoolean("has_picture"));
		}
	}

	/**
	 * SOAP defaults: -1 for the ages and search level, 0 for both sex codes.
	 */
	private void setSearchPreferences(SoapObject userObj) {
		setSearchEthnicityMulti(AgeUtils.zeroIfBlank(NetworkHelper.getSoapStringProperty(userObj, "searchEthnicityMulti")));
		setSearchMinAge(NetworkHelper.getSoapIntProperty(userObj, "searchMinAge", -1));
		setSearchMaxAge(NetworkHelper.getSoapIntProperty(userObj, "searchMaxAge", -1));
		setSearchLevel(NetworkHelper.getSoapIntProperty(userObj, "searchLevel", -1));

		setSearchHasPicture(NetworkHelper.getSoapBooleanProperty(userObj, "searchHasPicture"));
		setSearchUsersOfSex(NetworkHelper.getSoapIntProperty(userObj, "searchUsersOfSex", 0));
		setSearchUsersInterestedIn(NetworkHelper.getSoapIntProperty(userObj, "searchUsersInterestedIn", 0));
	}

	//Serialization methods
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads in exactly the order writeObject writes; a change to one must be mirrored in the
		// other. Fields not written here, such as location, profile details and search
		// preferences, keep Java defaults, e.g. friendsCount 0 rather than -1.
		setId(in.readLong());
		setMeetMeId(in.readLong());
		setMeetMeUser(in.readBoolean());
		setFirstName((String)in.readObject());
		setPictureUrl((String)in.readObject());
		setPictureEventId(in.readLong());
		setDistance(in.readDouble());
		setOnline(in.readBoolean());
		setStatusMsg((String)in.readObject());
		setSexInt(in.readInt());

		// setBirthdayDate clears age, so it is recomputed on the first getAge after reading.
		setBirthdayDate((Date)in.readObject());

		setFriendStatus((FriendStatus)in.readObject());

		// Also refreshes FavoriteStatusCache for the id read first above.
		setFavoriteStatus((FavoriteStatus)in.readObject());

		setBlocked(in.readBoolean());

		//backstage points and counts
		setBackstagePoints(in.readInt());
		setBackstageCount(in.readInt());
		setBackstageRatingAvg(in.readInt());
		setMyBackstageRating(in.readInt());
		setBackstageRatingCount(in.readInt());

		setShakeToChatAnonymousTime(in.readLong());

		setVipSubscriptionBought(in.readBoolean());

		// The lists themselves are not serialized, so their loaded flags are cleared.
		giftsLoaded = false;
		backstagePicturesLoaded = false;
		profilePicturesLoaded = false;
	}

	/**
	 * Writes the raw fields rather than trimming getters, so firstName and statusMsg come back
	 * exactly as stored.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(getId());
		out.writeLong(getMeetMeId());
		out.writeBoolean(isMeetMeUser);
		out.writeObject(firstName);
		out.writeObject(pictureUrl);
		out.writeLong(pictureEventId);
		out.writeDouble(distance);
		out.writeBoolean(isOnline);
		out.writeObject(statusMsg);
		out.writeInt(getSexInt());

		out.writeObject(birthdayDate);
		out.writeObject(friendStatus);
		out.writeObject(getFavoriteStatus());
		out.writeBoolean(isBlocked);

		//write backstage counts and points
		out.writeInt(getBackstagePoints());
		out.writeInt(getBackstageCount());
		out.writeInt(getBackstageRatingAvg());
		out.writeInt(getMyBackstageRating());
		out.writeInt(getBackstageRatingCount());
		out.writeLong(getShakeToChatAnonymousTime());

		out.writeBoolean(isVipSubscriptionBought);
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests on id alone; instanceof already returns false for null.
		return o!=null && o instanceof User && getId() == ((User)o).getId();
	}

	@Override
	public int hashCode() {
		// Keeps the low 32 bits of id, which stays consistent with the id-only equals.
		return (int)getId();
	}

	@Override
	public String toString() {
		return getId() + ": " + getFirstName();
	}

	@Override
	public int compareTo(User another) {
		// A null argument sorts after this user.
		if (another==null) return -1;
		 if (getId() == another.getId()) return 0;
		 // When both users have a last message, the newer timestamp sorts first, e.g.
		 // 200 before 100. Otherwise the later lastSeenTime sorts first. Ties put the smaller id first.
		 if (another.getLastMessage() != null && getLastMessage() != null) {
			 if (getLastMessage().getTimestamp() != another.getLastMessage().getTimestamp()) {
				 return getLastMessage().getTimestamp() > another.getLastMessage().getTimestamp() ? -1 : 1;
			 }
		 } else {
			 if (this.lastSeenTime != another.lastSeenTime) {
				 return this.lastSeenTime > another.lastSeenTime ? -1 : 1;
			 }

		 }
		 return getId() < another.getId() ? -1 : 1;
	}


    public void setSearchMinAge(int minAge){
		this.searchMinAge = minAge;
	}

	public int getSearchMinAge(){
		return searchMinAge;
	}

	public void setSearchMaxAge(int maxAge){
		this.searchMaxAge = maxAge;
	}

	public int getSearchMaxAge(){
		return searchMaxAge;
	}

	public int getSearchUsersOfSex() {
		return searchUsersOfSex;
	}

	public void setSearchUsersOfSex(int searchUsersOfSex) {
		this.searchUsersOfSex = searchUsersOfSex;
	}

	public int getSearchUsersInterestedIn() {
		return searchUsersInterestedIn;
	}

	public void setSearchUsersInterestedIn(int searchUsersInterestedIn) {
		this.searchUsersInterestedIn = searchUsersInterestedIn;
	}

	public boolean isSearchHasPicture() {
		return searchHasPicture;
	}

	public void setSearchHasPicture(boolean searchHasPicture) {
		this.searchHasPicture = searchHasPicture;
	}

	public void setSearchEthnicityMulti(String searchEthnicityMulti) {
		this.searchEthnicityMulti = searchEthnicityMulti;
	}

	public String getSearchEthnicityMulti() {
		return searchEthnicityMulti;
	}

	public void setSearchLevel(int searchLevel) {
		this.searchLevel = searchLevel;
	}

	public int getSearchLevel() {
		return searchLevel;
	}

	public boolean isPhotoFilter() {
		return photoFilter;
	}

	public void setPhotoFilter(boolean photoFilter) {
		this.photoFilter = photoFilter;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getLookingFor() {
		return lookingFor;
	}

	public void setLookingFor(String lookingFor) {
		this.lookingFor = lookingFor;
	}

	/**
	 * Blank gives null; each part goes through LookingFor.findById, and a non-numeric part such as
	 * the "x" in "2,x" is logged and gives null.
	 */
	public LookingFor[] getLookingForAsEnum() {
		if (!StringUtils.isBlank(getLookingFor())) {
			String[] parts = getLookingFor().split(",");
			LookingFor[] lookingFors = new LookingFor[parts.length];

			int i = 0;
			try {
				for (String part : parts) {
					lookingFors[i] = LookingFor.findById(Integer.parseInt(part));
					i++;
				}
				return lookingFors;
			} catch (NumberFormatException nfe) {
				DebugLog.logError("skouterror", nfe.getMessage(), nfe);
			}

		}
		return null;
	}

	public int getRelationshipStatus() {
		return relationshipStatus;
	}

	public RelationshipStatus getRelationshipStatusAsEnum() {
			return RelationshipStatus.findById(getRelationshipStatus());
	}

	public void setRelationshipStatus(int relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}

	public String getInterests() {
		return interests;
	}

	public Interests[] getInterestsAsEnum() {
		return getInterestsAsEnum(getInterests());
	}

	/**
	 * Static so a raw id string can be parsed; same blank and non-numeric rules as
	 * getLookingForAsEnum.
	 */
	public static Interests[] getInterestsAsEnum(String interestsStr) {
		if (!StringUtils.isBlank(interestsStr)) {
			String[] parts = interestsStr.split(",");
			Interests[] interests = new Interests[parts.length];

			int i = 0;
			try {
				for (String part : parts) {
					interests[i] = Interests.findById(Integer.parseInt(part));
					i++;
				}
				return interests;
			} catch (NumberFormatException nfe) {
				DebugLog.logError("skouterror", nfe.getMessage(), nfe);
			}
		}
		return null;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getBodyType() {
		return bodyType;
	}

	/**
	 * Parts for which findById returns null are skipped without advancing i, so the array keeps
	 * its full length with trailing nulls, e.g. "1,99" with 99 unmatched gives one entry then
	 * null.
	 */
	public BodyType[] getBodyTypeAsEnum() {
		if (!StringUtils.isBlank(getBodyType())) {
			String[] parts = getBodyType().split(",");
			BodyType[] bodyTypes = new BodyType[parts.length];
			int i = 0;
			try {
				for (String part : parts) {
					BodyType b = BodyType.findById(Integer.parseInt(part));
					if(b!=null){
						bodyTypes[i] = b;
						i++;
					}
				}
				return bodyTypes;
			} catch (NumberFormatException nfe) {
				DebugLog.logError("skouterror", nfe.getMessage(), nfe);
			}
		}
		return null;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public boolean shouldShowAboutMe() {
		// False for null, empty or whitespace-only text.
		return getAbout() != null && getAbout().trim().length() > 0;
    }

	public long getPictureEventId() {
		return pictureEventId;
	}

	public void setPictureEventId(long pictureEventId) {
		this.pictureEventId = pictureEventId;
	}

	public int getBackstagePoints() {
		return backstagePoints;
	}

	public void setBackstagePoints(int backstagePoints) {
		this.backstagePoints = backstagePoints;
	}

	public int getBackstageCount() {
		return backstageCount;
	}

	public void setBackstageCount(int backstageCount) {
		this.backstageCount = backstageCount;
	}

	public int getBackstageRatingAvg() {
		return backstageRatingAvg;
	}

	public void setBackstageRatingAvg(int backstageRatingAvg) {
		// Clamps to 0..10, e.g. 12 gives 10 and -3 gives 0.
		if(backstageRatingAvg > 10) {
			backstageRatingAvg = 10;
		}
		if(backstageRatingAvg < 0) {
			backstageRatingAvg = 0;
		}
		this.backstageRatingAvg = backstageRatingAvg;
	}

	public int getMyBackstageRating() {
		return backstageRating;
	}

	public void setMyBackstageRating(int backstageRating) {
		this.backstageRating = backstageRating;
	}

	public int getBackstageRatingCount() {
		return backstageRatingCount;
	}

	public void setBackstageRatingCount(int backstageRatingCount) {
		this.backstageRatingCount = backstageRatingCount;
	}

	public boolean isTeen() {
		// Any age under 18 counts, including the -1 failure marker from getAge; test mode together
		// with offline mode forces true.
		return getAge() < 18 || (BaseConstants.testMode && BaseConstants.offlineMode);
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setChatLocked(boolean b) {
		this.isChatLocked = b;
	}

	public void setShakeToChatAnonymousTime(long time) {
		shakeToChatAnonymousLockTime =  time;
	}

	public long getShakeToChatAnonymousTime() {
		return shakeToChatAnonymousLockTime;
	}

	public boolean isIcebreakerBusy() {
		return icebreakerBusy;
	}

	public void setIcebreakerBusy(boolean icebreakerBusy) {
		this.icebreakerBusy = icebreakerBusy;
	}

	public boolean isCurrentUser() {
		// Compares this user's id with CurrentUser.getUserId().
		return CurrentUser.getUserId() == getId();
	}

	public int getNumberOfUsersFavorited() {
		return usersFavoritedMeCount;
	}

	public void setNumberOfUsersFavorited(int count) {
		this.usersFavoritedMeCount = count;
	}

	public List<Picture> getBackstagePictures() {
		return backstagePictures;
	}

	public List<Picture> getProfilePictures() {
		return profilePictures;
	}

	public int getSexInt() {
		return sex;
	}

	public boolean isProfilePicturesLoaded() {
		return profilePicturesLoaded;
	}

	public boolean isBackstagePicturesLoaded() {
		return backstagePicturesLoaded;
	}

	public boolean isGiftsLoaded() {
		return giftsLoaded;
	}

	public List<Gift> getGifts(){
		return gifts;
	}

	public void setBackstagePictures(List<Picture> pictures) {
		// Null is ignored, leaving the previous list and flag; the caller's list is stored as
		// given.
		if (pictures != null) {
			backstagePictures = pictures;
			backstagePicturesLoaded = true;
		}
	}

	public void setGifts(List<Gift> giftList){
		// Copies the items into a new list; null is ignored and leaves the previous gifts.
		if (giftList != null) {
			gifts = new ArrayList<Gift>();
			gifts.addAll(giftList);
			giftsLoaded = true;
		}
	}

	public boolean isUserTraveling() {
		return isUserTraveling;
	}

	public void setUserTraveling(boolean isUserTraveling) {
		this.isUserTraveling = isUserTraveling;
	}

	public String getTravelingCity() {
		return travelingCity;
	}

	public void setTravelingCity(String travelingCity) {
		this.travelingCity = travelingCity;
	}

	public long getPassportCurrentCityId() {
		return travelingCityId;
	}

	public void setTravelingCityId(long currentCityId) {
		this.travelingCityId = currentCityId;
	}

	public void setTravelingState(String travelingState) {
		this.travelingState = travelingState;
	}

	public void setTravelingCountry(String travelingCountry) {
		this.travelingCountry = travelingCountry;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public boolean isVipSubscriptionBought() {
		return isVipSubscriptionBought;
	}

	public void setVipSubscriptionBought(boolean isVipSubscriptionBought) {
		this.isVipSubscriptionBought = isVipSubscriptionBought;
	}

	public boolean hasProfilePic() {
		// A blank url or any url containing "default" counts as no profile picture.
		return !StringUtils.isBlank(getPictureUrl()) && !getPictureUrl().contains("default");
	}

	public String getAdPartnerInstallLink() {
		return adPartnerInstallLink;
	}

	public void setAdPartnerInstallLink(String adPartnerInstallLink) {
		this.adPartnerInstallLink = adPartnerInstallLink;
	}

	public boolean isUserAdPartner() {
		return isUserAdPartner;
	}

	public void setUserAdPartner(boolean isUserAdPartner) {
		this.isUserAdPartner = isUserAdPartner;
	}

	/**
	 * Appends the value's digits with no separator, e.g. "14" plus 2 gives "142"; null starts from
	 * "".
	 */
	public void addUnlockedFeature(int unlockedFeature) {

		if(unlockedFeatures == null)
			unlockedFeatures = "";

		unlockedFeatures += String.valueOf(unlockedFeature);
	}

	public boolean isFullProfileLoaded() {
		return isFullProfileLoaded;
	}

	public void setFullProfileLoaded(boolean isFullProfileLoaded) {
		this.isFullProfileLoaded = isFullProfileLoaded;
	}


	public void setMeetMeId(long meetmeId) {
		this.meetmeId = meetmeId;
	}

	public long getMeetMeId() {
		return meetmeId;
	}

	private void setMeetMeUser(boolean isMeetMeUser) {
		this.isMeetMeUser = isMeetMeUser;
	}

	public boolean isMeetMeUser() {
		return isMeetMeUser;
	}


	public static final int MIN_HEIGHT_FEET = 3;
	public static final int MAX_HEIGHT_FEET = 8;

	public static final int AVERAGE_HEIGHT_FEET = 5;
	public static final int AVERAGE_HEIGHT_INCHES = 8;
	public static final int AVERAGE_HEIGHT_MM = 17000;

	public static final int MIN_HEIGHT_MM = 9144;
	public static final int MAX_HEIGHT_MM = 27178;

	/**
	 * Initialized before any constructor body runs, so constructed users start with "";
	 * deserialized users get null because readObject does not restore it.
	 */
	private String belranixID = "";

	/**
	 * Replaces the list without changing profilePicturesLoaded.
	 */
	public void updateProfilePictures(List<Picture> profilePictures) {
		this.profilePictures  = profilePictures;
	}
}
