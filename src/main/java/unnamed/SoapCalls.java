/*
 * Builds SOAP requests for login checks, lists, plans, gifts, notifications, chat updates,
 * settings, offers and invites, posts them, and parses the replies. Most methods take one path:
 * callSoap has SoapRequester build a request carrying the current session id, the method adds
 * properties, a post helper hands it to SoapRequester.call, and the reply's "return" child is
 * read. List methods walk that child's properties and keep only those with one given name. Static
 * fields hold a captcha login's params and outcome between calls, and setSessionId changes the id
 * that every later callSoap reads.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.BelranixSoapRequests;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * SOAP calls to the server.
 */
public class SoapCalls {
    private static boolean enabled = true;
    private static boolean stateFlag;

    /**
     * Stores the given id as the session id SoapRequester uses for later requests.
     */
    public static void setSessionId(String newSessionId) {
        SoapRequester.setSessionId(newSessionId);
    }



    public static LoginParams getCaptchaLoginParams() {
        return captchaLoginParams;
    }

    public static void setCaptchaLoginOutcome(LoginOutcome outcome) {
      captchaLoginOutcome = outcome;
    }

    public static LoginOutcome getCaptchaLoginOutcome() {
        return captchaLoginOutcome;
    }

    /**
     * These two are static, so one value is shared by the whole process until it is set again.
     */
    private static LoginOutcome captchaLoginOutcome;
    private static LoginParams captchaLoginParams;

    public static void setCaptchaLoginParams(LoginParams params) {
      captchaLoginParams = params;
    }

    public static void setStateFlag(boolean stateFlag) {
        SoapCalls.stateFlag = stateFlag;
    }


    /**
     * Read fresh on every call, so a session id set through setSessionId applies to the next request
     * built.
     */
    public static String getSessionId() {
        return SoapRequester.getSessionId(AppController.getApp()
                .getApplicationContext());
    }

    public static boolean isLoggedIn() {
        boolean loggedIn = false;
        // With an empty session id no request is sent and false is returned.
        if (!StringUtils.isEmpty(getSessionId())) {
            BelranixSoapRequests request = BelranixSoapRequests.IS_LOGGED_IN;
            // Built directly from the base URL and action name, unlike the other calls, which
            // start from callSoap; the session id is added as an explicit property.
            SoapObject req = new SoapObject(AppConfig.baseUrl,
                    request.getAction());
            req.addProperty("sessionId", getSessionId());

            SoapObject response = postRequest(req);

            if (response != null) {
                SoapObject res = (SoapObject) response.getProperty("return");
                // The login state comes from the "success" flag inside the reply's "return" child.
                loggedIn = NetworkHelper.getSoapBooleanProperty(res, "success");
            }
        }
        return loggedIn;
    }

protected static SoapObject callSoap(BelranixSoapRequests request) {
  // Every request built here is marked as needing authentication and carries the session id read
  // at that moment.
  return callSoapRaw(request, true, getSessionId());
}

private static SoapObject callSoapRaw(BelranixSoapRequests request, boolean authReq, String sessionId) {
  return SoapRequester.buildRequest(request, authReq, sessionId);
}

/**
 * The default posting path: retry flag true, debug false and no explicit action.
 */
private static SoapObject postRequest(SoapObject soapCall) {
  return postSoapRequest(soapCall, false);
}

/**
 * The debug argument is passed on to postSoapRequestWithAction.
 */
private static SoapObject postSoapRequest(SoapObject soapCall, boolean debug) {
  return postSoapRequestWithAction(soapCall, true, debug, null);
}

private static SoapObject postSoapRequestWithAction(SoapObject soapCall, boolean retryOnFailedStatus, boolean debug, String action) {
  // The start time is taken just before the call, so SoapRequester.call receives the moment
  // posting began; 1000 and 5 are the same for every request sent through this class.
  long startTime = System.currentTimeMillis();

  return SoapRequester.call(soapCall, retryOnFailedStatus, debug, 1000, 5, action, startTime);
}

