/*
 * Collects unrelated authenticated server calls: gifts, paid look-at-me placement, promo and
 * take-over offers, logout, chat requests, inbox actions, blocked users, notification history,
 * batched messages, offerwall offers, privacy settings and reports. Each static method builds a
 * path and name/value parameter strings, calls the inherited getRequest or postRequest, and turns
 * the reply into a model object, a list or a boolean. Errors are logged or printed and become
 * null, an empty list or false rather than being thrown. getLookAtMeUsers also writes shared
 * state: the look-at-me stats held by the AdConfigManager singleton.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belranix.android.connector.Gift;
import com.belranix.android.connector.OfferS2S;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.enums.UserZoomLevel;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AdvertisingIdWrapper;
import com.belranix.android.utils.points_subscriptions.PointsPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRestCalls extends RestCalls {

    /**
     * Returns an empty list, never null, when the request or parsing fails; gifts parsed before a
     * failure are kept.
     */
    public static List<Gift> getIcebreakerGifts()  {
        DebugLog.logVerbose("skoutjson", "gettings icebreaker gifts");
        String responseString = getRequest("me/icebreaker_gifts", true);

        ArrayList<Gift> gifts = new ArrayList<Gift>();

        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray elements = response.getJSONArray("storeGiftsArray");
            for (int i = 0; i < elements.length(); i++) {
                JSONObject gift = elements.getJSONObject(i);

                Gift newGift = new Gift(gift, true);
                // Gifts whose parsed id is zero or negative are skipped.
                if (newGift.getId() > 0) {
                	gifts.add( newGift );
                }
            }
        } catch (JSONException e2) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e2.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
        }
        return gifts;

    }



    /**
     * Pages through look-at-me users in an area using a start offset and a limit. The list is
     * created at the top of the try block, so a parse failure after that point returns the users
     * read so far, possibly none, rather than null; only a null response gives null.
     */
    public static List<UserBid> getLookAtMeUsers(int offset, int pageSize, String area) {
        String responseData = getRequest("lookatme", true,"area", area, "limit", String.valueOf(pageSize), "start", String.valueOf(offset));
        List<UserBid> userList = null;
        if (responseData != null) {
            try {
                userList = new ArrayList<UserBid>();
                JSONObject jsonData = new JSONObject(responseData);
                JSONArray elements = jsonData.getJSONArray("elements");
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject userObject = elements.getJSONObject(i);
                    UserBid user = new UserBid( userObject);
                    userList.add(user);
                }
                
                // update the shared look-at-me stats
                LookAtMeStats stats = AdConfigManager.getInstance().getConfig();
                // The stats live in the AdConfigManager singleton and are created and registered
                // on first use, so later calls update the same object.
                if (stats == null) {
                	stats = new LookAtMeStats();
                	AdConfigManager.getInstance().setConfig(stats);
                }
                // All five fields are read with getInt, so a reply missing one of them throws: the
                // fields set before it keep their new values and the rest keep their old ones.
                stats.setCityFirstPlace(jsonData.getInt("city_first_place"));
                stats.setCountryFirstPlace(jsonData.getInt("country_first_place"));
                stats.setWorldFirstPlace(jsonData.getInt("world_first_place"));                
                stats.setMinBid(jsonData.getInt("min_bid"));
                stats.setMaxBid(jsonData.getInt("max_bid"));
                
                
                // fill out list of downloaded image urls
                if (stats.getPictureUrls().size() == 0) {
                	// Picture URLs are seeded only while the stored set is empty, from at most the
                	// first four users. Users with no user object or no picture URL are skipped.
                	// Later pages never replace the seeded URLs.
                	for (int i=0;  i<userList.size() && i < 4; i++) {
                		UserBid user = userList.get(i);
                		if (user != null && user.getUser() != null && user.getUser().getPictureUrl() != null)
                			stats.addPictureUrl(user.getUser().getPictureUrl());
                	}
                }
                
				AdConfigManager.getInstance().setConfig(stats);	// store the updated stats

            } catch (JSONException e) {
                DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return (userList);
    }

    /**
     * Pays the given points for look-at-me placement in the area that matches the current zoom
     * level. Returns the new placement for each area, or null when the request fails, parsing
     * fails or status_code is not 0.
     */
    public static ZoomLevelSettings placeBid(int points) {
        SearchPrefs prefs = new SearchPrefs();
        String areaboosted = "";
    	
        // pick the area from the current zoom level
        UserZoomLevel zoomLevel = prefs.applyZoomLabel();
    	// CITY and NEAR both bid for "city", STATE for "state" and COUNTRY for "country". Any
    	// other level, including null, falls through to "world".
    	if (zoomLevel == UserZoomLevel.CITY || zoomLevel == UserZoomLevel.NEAR)
    		areaboosted = "city";
    	else if (zoomLevel == UserZoomLevel.STATE)
    		areaboosted = "state";
    	else if (zoomLevel == UserZoomLevel.COUNTRY)
    		areaboosted = "country";
    	else
    		areaboosted = "world";
    	
    	String responseData = postRequest("lookatme/bid", true, new String[]{"points", String.valueOf(points), "area", areaboosted});
        if (responseData != null) {
            try {
            	JSONObject jsonData = new JSONObject(responseData);
            	// status_code is read with getInt, so a reply without it throws and the method
            	// ends in null.
            	int status = jsonData.getInt( "status_code");	// 0 = success
            	if ( status == 0) {
            		ZoomLevelSettings settings = new ZoomLevelSettings();
            		settings.setCityZoom( jsonData.getInt("city_placement"));
            		settings.setStateZoom( jsonData.getInt("state_placement"));
            		settings.setCountryZoom( jsonData.getInt("country_placement"));
            		settings.setWorldZoom( jsonData.getInt("world_placement"));
                	return settings;
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }	
        }
        return (null);
    }

    /**
     * A null response makes responseString.toString() throw a NullPointerException, which is
     * caught. The method therefore returns null both for a failed request and for unparsable JSON.
     */
    public static PointsPlan getDynamicPromoPlan() {
        DebugLog.logVerbose("skoutjson", "getting dynamic promo offer");
        String responseString = getRequest("payments/points/promo", true);


        PointsPlan plan = null;
        try {
            DebugLog.logVerbose("skoutjson", "response: " + responseString.toString());
            JSONObject response = new JSONObject(responseString);
            plan = new PointsPlan(response);
          
        } catch (JSONException e2) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e2.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
        }

        return plan;
    }

    /**
     * Logout from the server, returns true on success.
     */
    public static boolean logout() {
        String authToken = postRequest("auth/logout", true, new String[0]);
        if (authToken != null) {
            try {                
                JSONObject jsonAccount = new JSONObject(authToken);
                // optInt with a default of -1 means a reply lacking status_code counts as failure;
                // only 0 succeeds.
                if (jsonAccount.optInt("status_code", -1) == 0)
                	return true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Requests one take-over offer along with device identifiers and returns it, or null when the
     * reply is missing, unparsable or carries a message.
     */
    public static AppOffer getTakeOverOffer() {
    	DebugLog.logVerbose("skoutjson", "getting take over offer");
    	AppOffer offer = null;
    	String advId = "";
    	String adTracking = "";
    	final AdvertisingIdWrapper wrapper = DeviceIds2.getAdvertisingIdWrapper();
    	// The advertising id and the limit-ad-tracking flag are sent only when the wrapper reports
    	// it uses the advertising id. Otherwise both are sent as empty strings.
    	if (wrapper.usesAdvertisingId()) {
    		advId = wrapper.getAdvertisingId();
    		adTracking = String.valueOf(wrapper.getLimitAdTracking());
    	}
       	String responseString = getRequest("ads/offer", true,
       			"device", "android", "android_id", DeviceIds2.getAndroidId(),
				"device_id", "", "mac", DeviceIds2.getMacAddressNullSafe(AppContext.getApplication()) ,
				"os_version", android.os.Build.VERSION.RELEASE,
				"google_adv_id", advId,
				"google_adv_lat_enabled", adTracking);

        try {
            JSONObject jsonOffer = new JSONObject(responseString);
    		// Any "message" field in the reply is treated as an error and yields null, even when
    		// offer fields are also present.
    		if (jsonOffer.optString("message", null) != null) {
    			DebugLog.logVerbose(RestCalls.serviceName, "there is an error message: " + jsonOffer.optString("message", null));
    			offer = null;
    		}
    		else
    			offer = new AppOffer(jsonOffer);
        } catch (JSONException e2) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e2.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
        }
        return offer;
    }
	
    /**
     * Accept a pending chat request.
     * @return true on success
     */
    public static boolean acceptChatRequest(long chatId) {
        // A reply that is exactly the text "200" counts as success without parsing. Any other
        // non-empty reply must be JSON whose status_code is 0; a missing status_code throws and
        // ends in false. A null or empty reply returns false.
        DebugLog.logVerbose("skoutjson", "accept chat request " + chatId);
    	
        String responseString = postRequest("chats/" + chatId + "/accept", true, new String[0]);
        try {        	
            DebugLog.logVerbose("skoutjson", "accept chat request response: " + responseString);        
            if ("200".equals(responseString))
            	return true;
            
            if (responseString != null && responseString.length() > 0) {
            	JSONObject response = new JSONObject(responseString);
            	return (response.getInt("status_code") == 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;

    }

    
    /**
     * Mark a chat request as 'not interested'.
     * @return true on success
     */
    public static boolean markChatRequestNotInterested(long chatId) {
        // Same success rules as acceptChatRequest: the text "200", or JSON with status_code 0.
        DebugLog.logVerbose("skoutjson", "not interested in chat request " + chatId);
    	
        String responseString = postRequest("chats/" + chatId + "/notinterested", true, new String[0]);
        try {        	
            DebugLog.logVerbose("skoutjson", "not inerested in chat request response: " + responseString);        
            if ("200".equals(responseString))
            	return true;
            
            if (responseString != null && responseString.length() > 0) {
            	JSONObject response = new JSONObject(responseString);
            	return (response.getInt("status_code") == 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;

    }
    
    /**
     * Set all chats to read.  Returns true if successful.
     */
    public static boolean markInboxAsRead() {
        // Any non-null reply counts as success; its content is not inspected.
        String responseString = postRequest("chats/mark-inbox-as-read", true, new String[0]);		
		return (responseString != null);
    }

    /**
     * Deletes all chats.  Returns true if successful.
     */
    public static boolean deleteInbox() {
        // As in markInboxAsRead, success means only a non-null reply.
        String responseString = postRequest("chats/delete-inbox", true, new String[0]);		
		return (responseString != null);
    }
    
    
	/**
	 * Fetches one slice of the blocked list by offset and limit and builds partial User profiles.
	 * Returns null when the reply is null or any element fails to parse, never a partial list.
	 */
	public static List<User> getBlockedUsers(int start, int limit) {
        String responseData = getRequest("me/blocked-users", true, "offset", Integer.toString(start), "limit", Integer.toString(limit));
        if (responseData != null) {
            try {
            	DebugLog.logVerbose("skoutjson", responseData);
                JSONObject response = new JSONObject(responseData);
                JSONArray usersArray = response.getJSONArray("elements");
                List<User> userList = new ArrayList<User>();
                for (int i = 0; i < usersArray.length(); i++) {
                    JSONObject userObject = usersArray.getJSONObject(i);
                    User newUser = new User();
                    newUser.fillPartialProfile(userObject, false);
                    userList.add(newUser);
                }
                return userList;
            } catch (JSONException e) {
                DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
            }
        }
        return null;
	}
	
	/*
	 * Get history of notifications
	 */
    public static BaseResultArrayList<AppNotification> getNotificationsHistory( int count, int page) {
    	// The list is returned even on failure, holding whatever was parsed before a
    	// JSONException; it is never null.
    	BaseResultArrayList<AppNotification> notificationsList = new BaseResultArrayList<AppNotification>();
        // The page argument is sent under the name "start" and count under "limit".
        String responseData = getRequest("me/notifications", true, 
        		"start", String.valueOf(page), "limit", String.valueOf(count));
        
        try {
			DebugLog.logVerbose("skoutjson", "get notifications history: " + responseData);
			if (responseData != null && responseData.length() > 0) {
				JSONObject jsonElems = new JSONObject(responseData);
				JSONArray elements = jsonElems.getJSONArray("elements");
				for (int i=0; i<elements.length(); i++) {
					JSONObject notifyNode = (JSONObject)elements.get(i);
					if (notifyNode != null) {
						// Entries for which the factory returns null are dropped.
						AppNotification notify = NotificationFactory.fromJson(notifyNode);
						if (notify != null) {
							notificationsList.add(notify);
						}
					}
				}						
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    
        return notificationsList;    	
    }
    
    
    /**
     * Sends a single message with the given routing key through the batch
     * endpoint.
     * 
     * @param routingKey
     * @param message
     */
    public static void sendMessage(String routingKey, String message) {
        // Builds a one-element batch holding routing_key and message and passes it to sendBatch.
        // The boolean result is discarded, so callers get no success signal.
        JSONObject jsonMessage = new JSONObject();

        try {
            jsonMessage.put("routing_key", routingKey);
            jsonMessage.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray payload = new JSONArray();
        payload.put(jsonMessage);

        sendBatch(payload);
    }

    /**
     * Sends an array of JSONObjects to the backend in one shot. The
     * JSONObjects should have the same format as the JSONObject this class
     * creates in the sendMessage method.
     * 
     * @param messages
     *            the array of JSONObjects to send to the backend server
     * @return true if the server's response is 200 or 204, false otherwise.
     */
    public static boolean sendBatch(JSONArray messages) {
    	// Posts the whole array as one JSON string in the "messages" parameter, with retry after
    	// login and the secure flag both turned off.
    	String responseString = new AuthenticatedPostCall("data/send-batch", true).setParams(new String[]{"messages", messages.toString()}).setRetryAfterLogin(false).setSecure(false).execute();
        // Only the texts "200" and "204" count as success; any JSON body or a null reply gives
        // false.
        return (responseString != null && (responseString.equals("200") || responseString.equals("204")));
    }

    /**
     * Toggle the picture the user wants to unlock for the "Watch to Unlock" flow.
     */
    public static boolean toggleWatchToUnlock(){
        DebugLog.logVerbose("skoutjson", "toggleSelected watch to unlock");

        // Uses the same success rules as acceptChatRequest.
        String responseString = postRequest("w2u/toggleSelected", true, new String[0]);
        try {
            DebugLog.logVerbose("skoutjson", "toggleSelected watch to unlock response: " + responseString);
            if ("200".equals(responseString)) {
                return true;
            }
            if (responseString != null && responseString.length() > 0) {
                JSONObject response = new JSONObject(responseString);
                return (response.getInt("status_code") == 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the offerwall offers
     */
    public static List<OfferS2S> getOfferwallOffers(Context context) {
        DebugLog.logVerbose("skoutjson", "gettings offerwall offers");
        // Reads the Wi-Fi MAC address and the telephony device id from the given context's system
        // services before sending the request.
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress= wifiMan.getConnectionInfo().getMacAddress();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceId = telephonyManager.getDeviceId();
        // Empty MAC or device id values are sent as empty strings, and the current user id is sent
        // as "uid".
        String responseString = getRequest("ads/offer/offerwall", true,
                "android_id", DeviceIds2.getAdvertisingIdWrapper().getAdvertisingId(),
                "mac", StringUtils.isEmpty(macAddress) ? "" : macAddress,
                "os_version", android.os.Build.VERSION.RELEASE,
                "device_id", StringUtils.isEmpty(deviceId) ? "" : deviceId,
                "uid", String.valueOf(UserService.getCurrentUserId()));

        List<OfferS2S> toReturn = new ArrayList<OfferS2S>();
        try {
            // Unlike the other calls, this reply is parsed as a top-level JSON array. A failure
            // returns the offers parsed so far, never null.
            JSONArray jsonOffers = new JSONArray(responseString);
            for (int i = 0; i < jsonOffers.length(); i++) {
                JSONObject offerObj = jsonOffers.getJSONObject(i);
                final OfferS2S offer = new OfferS2S(offerObj);
                toReturn.add(offer);
            }
        } catch (JSONException e2) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e2.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
        }
        return toReturn;
    }

    /**
     * Reports the offer click to the backend
     * @param offerId
     */
    public static boolean clickOffer(final String offerId){
        DebugLog.logVerbose("skoutjson", "offer clicked " + offerId);

        // Sends the offer id as "id" and applies the same "200" or status_code 0 rule as
        // acceptChatRequest.
        final String responseString = postRequest("ads/offer/click", true, new String[]{"id", offerId});
        try {
            DebugLog.logVerbose("skoutjson", "offer clicked response: " + responseString);
            if ("200".equals(responseString)) {
                return true;
            }
            if (responseString != null && responseString.length() > 0) {
                JSONObject response = new JSONObject(responseString);
                return (response.getInt("status_code") == 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the privacy settings.
     * @param visibilitySettings
     */
    public static Boolean updatePrivacySettings(final VisibilitySettings visibilitySettings){
        // Each of the five visibility flags is sent as the text "true" or "false", and any
        // non-null reply is taken as saved.
        final String responseString = postRequest("me/privacy", true, new String[]{
                "show_my_distance", String.valueOf(visibilitySettings.showMyDistance),
                "show_me_in_interested", String.valueOf(visibilitySettings.showInInterested),
                "show_me_in_meet", String.valueOf(visibilitySettings.showInMeet),
                "show_me_in_buzz", String.valueOf(visibilitySettings.showInBuzz),
                "show_me_in_meetme", String.valueOf(visibilitySettings.showInMeetMe)
        });
        return responseString != null;
    }
    
    
    /**
     * Loads the privacy settings.
     */
    public static VisibilitySettings getPrivacySettings(){
        // Returns null for a null or empty reply or a JSON parse failure; otherwise the settings
        // are built from the whole reply object.
        final String responseString = getRequest("me/privacy", true);

        try {
            DebugLog.logVerbose("skoutjson", "offer clicked response: " + responseString);
            if (responseString != null && responseString.length() > 0) {
            	JSONObject response = new JSONObject(responseString);
                return new VisibilitySettings(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reports a user.
     * @param id
     * @param reason
     * @param subReason
     */
    public static boolean reportUser(final long id, final String reason, final String subReason){
    	return submitReport("users", id, reason, subReason);
    }

    /**
     * Reports an image.
     * @param id
     * @param reason
     * @param subReason
     */
    public static boolean reportImage(final long id, final String reason, final String subReason){
    	return submitReport("images", id, reason, subReason);
    }

    
    private static boolean submitReport(final String urlName, final long id, final String reason, final String subReason){
    	// Locale.US keeps the id in ASCII digits, so ("users", 42, ...) posts to "users/42/report"
    	// with reason and sub_reason. Success means only a non-null reply.
    	final String responseString = postRequest(String.format(Locale.US, "%s/%d/report", urlName, id), true, new String[]{"reason", reason, "sub_reason", subReason});
    	return responseString != null;
    }

}
