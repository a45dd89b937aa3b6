/*
 * Builds the banner ad request URL for an ad network and pulls the ad HTML out of its JSON reply,
 * on top of BelranixCustomMraidBanner. The superclass receives the URL from getRequestURI and the
 * response body through getAdHtmlFromResponse. Subclasses supply only the network id. A null from
 * either method means there is no request or no usable ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.belranix.android.utils.AdvertisingIdWrapper;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.DeviceIds2;

public abstract class JiwireMopubBannerBase extends BelranixCustomMraidBanner {
	
	@Override
	protected void loadBanner(Context context,
			CustomEventBanner.CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
		DebugLog.logDebug("skoutad", "Jiwire : loadBanner");
		super.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
	}

	@Override
	protected String getRequestURI(Location location) {
		DebugLog.logDebug("skoutad", "Jiwire : getRequestURI");
		
		// Query parameters are appended to this base URL in the order written below.
		final Uri.Builder builder = Uri.parse("https://tags-mobile.jiwire.com/").buildUpon();

		final AdvertisingIdWrapper adsIdWrapper = DeviceIds2.getAdvertisingIdWrapper();
		
		final String advertisingId = adsIdWrapper.getAdvertisingId();
		// With no advertising id, no URL is built and null is returned before any parameter is
		// added.
		if (advertisingId == null) {
			return null;
		}

		builder.appendQueryParameter("netid", getJiwireNetId());
		builder.appendQueryParameter("fmt", "320x50");
		// Coordinates are sent only when a location is given, formatted with Double.toString, so
		// 37.5 becomes "37.5".
		if (location != null) {
			builder.appendQueryParameter("lat",
					Double.toString(location.getLatitude()));
			builder.appendQueryParameter("lon",
					Double.toString(location.getLongitude()));
		}
		builder.appendQueryParameter("mpxy", "1");
		builder.appendQueryParameter("resp", "json");
		builder.appendQueryParameter("uuid", advertisingId);
		// The "didt" flag is added only when the wrapper reports that the id is an advertising id.
		if (adsIdWrapper.usesAdvertisingId()) {
			builder.appendQueryParameter("didt", "aav");
		}
		builder.appendQueryParameter("mapiver", "1");
		builder.appendQueryParameter("hl", "1");
		builder.appendQueryParameter("bt", "1");
		
		return builder.build().toString();
	}

	protected abstract String getJiwireNetId();

	@Override
	protected String getProviderLogName() {
		return "Jiwire";
	}

	@Override
	protected boolean areHeadersValid(HttpResponse response) {
		// Headers are never rejected; the JSON body is checked instead in getAdHtmlFromResponse.
		return true;
	}

	@Override
	protected String getAdHtmlFromResponse(String entityAsString) {
		try {
			JSONObject jResponse = new JSONObject(entityAsString);
			// getJSONObject throws when "error" is absent, even on success; the catch below then
			// logs and returns null.
			JSONObject error = jResponse.getJSONObject("error");
			if (jResponse.getString("status").equals("success")) {
				// optInt gives 0 when "code" is missing, so such a reply counts as an error. The
				// payload is returned only for status "success", code 200, a non-empty payload and
				// ad_type "cpc" or "cpm".
				if (error.optInt("code") != 200) {
					DebugLog.logVerbose("skoutad", "JiWire error response: "
							+ entityAsString);
				} else {
					JSONObject ad = jResponse.getJSONObject("ad");
					String payload = ad.getString("ad_payload");
					if (payload.length() == 0) {
						DebugLog.logVerbose("skoutad",
								"JiWire returned emptry payload");
					} else {
						String adType = ad.getString("ad_type");
						if (!adType.equals("cpc") && !adType.equals("cpm")) {
							DebugLog.logVerbose("skoutad",
									"JiWire skipping ad type: " + adType);
						} else {
							return payload;
						}
					}
				}
			} else {
				DebugLog.logVerbose("skoutad", "JiWire error response: "
						+ entityAsString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("skoutad", "JiWire error response: "
					+ entityAsString);
		}
		return null;
	}
}