    public static List<UserWithLastSeen> getHotlist(long userId, int startOffset, int noOfElements, boolean online) {
        SoapObject req = callSoap(BelranixSoapRequests.GET_HOTLIST);
        // The online flag goes out under the property name "onList".
        req.addProperty("userId", userId);
        req.addProperty("startOffset", startOffset);
        req.addProperty("noOfElements", noOfElements);
        req.addProperty("onList", online);

        SoapObject res = postRequest(req);

        if (null != res) {
            try {
                // Any exception while parsing, such as a failed cast, is printed and the method
                // returns null, the same result as no response.
                res = (SoapObject) res.getProperty("return");
                // The capacity is the count of all children, an upper bound, since only
                // "userArray" children are kept.
                List<UserWithLastSeen> usersWithLastSeen = new ArrayList<UserWithLastSeen>(res.getPropertyCount());
                PropertyInfo pInfo = new PropertyInfo();
                for (int i = 0; i < res.getPropertyCount(); i++) {
                    res.getPropertyInfo(i, pInfo);
                    if (pInfo.getName().equals("userArray")) {
                        User user = new User((SoapObject) res.getProperty(i));

                        UserWithLastSeen userWithLastSeen = new UserWithLastSeen();
                        userWithLastSeen.setUser(user);
                        // The last-seen time is copied out of the parsed User, so each pair holds
                        // the same instant twice.
                        userWithLastSeen.setLastSeen(user.getLastSeenLong());
                        usersWithLastSeen.add(userWithLastSeen);

                    }
                }

                return usersWithLastSeen;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static List<Picture> getPreviousChatPictures(int startOffset, int noOfElements) {
        SoapObject req = callSoap(BelranixSoapRequests.GET_USER_PREVIOUS_CHAT_PICTURES);
        req.addProperty("startOffset", startOffset);
        req.addProperty("noOfElements", noOfElements);

        SoapObject res = postRequest(req);

        if (null != res) {
            // Unlike the other list calls, parsing here is not wrapped in a try, so a malformed
            // reply throws to the caller instead of returning null.
            res = (SoapObject) res.getProperty("return");
            List<Picture> pictures = new ArrayList<Picture>(res.getPropertyCount());
            PropertyInfo pInfo = new PropertyInfo();
            for (int i = 0; i < res.getPropertyCount(); i++) {
                res.getPropertyInfo(i, pInfo);
                if (pInfo.getName().equals("eventArray")) {
                    Picture picture = new Picture((SoapObject) res.getProperty(i));
                    // Every picture is given the signed-in user's id rather than an id taken from
                    // the reply.
                    picture.setUserId(UserService.getCurrentUser().getId());
                    pictures.add(picture);
                }
            }
            return pictures;
        }

        return null;
    }

    public static SoapObject unlockFeature(int featureId) {
        SoapObject req = callSoap(BelranixSoapRequests.UNLOCK_FEATURE);
        req.addProperty("featureId", featureId);
        SoapObject res = postRequest(req);
        // Returns the raw "return" child for the caller to read, or null when no response came
        // back.
        return res != null ? (SoapObject) res.getProperty("return") : null;
    }

    public static List<FeaturePlan> getFeaturePlans() {
        // Posted through the default retry path with debug false and no request properties beyond
        // those callSoap sets.
        SoapObject res = postSoapRequest(callSoap(BelranixSoapRequests.GET_FEATURE_PLANS), false);
        if (null != res) {
            try {
                res = (SoapObject) res.getProperty("return");
                List<FeaturePlan> featurePlans = new ArrayList<>(res.getPropertyCount());
                PropertyInfo pInfo = new PropertyInfo();
                for (int i = 0; i < res.getPropertyCount(); i++) {
                    res.getPropertyInfo(i, pInfo);
                    if (pInfo.getName().equals("featurePlanArray")) {
                        SoapObject feature = (SoapObject) res.getProperty(i);
                        featurePlans.add(new FeaturePlan(feature));
                    }
                }
                return featurePlans;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posted with the retry flag false, debug true and the explicit action getPointPlans.
     * Only planArray entries become plans.
     */
    public static List<PointsPlan> getPointPlans() {
        SoapObject req = callSoap(BelranixSoapRequests.GET_POINT_PLANS);
        SoapObject res = postSoapRequestWithAction(req, false, true, "getPointPlans");

        if (null != res) {
            try {
                res = (SoapObject) res.getProperty("return");
                List<PointsPlan> pointPlans = new ArrayList<PointsPlan>(res.getPropertyCount());
                PropertyInfo pInfo = new PropertyInfo();
                for (int i = 0; i < res.getPropertyCount(); i++) {
                    res.getPropertyInfo(i, pInfo);
                    if (pInfo.getName().equals("planArray")) {
                        SoapObject plan = (SoapObject) res.getProperty(i);
                        pointPlans.add(new PointsPlan(plan));
                    }
                }
                return pointPlans;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posted with the retry flag false and the explicit action GCGetActiveSubscriptions. Only
     * subscriptions entries become PointsProduct items.
     */
    public static List<PointsProduct> getActiveSubscriptions() {
        SoapObject req = callSoap(BelranixSoapRequests.GET_ACTIVE_SUBSCRIPTIONS);
        SoapObject res = postSoapRequestWithAction(req, false, false, "GCGetActiveSubscriptions");

        if (null != res) {
            try {
                res = (SoapObject) res.getProperty("return");
                List<PointsProduct> pointsProducts = new ArrayList<PointsProduct>(res.getPropertyCount());
                PropertyInfo pInfo = new PropertyInfo();
                for (int i = 0; i < res.getPropertyCount(); i++) {
                    res.getPropertyInfo(i, pInfo);
                    if (pInfo.getName().equals("subscriptions")) {
                        SoapObject subscription = (SoapObject) res.getProperty(i);
                        pointsProducts.add(new PointsProduct(subscription));
                    }
                }
                return pointsProducts;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean sendStoreGift(long recipientId, int productId) {
        SoapObject req = callSoap(BelranixSoapRequests.SEND_STORE_GIFT);
        // The recipient goes out as "userId" and the product id as "giftId".
        req.addProperty("userId", recipientId);
        req.addProperty("giftId", productId);

        SoapObject res = postRequest(req);
        if (null != res) {
            SoapObject body = (SoapObject) res.getProperty("return");
            return NetworkHelper.getSoapBooleanProperty(body, "success");
        }
        return false;
    }



    /**
     * Deletes the signed-in user's account; reasonId is sent as the reason.
     */
    public static boolean deleteUser(long reasonId) {
        SoapObject req = callSoap(BelranixSoapRequests.DELETE_USER);
        req.addProperty("reasonId", reasonId);
        SoapObject res = postRequest(req);
        boolean success = false;
        if (res != null) {
            SoapObject response = (SoapObject) res.getProperty("return");
            if (response != null) {
                // Boolean.parseBoolean gives true only for the text "true" in any letter case; any
                // other value yields false.
                success = Boolean.parseBoolean(response.getProperty("success").toString());
            }
        }
        return success;
    }

    public static boolean rateBackstageUser(long userId, int photos) {
        SoapObject req = callSoap(BelranixSoapRequests.RATE_BACKSTAGE);
        req.addProperty("userId", userId);
        // The photos argument is sent as the "rating" property.
        req.addProperty("rating", photos);

        SoapObject res = postSoapRequest(req, false);
        if (null != res) {
            SoapObject body = (SoapObject) res.getProperty("return");
            return NetworkHelper.getSoapBooleanProperty(body, "success");
        }
        return false;
    }

    public static int getNewNotificationCount() {
        SoapObject response = postRequest(callSoap(BelranixSoapRequests.GET_NEW_NOTIFICATIONS));
        int newNotificationCount = 0;
        if (response != null) {
            SoapObject resultBody = (SoapObject) response.getProperty("return");
            try {
              // A non-numeric count is logged and leaves the result at 0, which is also the result
              // when no response came back.
              newNotificationCount = Integer.parseInt(resultBody.getProperty("count").toString());
            } catch (NumberFormatException e) {
                DebugLog.logError("skouterror", e.getMessage(), e);
            }
        }

        return newNotificationCount;
    }

    // fetches new messages and notifications
  public static void fetchChatAndNotifications(long timeStamp, 
                                               long developerFlag, 
                                               long vip1Flag,
                                               List<Message> messages,
                                               List<AppNotification> notifications,
                                               List<ChatEntry> userTypings,
                                               boolean[] loggedIn,
                                               boolean[] appConfigChanged) {

    SoapObject req = callSoap(BelranixSoapRequests.UPDATE_CHAT_AND_NOTIFICATIONS);
    req.addProperty("timeStamp", timeStamp);
    
    // Preset to true, so a null response, or a failure before the flag is read, leaves the caller
    // treating the user as logged in.
    loggedIn[0] = true;
  
    SoapObject res = postSoapRequest(req, /*debug*/ false);
    DebugLog.logVerbose("belranix", "response is: " + res);

    if (res != null) {
      try {
        res = (SoapObject) res.getProperty("return");
        PropertyInfo pInfo = new PropertyInfo();

        loggedIn[0] = NetworkHelper.getSoapBooleanProperty(res, "loggedIn");
        // The third argument makes a missing "appConfigChanged" property read as false.
        appConfigChanged[0] = NetworkHelper.getSoapBooleanProperty(res, 
                                                                   "appConfigChanged",
	                                                                 false);

        DebugLog.logVerbose("belranix", "logged in: " + loggedIn[0]);

        //parse new messages, available notifications, and soap objects for users typing
        for (int i = 0; i < res.getPropertyCount(); i++) {          

          res.getPropertyInfo(i, pInfo);

          if (pInfo.getName().equals("messageArray")) {
            messages.add(new Message((SoapObject)res.getProperty(i)));
          } 
          else if (pInfo.getName().equals("notificationArray")) {
            Log.v("belranix", "found notification!...");
            AppNotification notification = NotificationFactory.fromSoap((SoapObject) res.getProperty(i));
            // Notifications that NotificationFactory cannot build come back null and are skipped.
            if (notification != null) {
              notifications.add(notification);
            }
          } 
          else if (pInfo.getName().equals("userTypingArray")){
            userTypings.add(new ChatEntry((SoapObject) res.getProperty(i)));
          }
        }

     } catch (Exception e) {
      DebugLog.logVerbose("belranix", "exception while reading notifications..." + e.getMessage());
     }
   } else {
     DebugLog.logVerbose("belranix", "GET CHATS AND NOTIFS : NULL");
   }
 }

public static List<Message> getChatUpdates(long timestamp, boolean updateNotifications) {
  // true asks for chat and notifications together, though only "messageArray" children are read
  // from the reply; false asks for messages alone.
  BelranixSoapRequests requestType = 
    updateNotifications ? BelranixSoapRequests.UPDATE_CHAT_AND_NOTIFICATIONS :
			  BelranixSoapRequests.UPDATE_CHAT_MESSAGES_NO_BLOCKING;
  
  SoapObject res = callSoap(requestType);
  
  res.addProperty("timeStamp", timestamp);
  res = postRequest(res);
  
  if (res != null) {
    try {
      res = (SoapObject) res.getProperty("return");
      List<Message> messages = new ArrayList<>(res.getPropertyCount());
      PropertyInfo pInfo = new PropertyInfo();

      for (int i = 0; i < res.getPropertyCount(); i++) {
        res.getPropertyInfo(i, pInfo);
        if (pInfo.getName().equals("messageArray")) {
          messages.add(new Message((SoapObject) res.getProperty(i)));
        }
      }
      return messages;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  return null;
}

    public static void sendErrorReport(final String report) {

        try{
          // The request runs on a new thread, so this returns at once; the catch below covers only
          // creating and starting the thread, not failures inside run.
          new Thread(new Runnable(){
            @Override
            public void run() {
              BelranixSoapRequests request = BelranixSoapRequests.POST_ERROR_REPORT;
              SoapObject req = callSoap(request);
              // Version name and code are joined with a space, e.g. name "3.1" and code 31 give
              // "3.1 31".
              req.addProperty("appVersion", AppUtils.getVersionName() + " " + AppUtils.getVersionCode());
              req.addProperty("devicebrand", Build.BRAND);
              req.addProperty("devicemodel", Build.MODEL);
              req.addProperty("osversion", Build.VERSION.SDK_INT);
              req.addProperty("report", report);
              SoapObject response = postSoapRequest(req, false);
              if (null != response) {
                  // The "return" child is read but its value is discarded.
                  response.getProperty("return");
              }
              DebugLog.logVerbose("belranix", report);
            }
          }).start();
        }
        catch(Throwable t){
          DebugLog.logVerbose("belranix", "exception while sending error report");
        }
    }

    public static void insertAdRefEvent(String eventName, String eventType, String adRef, String referrer) {
        // Fire and forget: the response is ignored and any exception, including one from reading
        // the device id, is logged rather than thrown.
        try {
            String deviceId = DeviceIds2.getAndroidId();
            SoapObject req = callSoap(BelranixSoapRequests.INSERT_EVENT_ADREF);
            req.addProperty("eventName", eventName);
            req.addProperty("eventType", eventType);
            req.addProperty("adRef", adRef);
            req.addProperty("referrer", referrer);
            req.addProperty("deviceId", deviceId);
            postSoapRequest(req, false);
        } catch (Exception e) {
            DebugLog.logError("skouterror", e.getMessage(), e);
        }
    }

    public static boolean claimRewardVideo(int planId) {
        SoapObject soap = callSoap(BelranixSoapRequests.REWARD_VIDEO);
        // The planId argument is sent under the property name "rewardPoints".
        soap.addProperty("rewardPoints", planId);
        SoapObject response = postSoapRequest(soap, /* debug */false);
        if (response != null) {
            SoapObject resultBody = (SoapObject) response.getProperty("return");
            return NetworkHelper.getSoapBooleanProperty(resultBody, "success");
        }
        return false;
    }

    public static boolean updateEmailNotifications(boolean emailNotifications) {
        SoapObject req = callSoap(BelranixSoapRequests.UPDATE_EMAIL_NOTIFICATIONS);
        req.addProperty("emailNotifications", emailNotifications);
        SoapObject response = postRequest(req);
        boolean success = false;
        if (response != null) {
            SoapObject result = (SoapObject) response.getProperty("return");
            if (result != null) {
                // A missing "success" property makes toString throw on null here, since this
                // method has no catch.
                success = Boolean.parseBoolean(result.getProperty("success").toString());
            }
        }
        return success;
    }

    public static boolean savePushNotificationSettings(String settings) {
        SoapObject req = callSoap(BelranixSoapRequests.SAVE_PUSH_NOTIFICATION_SETTINGS);
        req.addProperty("pushNotificationSettings", settings);

        SoapObject response = postSoapRequest(req, /* debug */false);

        boolean success = false;

        if (null != response) {
            SoapObject resultBody = (SoapObject) response.getProperty("return");
            if (resultBody != null) {
                try {
                    // A failed cast or missing value is swallowed by the empty catch and leaves
                    // success false.
                    SoapPrimitive primitive = (SoapPrimitive) resultBody.getProperty("success");
                    success = Boolean.valueOf(primitive.toString());
                } catch (Exception e) {
                }
            }
        }


        return success;
    }

    public static UserSettings getPushNotificationSettings() {

        SoapObject req = callSoap(BelranixSoapRequests.GET_PUSH_NOTIFICATION_SETTINGS);
        // The default locale's string form is sent, e.g. "en_US".
        req.addProperty("locale", Locale.getDefault().toString());
        UserSettings settings = null;
        SoapObject response = postSoapRequest(req, /* debug */false);

        if (response != null) {
            SoapObject resultBody = (SoapObject) response.getProperty("return");

            if (resultBody != null) {
                settings = new UserSettings(resultBody);
            }

        }
        return settings;
    }

    public static boolean getOffers(Context context, List<AppOffer> appOffers) {

        BelranixSoapRequests request = BelranixSoapRequests.GET_OFFERS;
        SoapObject soapObject = callSoap(request);

        // The device MAC and device id are sent as the "device_mac" and "device_id" properties.
        soapObject.addProperty("device_mac", DeviceIds2.getMacAddressNullSafe(context));
        soapObject.addProperty("device_id", DeviceIds2.getDeviceId(context));

        // Sent with the retry flag false and no explicit action.
        SoapObject res = postSoapRequestWithAction(soapObject, false, false, null);
        if (res != null) {
            try {
                res = (SoapObject) res.getProperty("return");
                PropertyInfo offerProperty = new PropertyInfo();

                for (int i = 0; i < res.getPropertyCount(); i++) {
                    res.getPropertyInfo(i, offerProperty);
                    if (offerProperty.getName().equals("offerArray")) {
                        // Offers are appended to the caller's list, so entries already in it also
                        // count toward the non-empty check below.
                        appOffers.add(new AppOffer((SoapObject) res.getProperty(i)));

                    }
                }
                if (!appOffers.isEmpty()) {
                    // Should process offer
                    return true;

                } else {
                    if (appOffers.isEmpty() && res.hasProperty("returnStatus")
                            && ((SoapObject) res.getProperty("returnStatus")).hasProperty("description")) {
                        String offerStatus = ((SoapObject) res.getProperty("returnStatus")).getProperty("description")
                                .toString();

                        // With no offers, true still comes back when the status description
                        // contains "no featured app found" in any case, e.g. "No Featured App
                        // Found."; any other description, or none, falls through to false.
                        return offerStatus.toLowerCase().contains("no featured app found");

                    }
                }
            } catch (Exception x) {
                DebugLog.logError("skouterror", x.getMessage(), x);
                x.printStackTrace();

            }
        }

        return false;
    }

    public static UserMatch shakeToChat(Location location) {
        BelranixSoapRequests request = BelranixSoapRequests.SHAKE_TO_CHAT;
        SoapObject req = callSoap(request);

        // With no location, 0 and 0 are sent as the coordinates.
        applyLocation(location, req, true);

        // Posted with the retry flag and the request type's own action name.
        SoapObject match = postSoapRequestWithAction(req, true, false, request.getAction());

        if (null != match) {
            // getSoapObjectProperty lets a reply without a "return" child give null instead of a
            // failed cast.
            SoapObject soap = NetworkHelper.getSoapObjectProperty(match, "return");
            if (null != soap) {
                return new UserMatch(soap);
            }
        }
        return null;
    }

    public static void cancelShakeToChat() {
        BelranixSoapRequests shakeToChatCancel = BelranixSoapRequests.SHAKE_TO_CHAT_CANCEL;
        // The reply is not read, so the caller learns nothing about whether the cancel took
        // effect.
        postSoapRequestWithAction(callSoap(shakeToChatCancel), false, false, shakeToChatCancel.getAction());
    }

    public static boolean unregisterPush(String registrationId) {
        BelranixSoapRequests request = BelranixSoapRequests.C2DM_UNREGISTER;
        SoapObject req = callSoap(request);
        // deviceId carries the Android ID, and the push registration id goes in as token.
        req.addProperty("deviceId", DeviceIds2.getAndroidId());
        req.addProperty("token", registrationId);
        SoapObject res = postSoapRequest(req, false);
        if (null != res) {
            SoapObject body = (SoapObject) res.getProperty("return");
            return NetworkHelper.getSoapBooleanProperty(body, "success");
        }
        return false;
    }

    public static long postChatPicture(long id, long eventId) {
        BelranixSoapRequests request = BelranixSoapRequests.POST_CHAT_MESSAGE_PICTURE;
        SoapObject req = callSoap(request);
        req.addProperty("userId", id);
        req.addProperty("eventId", eventId);

        SoapObject res = postSoapRequest(req, false);

        if (null != res) {
            SoapObject body = (SoapObject) res.getProperty("return");
            // -1 means the reply lacked an "id" and -99 means no reply came back at all, so
            // callers can tell the two apart.
            return NetworkHelper.getSoapLongProperty(body, "id", -1L);
        }
        return -99;
    }

    private static void applyLocation(Location location, SoapObject req, boolean fallBackToZero) {
        // The fallBackToZero flag is passed through unchanged to SoapRequester.addLocation.
        SoapRequester.addLocation(location, req, fallBackToZero);
    }

    public static boolean addPendingFriendship(long inviteId, long inviterId) {
        BelranixSoapRequests request = BelranixSoapRequests.ADD_PENDING_FRIENDSHIP;
        SoapObject req = callSoap(request);
        req.addProperty("inviteId", inviteId);
        req.addProperty("inviterId", inviterId);
        postRequest(req);
        // The reply is not read; true comes back whatever the post returned.
        return true;
    }
		
		public static String getAddressBookUrl() {
	        BelranixSoapRequests request = BelranixSoapRequests.GENERATE_ADDRESS_BOOK_URL;
	        SoapObject req = callSoap(request);

	        SoapObject obj = postRequest(req);
	        if(null != obj){
	            try{
	                SoapObject result = (SoapObject)obj.getProperty("return");
	            
	                // getSoapStringProperty reads "strURL" from the "return" child; a failed cast
	                // of that child lands in the catch and gives null.
	                String url = NetworkHelper.getSoapStringProperty(result, "strURL"); 
	                return url;
	            
	            }catch(Exception e){
	                e.printStackTrace();
	                return null;
	            }
	        }
	        else{
	            return null;
	        }
	    }

		
		public static void sendAddressBookInvites(String inviterDeviceType, String addressBookInvites) {
	        BelranixSoapRequests request = BelranixSoapRequests.ADDRESS_BOOK_INVITES_SENT;
	        SoapObject req = callSoap(request);
	        req.addProperty("addressBookInvites", addressBookInvites);
	        req.addProperty("inviterDeviceType", inviterDeviceType);
	        // The reply is not read, and the method has no way to report failure.
	        postRequest(req);
	    }

    public static void inviteUsers(List<String> addresses, String inviteType) {
        BelranixSoapRequests request = BelranixSoapRequests.INVITE_USERS_SENT;
        SoapObject req = callSoap(request);
        req.addProperty("type", inviteType);
        // Convert list of strings to string with commas for the soap call
        StringBuilder addyList = new StringBuilder();
        DebugLog.logVerbose("skoutsoap", "num: " + addresses.size());
        for (String addy : addresses) {
            DebugLog.logVerbose("skoutsoap", "recv: " + addy);

      // Each address is prefixed with a comma, e.g. ["a", "b"] builds ",a,b".
      addyList.append(",").append(addy);
    }

    if (addyList.length() > 0) {
      // Removing the first character drops the leading comma, turning ",a,b" into "a,b"; an empty
      // list skips this and sends "".
      addyList.delete(0, 1);
    }

    req.addProperty("addresses", addyList.toString());
    postSoapRequest(req, false);
  }
}
