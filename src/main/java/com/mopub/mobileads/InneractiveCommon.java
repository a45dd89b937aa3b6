/*
 * Builds the ad request URL and wraps returned ad markup in a minimal HTML page. generateUri first
 * adds the required parameters: app id, user agent, full-screen flag, and the size and advertising
 * id when available. It then adds device language and optional location. Finally it adds the
 * current user's age and gender, the package and app names, and one category value chosen by teen
 * status and a config flag.
 */
package com.mopub.mobileads;

import android.graphics.Point;
import android.location.Location;
import android.net.Uri;

import com.mopub.network.Networking;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;

import java.util.Locale;
import java.util.Map;

import unnamed.AdIdStore;
import unnamed.AdSizeUtils;
import unnamed.AppConfig;
import unnamed.AppController;

public class InneractiveCommon {
	
	private static final String BASE_URL = "https://m2m1.inner-active.mobi/simpleM2M/clientRequestEnhancedHtmlAd";
	private static final String DEFAULT_APP_ID = "YOUR_INNERACTIVE_APP_ID";
	
	public static Uri generateUri(final boolean fullScreen, Location loc, Map<String, String> serverExtras) {
		Uri.Builder builder = Uri.parse(BASE_URL).buildUpon();

		// Required Data
		//
		Point sizePt = AdSizeUtils.getAdSize(serverExtras, null);

		// aid is taken from the server extras when that key is present, otherwise DEFAULT_APP_ID
		// is used.
		builder.appendQueryParameter("aid", serverExtras.containsKey("aid") ? serverExtras.get("aid")
		        : DEFAULT_APP_ID); // application id
		builder.appendQueryParameter("v", "Sm2m-2.1.0");
		builder.appendQueryParameter("ua", Networking.getCachedUserAgent()); // user-agent
		builder.appendQueryParameter("f", String.valueOf(84));
		builder.appendQueryParameter("fs", fullScreen ? "true" : "false");

		// rw and rh are left out entirely when AdSizeUtils returns no size.
		if (sizePt != null) {
			builder.appendQueryParameter("rw", String.valueOf(sizePt.x));
			builder.appendQueryParameter("rh", String.valueOf(sizePt.y));
		}

		// aaid is sent only when an advertising id has been stored.
		String advertisingId = AdIdStore.getInstance().getAdvertisingId();
		if(!(advertisingId == null)){
			builder.appendQueryParameter("aaid", advertisingId);
		}

		// Optional data
		//

		builder.appendQueryParameter("lng", Locale.getDefault().getLanguage()); // Target Device Language
		
		if (!(loc == null)) {
			// Latitude and longitude are joined with a comma, for example "52.5,13.4".
			builder.appendQueryParameter("lg", (Double.toString(loc.getLatitude()) + "," + Double.toString(loc
			        .getLongitude()))); // location
		}

		// Demographic data
		//
		
		User user = UserService.getCurrentUser();
		builder.appendQueryParameter("a", String.valueOf(user.getAge())); // User AGE

		builder.appendQueryParameter("g", String.valueOf(user.getSexFirstLetter())); // Gender
		builder.appendQueryParameter("bid", AppController.getCtx().getPackageName()); // Bundle id
		builder.appendQueryParameter("appName", AppController.getCtx().getString(AppConfig.appNameRes)); // appName
		// Exactly one iabCategories value is sent. Teen users take the first branch whatever
		// AppConfig.altIabCategory says.
		if (user.isTeen()){ //Taggin teens
			builder.appendQueryParameter("iabCategories", "IAB14-6"); 
		}
		else if (AppConfig.altIabCategory) {
			builder.appendQueryParameter("iabCategories", "IAB14-3");
		}
		else {
			builder.appendQueryParameter("iabCategories", "IAB14-1");
		}

		return builder.build();
	}

	public static String wrapHtml(String htmlData) {
		// Zero margin and padding keep the ad flush with the WebView edges, and the center tag
		// centres it horizontally.
		return "<html><head></head><body style=\"margin: 0; padding: 0;\"><center>"+htmlData+"</center></body></html>";
	}
}
