/*
 * Assembles analytics payloads as JSON objects and sends them under an event name. Small builders
 * read device, OS, app, location, ID and referral data, and message builders merge or nest them,
 * mostly on top of buildBaseMessage. The chain buildErrorMessage, buildDataMessage,
 * buildTypedMessage, buildFullMessage adds one layer at each step. Every send goes through
 * sendInBackground, which calls GeneralRestCalls.sendMessage on a new thread per event; the launch
 * trackers first wait two seconds on a Handler. Most builders catch JSONException and print it, so
 * callers get whatever keys were put before the failure.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.belranix.android.activities.passport.PassportDataMesssageSource;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AdvertisingIdWrapper;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsJsonBuilder {
	
	private static final String TAG = AnalyticsJsonBuilder.class.getSimpleName();
	
	public static JSONObject buildDeviceInfo() throws JSONException{
		JSONObject d = new JSONObject();
		d.put("os", "Android");
		d.put("brand", android.os.Build.MANUFACTURER);
		d.put("model", Build.MODEL);
		
		return d;
	}
	
	public static JSONObject buildDeviceIds() throws JSONException {

		JSONObject d = new JSONObject();
		d.put("androidid", DeviceIds2.getAndroidId());
		d.put("imei", ""); // IMEI is not sent.
		d.put("openudid", DeviceIds2.getOpenUdid(AppController.getCtx()));

		AdvertisingIdWrapper advertisingIdWrapper = DeviceIds2.getAdvertisingIdWrapper();

		// Unless the wrapper's usesAdvertisingId is true, "adid" carries the literal
		// "unavailable".
		String advertisingId = "unavailable";
		if (advertisingIdWrapper.usesAdvertisingId()) {
			advertisingId = advertisingIdWrapper.getAdvertisingId();
		}
		d.put("adid", advertisingId);

		return d;
	}
	
	
	/**
	 * 
	 * @param adref null means organic install
	 * @param referrerString might be null
	 */
	@SneakyThrows
	public static JSONObject buildReferralParams(String adref, String referrerString) {
			
		// Lombok's @SneakyThrows lets a JSONException from put escape without a throws clause, so
		// callers such as ReferrerDataMessage.toJsonString still catch it.
		JSONObject refParams = new JSONObject();
		
		if(adref!=null) {
			refParams.put("adref", adref);
		}
		
		DebugLog.logVerbose("skoutref", "adding android.first.launch values for referrals:");
		if(referrerString!=null) {
			
			DebugLog.logVerbose("skoutref", "referrer string:" + referrerString);
			
			List<NameValuePair> referrerPairs = ReferrerReceiver.parseReferrer(referrerString);
			if(referrerPairs!=null) {
				DebugLog.logVerbose("skoutref", "pairs:");
				
				for(NameValuePair pair: referrerPairs) {
					// Referrer pairs named "adref" are skipped so they never replace the adref
					// argument, and null pairs or names are ignored. A repeated name keeps its
					// last value, and a null value removes the key, as JSONObject.put does.
					if(pair!=null && pair.getName()!=null && !pair.getName().equals("adref")) {
						DebugLog.logVerbose("skoutref", "name: " + pair.getName() + " value: " + pair.getValue() );
						refParams.put(pair.getName(), pair.getValue());
					}						
				}
			}
			
		}
		
		
		return refParams;
		
	}

	public static JSONObject buildAppInfo() throws JSONException {
		JSONObject d = new JSONObject();
		d.put("network", AppConfig.networkName);
		d.put("type", AppConfig.mediaHost);
		
		PackageInfo pInfo = null;
		try {
			pInfo = AppController.getCtx().getPackageManager().getPackageInfo(AppController.getCtx().getPackageName(),0);
		} catch (NameNotFoundException e) {}

		// A failed package lookup is swallowed and reported as an empty version string.
		if(pInfo!=null) {
			d.put("version", pInfo.versionName);
		}
		else {
			d.put("version", "");
		}
		return d;
	}
	
	public static JSONObject buildLocationInfo() throws JSONException {
		JSONObject l = new JSONObject();
		// Without a last known location the payload reports 0.0/0.0, which can't be told apart
		// from a real fix at that point.
		double latitude = 0.0;
		double longitude = 0.0;
		Location location = LocationService.getLastLocation();
		if(location!=null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		
		l.put("lat", latitude);
		l.put("lon", longitude);
		
		return l;
		
		
	}
	
	public static JSONObject buildOsInfo() throws JSONException {
		JSONObject d = new JSONObject();
		d.put("version", Build.VERSION.RELEASE);
		d.put("locale", Locale.getDefault().toString());
		return d;
	}
	
	
	public static void trackFirstLaunch() {
		
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread. The message is built on that thread after 2000
		// ms; only the network call moves to a background thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				sendInBackground("launch.android.first", buildInstallMessage(false));
				
			}
		}, 2000);
	}
	
	/**
	 * Like trackFirstLaunch, but the install message carries the referral data.
	 * 
	 */
	public static void trackReferrerLaunch() {
		
		// Same delayed flow as trackFirstLaunch; the referral data is read from AdReferrer only
		// when the task runs, not when this method is called.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				sendInBackground("launch.android.referrer", buildInstallMessage(true));
				
			}
		}, 2000);
	}
	
	/**
	 * Returns the JSON text, or null when ReferrerDataMessage.toJsonString fails. Without
	 * referrals the message has no "referrer" block.
	 */
	private static String buildInstallMessage(boolean withReferrals) {
		
		ReferrerDataMessage m = null;
		String ret = null;
		
		if(withReferrals) {
			
			String adref = AdReferrer.getInstance().getAdref();
			String referrerString = AdReferrer.getInstance().getReferrerString();
			DebugLog.logVerbose("skoutref", "tracking install referrals:" + adref + " referrer param: " + referrerString );
			
			m = new ReferrerDataMessage(adref,referrerString);
			
			
			
		}
		else {
			m = new ReferrerDataMessage();	
		}
		
		ret = m.toJsonString();
		DebugLog.logVerbose("skoutref", "install message: " + ret);
		return ret;
		
	}
	
	public static void trackLaunch() {
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// Plain launch: no referrer data, so only the app, device, location, OS and ID
				// blocks are sent.
				sendInBackground("launch.android", new ReferrerDataMessage().toJsonString());
				
			}
		}, 2000);
	}
	
	
	public static void sendInBackground(final String eventName, final String json){
		
		// When StringUtils.isEmpty reports the event name empty, nothing is sent. Each send starts
		// its own thread, so events have no guaranteed order. The catch covers only creating and
		// starting the thread, not failures inside sendMessage.
		if(!StringUtils.isEmpty(eventName)) {
			try {
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						GeneralRestCalls.sendMessage(eventName, json);
						
					}
				});
				
				t.start();
				
			}
			catch(Exception ex) {
				//ignored
			}
		}
	}
	
	public static void sendJson(final String eventName, final JSONObject json){
		// json must be non-null; it is serialised on the calling thread before the hand-off.
		sendInBackground(eventName, json.toString());
	}
	
	public static void sendWithBaseInfo(final String eventName){
		sendInBackground(eventName, buildBaseMessage().toString());
	}
	
	public static void sendWithAppInfo(final String eventName){
		sendInBackground(eventName, buildAppDeviceMessage().toString());
	}
	
	public static JSONObject buildBaseMessage(){
		JSONObject json = new JSONObject();
		
		try
		{
			// "userid" is added only when the current user id is positive. Otherwise the message
			// carries only "datetime".
			if (UserService.getCurrentUserId() > 0) {
                json.put("userid", UserService.getCurrentUser().getId());
            }
			
			json.put("datetime", System.currentTimeMillis());
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildViewMessage(int view){
		JSONObject json = new JSONObject();
		
		try
		{
			// Unlike buildBaseMessage, this needs a current user and always writes "userid". The
			// view code, sex, country and the app, device and os blocks are nested under "msg".
			User cu = UserService.getCurrentUser();
			
			JSONObject msg = new JSONObject();
			msg.put("view", view);
			msg.put("sex", cu.getSexInt());
			msg.put("country", cu.getCountry());
			msg.put("app", buildAppInfo());
			msg.put("device", buildDeviceInfo());
			msg.put("os", buildOsInfo());
			
			
			
			json.put("msg", msg);
			json.put("datetime", System.currentTimeMillis());
			json.put("userid", cu.getId());
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildDeviceNetworkMessage() {
		
		Context appContext = AppController.getCtx();
		JSONObject json = buildBaseMessage();
		
		try
		{
			json.put("device", buildDeviceInfo());
			// isBoyahoy wins over isFlurv; if neither is set, "BELRANIX" is sent.
			json.put("network", AppConfig.isBoyahoy ? "BOYAHOY" : (AppConfig.isFlurv ? "FLURV" : "BELRANIX"));
			
			// The version is looked up last, so a NameNotFoundException leaves the base, device
			// and network keys in place and only drops "version".
			json.put("version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildSourceMessage(String source) {
		
		Context appContext = AppController.getCtx();
		JSONObject json = buildBaseMessage();
		
		try
		{
			// "brand" here is the fixed string "Android", not the manufacturer that
			// buildDeviceInfo sends.
			json.put("brand", "Android");
			json.put("source", source);
			json.put("network", AppConfig.isBoyahoy ? "BOYAHOY" : (AppConfig.isFlurv ? "FLURV" : "BELRANIX"));
			
			json.put("version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	public static JSONObject buildDeviceVersionMessage() {
		
		Context appContext = AppController.getCtx();
		JSONObject json = buildBaseMessage();
		
		try
		{
			JSONObject device = new JSONObject();
			device.put("model", Build.MODEL);
			// This device block uses Build.BRAND and adds the OS release, unlike buildDeviceInfo's
			// MANUFACTURER-based block.
			device.put("brand", Build.BRAND);
			device.put("os", "Android");
			device.put("version", Build.VERSION.RELEASE);
			
			json.put("device", device);
			json.put("network", AppConfig.isBoyahoy ? "BOYAHOY" : (AppConfig.isFlurv ? "FLURV" : "BELRANIX"));
			
			json.put("version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildAppDeviceMessage() {
		
		Context appContext = AppController.getCtx();
		
		JSONObject json = buildBaseMessage();
		
		try
		{
			//device
			JSONObject device = new JSONObject();
			// Here "type" holds the model name. The app name comes from the app_name string
			// resource.
			device.put("type", Build.MODEL);
			device.put("os", "Android");
			device.put("version", Build.VERSION.RELEASE);
			json.put("device", device);
			
			//app
			JSONObject app = new JSONObject();
			app.put("name", appContext.getString(R.string.app_name));
			app.put("version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
			json.put("app", app);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	
	public static JSONObject buildFullMessage() {
		
		JSONObject json = buildBaseMessage();
		try
		{
			JSONObject app = buildAppInfo();
			JSONObject device = buildDeviceInfo();
			JSONObject os = buildOsInfo();
			// All sub-builders run before any put, so a JSONException from one of them leaves only
			// the base keys.
			JSONObject deviceids = buildDeviceIds();
			
			String adref = AdReferrer.getInstance().getAdref();
			// A null adref is reported as "ORGANIC".
			if(adref==null) {
				adref = "ORGANIC";
			}
			
			// Replaces the timestamp that buildBaseMessage already put.
			json.put("datetime", System.currentTimeMillis());
			json.put("app", app);
			json.put("device", device);
			json.put("os", os);
			json.put("deviceids", deviceids);
			json.put("adref", adref);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;

	}
	
	
	
	public static JSONObject buildErrorMessage(String error, JSONObject data, int type){
		// Layered build: the full message, then "type", then "data" when non-null, then "error".
		// The result holds the base keys plus app, device, os, deviceids, adref, type, optional
		// data and error.
		JSONObject json = buildDataMessage(data, type);
		
		try
		{
			json.put("error", error);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildTypedMessage(int type){
		JSONObject json = buildFullMessage();
		
		
		try
		{
			json.put("type", type);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public static JSONObject buildDataMessage(JSONObject data, int type){
		
		JSONObject json = buildTypedMessage(type);
		
		// A null data leaves the "data" key out.
		if(data!=null) {
			try
			{
				json.put("data", data);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public static JSONObject buildBlockerMessage(long blockerId) {
		// The blocker variant always includes the viewer's points balance.
		return buildBlockMessage(blockerId, true);
	}
	
	public static JSONObject buildBlockMessage(long blockerId, boolean includePoints) {
		JSONObject json = new JSONObject();
		
		try 
		{
			// The current user is required and is sent as "viewerid"; the argument goes out as
			// "blockerid".
			json.put("viewerid", UserService.getCurrentUser().getId());
			json.put("datetime", System.currentTimeMillis());
			if (includePoints) 
			{
				json.put("points_balance", UserService.getCurrentUser().getPoints());
			}
			json.put("devicetype", "android");
			
			json.put("blockerid", blockerId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Sends a points purchase event.
	 */
	public static void sendPointsPurchase(String eventName, PointsPlan plan, int promoLengthHours){

		JSONObject json = new JSONObject();

		try {
            json.put("userid", UserService.getCurrentUser().getId());
            json.put("datetime", System.currentTimeMillis());
            // The promo length in hours is sent under the "period" key.
            json.put("period", promoLengthHours);

            // With a null plan only userid, datetime and period are sent.
            if (plan != null) {

                // "#.##" keeps at most two decimals and drops trailing zeros, so 4.999 becomes "5"
                // and 4.50 becomes "4.5". DecimalFormat uses the default locale, so the separator
                // may be a comma. The price goes out as a string.
                String formattedPrice = new DecimalFormat("#.##").format(plan.getDiscountedPrice());
                json.put("price", formattedPrice);
                json.put("productId", plan.getProductId());
                json.put("group", plan.getDynamicPromoGroup());
            }

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		sendInBackground(eventName, json.toString());
	}
	
	public static void sendPassportOpen(PassportDataMesssageSource source){

		JSONObject json = buildBaseMessage();
		
		// A null source falls back to PassportDataMesssageSource.OTHER.
		if(source==null){
			source = PassportDataMesssageSource.OTHER;
		}
		
		try
		{		
			json.put("source", source.getSource());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		sendInBackground("passport.open", json.toString());
	}
	
	
	
	public static void sendAdImpressions(List<Long> adPartnerIdList){
		// The list must be non-null. IDs equal to 0 are skipped, and each other ID becomes its own
		// event on its own thread.
		for (Long adPartner : adPartnerIdList) {
			if (adPartner != 0) {
				sendAdImpression(adPartner.longValue(), "ads.adpartner.impression");
			}
		}
	}
	
	public static void sendAdImpression(long adPartner, String eventName){
		JSONObject json = buildDeviceVersionMessage();		
		
		try 
		{				
			json.put("partnerid", adPartner);
			// Placement is always "chat" for these impressions.
			json.put("adplacement", "chat");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		sendInBackground(eventName, json.toString());
	}
	
	public static void sendRequestEvent(final String eventName, final String requesterId, final String source)
	{
		JSONObject json = buildBaseMessage();		
		
		try 
		{				
			json.put("requesterid", requesterId);			
			json.put("source", source);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		sendInBackground(eventName, json.toString());
	}

	
	public static void sendUserEvent(final String eventName, final long toUserId){
		JSONObject json = buildDeviceVersionMessage();
		
			try 
			{
				json.put("datetime", new Date().getTime());
				// -1 means no recipient; sendEvent passes it so "touserid" is left out. The
				// timestamp replaces the one from buildBaseMessage.
				if (toUserId != -1) {
					json.put("touserid", toUserId);
				}
				// The send sits inside the try, so a JSONException here means the event is not
				// sent.
				sendJson(eventName, json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		
	}
	public static void sendEvent(final String eventName){
		sendUserEvent(eventName, -1);	
	}
	
	public static void sendPermissionEvent(final String eventName, final String action, final String permission)
	{
			JSONObject json = buildBaseMessage();
			
			try 
			{
				// As in sendUserEvent, a JSONException skips the send.
				json.put("action", action);
				json.put("permission", permission);
				sendJson(eventName, json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	}
	
	public static void sendClickEvent(final String eventName){
		JSONObject json = buildBaseMessage();
		
			// Each put has its own try, so a failure in one still lets the other key through, and
			// the event is sent either way.
			try
			{
				json.put("datetime", new Date().getTime());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		try
		{
			json.put("action", "Click");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
			sendJson(eventName, json);
	}
	
	/**
	 * Same payload as sendClickEvent, but the tag itself is used as the event name.
	 */
	public static void sendClickTracking(String tag){
		JSONObject json = buildBaseMessage();
		
			try
			{
				json.put("datetime", new Date().getTime());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		try
		{
			json.put("action", "Click");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
			sendJson(tag, json);
	}
	
	public static void sendQuickChatMessage(long userId, String messageType)
	{
		try {
			JSONObject json = buildBaseMessage();
			json.put("touserid", userId);
			json.put("messagetype", messageType);
			// Sent under the fixed event name "client.message.quickchat"; a JSONException skips
			// the send.
			sendJson("client.message.quickchat", json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
}
