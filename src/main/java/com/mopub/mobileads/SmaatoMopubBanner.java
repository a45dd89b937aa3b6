/*
 * Banner adapter that reads the ad space id and ad type from server extras, replaces missing or
 * invalid values with defaults, then hands off to the base banner's loadBanner. getRequestURI
 * builds the request URL from the ad space and type, device details, the advertising id, the
 * current user's demographics, location and requested size. areHeadersValid accepts a response
 * only when it carries no SomaError header.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AdvertisingIdWrapper;
import com.mopub.network.Networking;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import unnamed.AdSizeUtils;
import unnamed.DebugLog;
import unnamed.DeviceDisplayInfo;
import unnamed.DeviceIds2;
import unnamed.SexAgeUtils;

public class SmaatoMopubBanner extends BelranixCustomMraidBanner {

	private final static String LOG_TAG = "MoPub-smaato";
	// Smaato publisher id (placeholder)
	private final static int PUBLISHER_ID = 0;
	// Smaato ad space id (placeholder)
	private final static int DEFAULT_ADSPACE_ID = 0;
	private final static String DEFAULT_AD_TYPE = "all";
	private final static String ERROR_HEADER = "SomaError";

	/**
	 * Parsed from the adspaceid extra. Missing, unparseable or non-positive values are replaced
	 * with DEFAULT_ADSPACE_ID.
	 */
	private int adSpaceId;
	private String adType;

	private int publisherId;
	private final static String[] VALID_AD_TYPES_ARRAY = { "img", "txt",
			"richmedia", "video", "all" };

	/**
	 * Set form of the allowed ad types, used for the membership check in loadBanner.
	 */
	private final static Set<String> VALID_AD_TYPES = new HashSet<String>(
			Arrays.asList(VALID_AD_TYPES_ARRAY));

	@Override
	protected void loadBanner(
			Context context,
			CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {

		DebugLog.debug(LOG_TAG, "in SMAATO loadBanner");

		// When serverExtras is null the fields are left untouched, so their earlier values carry
		// into the checks below.
		if (serverExtras != null) {

			String spaceId = serverExtras.get("adspaceid");

			if (spaceId != null) {
				try {
					// A value such as "12ab" throws and resets the field to 0, which then falls
					// back to the default below.
					adSpaceId = Integer.parseInt(spaceId);

				} catch (NumberFormatException nfe) {
					adSpaceId = 0;
				}
			} else {
				adSpaceId = 0;
			}

			adType = serverExtras.get("adtype");
		}

		if (adSpaceId <= 0) {
			// we couldn't get a valid adspace id from our caller, so let's go
			// with the default.
			adSpaceId = DEFAULT_ADSPACE_ID;
		}

		// The type is matched case-sensitively against the set, so "IMG" would fall back to "all".
		if (adType == null) {
			adType = DEFAULT_AD_TYPE;
		} else if (!VALID_AD_TYPES.contains(adType)) {
			// the ad type given is not valid so revert to using the default
			// type.
			DebugLog.warn(LOG_TAG, "invalid adtype, will use default!");
			adType = DEFAULT_AD_TYPE;
		}

		// the publisher id is hard-coded
		publisherId = PUBLISHER_ID;

		DebugLog.debug(LOG_TAG,
				"Using API, calling super.loadBanner now, publisherId: "
						+ publisherId + ", adSpaceId: " + adSpaceId);
		super.loadBanner(context, customEventBannerListener, localExtras,
				serverExtras);
	}

	@Override
	protected String getProviderLogName() {
		return "Smaato-ads";
	}

	/*
	 * Error responses come back as SomaError headers; the response is only
	 * valid when there is none.
	 */
	@Override
	protected boolean areHeadersValid(HttpResponse head) {
		// A null response counts as invalid. Otherwise a single SomaError header gives length 1
		// and returns false.
		if (head != null) {
			Header[] headers = head.getHeaders(ERROR_HEADER);

			Log.d(LOG_TAG, "error headers returned: " + headers.length);
			for (int i = 0; i < headers.length; i++) {
				Log.d(LOG_TAG, "header" + headers[i].getName() + " -> "
						+ headers[i].getValue());
			}

			return headers.length <= 0;
		}

		return false;
	}

	@Override
	protected String getRequestURI(Location loc) {
		String uri = null;

		User user = UserService.getCurrentUser();
		// Without a current user no URL is built and null is returned.
		if (user != null) {
			Map<String, String> extras = getServerExtras();
			// request size
			Point sizePt = AdSizeUtils.getAdSize(extras, new Point(320,
					50));

			// An empty string is sent as googleadid when no advertising id is available.
			String googleAdIdFinal = "";
			// advertising info
			AdvertisingIdWrapper info = DeviceIds2.getAdvertisingIdWrapper();
			if (info.getAdvertisingId() != null) {
				googleAdIdFinal = info.getAdvertisingId();
			}
			Uri.Builder s = Uri.parse("https://soma.smaato.net/oapi/reqAd.jsp")
					.buildUpon();
			s.appendQueryParameter("apiver", "415");
			s.appendQueryParameter("adspace", String.valueOf(adSpaceId));
			s.appendQueryParameter("pub", String.valueOf(publisherId));
			s.appendQueryParameter("devip", DeviceDisplayInfo.getLocalIpAddress());
			s.appendQueryParameter("device", Networking.getCachedUserAgent());
			s.appendQueryParameter("mraidver", "2");
			s.appendQueryParameter("format", adType);
			s.appendQueryParameter("formatstrict", "false");
			s.appendQueryParameter("googleadid", googleAdIdFinal);
			// googlednt carries the limit-ad-tracking flag as "true" or "false".
			s.appendQueryParameter("googlednt", String.valueOf(info.getLimitAdTracking()));
			s.appendQueryParameter("response", "HTML");

			// COPPA
			String coppaTrick = user.isTeen() ? "1" : "0";
			// coppa is "1" for teen users and "0" otherwise.
			s.appendQueryParameter("coppa", coppaTrick);

			// SIZE
			s.appendQueryParameter("width", String.valueOf(sizePt.x));
			s.appendQueryParameter("height", String.valueOf(sizePt.y));

			// AGE
			s.appendQueryParameter("age", "" + user.getAge());

			// Gender
			s.appendQueryParameter("gender", "" + user.getSexFirstLetter());

			// Gender searching
			s.appendQueryParameter("gendersought", ""
					+ SexAgeUtils.sexCodeToLabel(user.getInterestedInInt()).toLowerCase().charAt(0));

			// Location
			s.appendQueryParameter("city", user.getCity());
			s.appendQueryParameter("gps",
					loc.getLatitude() + "," + loc.getLongitude());
			// Orientation is always reported as portrait, whatever the device state.
			s.appendQueryParameter("portrait", "true");

			s.appendQueryParameter("devicemodel", Build.MODEL);
			s.appendQueryParameter("osname", "android");
			s.appendQueryParameter("devicemake", Build.MANUFACTURER);
			s.appendQueryParameter("screenwidth", ""
					+ DeviceDisplayInfo.getScreenWidth());
			s.appendQueryParameter("screenheight", ""
					+ DeviceDisplayInfo.getScreenHeight());
			uri = s.build().toString();
		}
		return uri;
	}

	@Override
	protected void onInvalidate() {
		super.onInvalidate();
	}

}
