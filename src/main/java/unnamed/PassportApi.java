/*
 * Wraps the passport endpoints: listing famous destinations, current tickets and search results,
 * and posting goto, extend-ticket and go-home actions. The token variants first need a token from
 * getAckToken, which is then handed to gotoDestinationWithToken or extendTicketWithToken. Every
 * method parses the reply as a JSON object and catches JSONException and NullPointerException,
 * logging them. Callers therefore get an empty collection, false or null instead of an exception.
 */
package unnamed;

import com.belranix.android.activities.passport.PassportDestination;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportApi extends RestCalls {

	// get all famous destinations, key is id of the destination
	public static LinkedHashMap<Long, PassportDestination> getFamousDestinations() {
		String response = getRequest("passport/destinations/famous", true);
		// LinkedHashMap saves order
		LinkedHashMap<Long, PassportDestination> destinations = new LinkedHashMap<Long, PassportDestination>();

		try {
			JSONObject destinationsObject = new JSONObject(response);
			JSONArray items = destinationsObject.getJSONArray("elements");

			for (int i = 0; i < items.length(); i++) {
				JSONObject destination = items.getJSONObject(i);
				PassportDestination newDestination = new PassportDestination(destination);
				// A repeated id keeps its first insertion position in the map but ends up holding
				// the later PassportDestination.
				destinations.put(newDestination.getId(), newDestination);
			}

		} catch (JSONException e) {
			// Destinations parsed before a failing element stay in the returned map.
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}

		return destinations;
	}

	// use ticket for given destination
	public static boolean gotoDestination(long destinationId) {

		String response = postRequest("passport/destinations/goto", true, "destination_id", String.valueOf(destinationId));

		boolean status = false;
		try {
			JSONObject responseObj = new JSONObject(response);
			// Success means a status_code of exactly 0. A reply without that field throws into the
			// catch and leaves status false.
			status = (responseObj.getInt("status_code") == 0);
		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		return status;
	}

	// extend ticket for given destination
	public static boolean extendTicket(long destinationId) {

		String response = postRequest("passport/tickets/extend", true, "destination_id", String.valueOf(destinationId));

		boolean status = false;
		try {
			JSONObject responseObj = new JSONObject(response);
			// Same status_code rule as gotoDestination, against the extend endpoint.
			status = (responseObj.getInt("status_code") == 0);
		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		return status;
	}

	// return to the home destination
	public static boolean goHome() {

		String response = postRequest("passport/destinations/home", true);

		boolean status = false;
		try {
			JSONObject responseObj = new JSONObject(response);
			// Same status_code rule, with no parameters besides the session.
			status = (responseObj.getInt("status_code") == 0);
		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		return status;
	}

	// get my current tickets
	public static List<PassportDestination> getTickets() {
		String response = getRequest("passport/tickets", true);
		List<PassportDestination> destinations = new ArrayList<PassportDestination>();

		try {
			JSONObject destinationsObject = new JSONObject(response);
			JSONArray items = destinationsObject.getJSONArray("elements");

			for (int i = 0; i < items.length(); i++) {
				JSONObject destination = items.getJSONObject(i);
				// Tickets are built with the two-argument constructor passing true, unlike the
				// destination lists, which use the one-argument form.
				destinations.add(new PassportDestination(destination, true));
			}

		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}

		return destinations;
	}

	// search for passport destination
	// use empty string to get all (max 150 kept)
	public static List<PassportDestination> searchDestinations(String query) {
		// query must not be null. Its length is read after the request, so a null query throws
		// NullPointerException inside the try, and the catch turns that into an empty list.
		String response = postRequest("passport/destinations/search", true, "search_string", query);

		List<PassportDestination> destinations = new ArrayList<PassportDestination>();

		try {
			JSONObject destinationsObject = new JSONObject(response);
			JSONArray items = destinationsObject.getJSONArray("elements");

			// store max 150 when no filter
			int max = (query.length() == 0) ? 150 : Integer.MAX_VALUE;

			// Example: an empty query whose reply holds 400 elements keeps the first 150. A
			// non-empty query keeps every element.
			for (int i = 0; i < items.length() && i < max; i++) {
				JSONObject destination = items.getJSONObject(i);
				destinations.add(new PassportDestination(destination));
			}

		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}

		return destinations;
	}

	// token for the token based passport calls below
	public static String getAckToken() {

		String response = postRequest("w2u/ack/", true);
		String token = null;
		try {
			JSONObject responseObj = new JSONObject(response);
			// A reply without a token, or one that cannot be parsed, leaves token null. Passing
			// that null to the token methods below returns false without a request.
			token = responseObj.getString("token");
		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		return token;
	}

	// use ticket for given destination
	public static boolean gotoDestinationWithToken(long destinationId, String clienToken) {
		return redeemToken(destinationId, clienToken, false);
	}

	// extend ticket for given destination
	public static boolean extendTicketWithToken(long destinationId, String clienToken) {
		return redeemToken(destinationId, clienToken, true);
	}

	/**
	 * The extend flag selects the endpoint. Both endpoints receive the destination id and the
	 * client token, and both use the status_code == 0 rule.
	 */
	private static boolean redeemToken(long destinationId, String clienToken, boolean extend) {
		// A null or empty token short-circuits to false before any network call.
		if (StringUtils.isNullOrEmpty(clienToken))
			return false;

		String response = postRequest(extend ? "w2u/tickets/extend/" : "w2u/destinations/goto/", true, "destination_id",
				String.valueOf(destinationId), "token", clienToken);

		boolean status = false;
		try {
			JSONObject responseObj = new JSONObject(response);
			status = (responseObj.getInt("status_code") == 0);
		} catch (JSONException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		} catch (NullPointerException e) {
			DebugLog.logVerbose(serviceName, "exception when parsing: " + e.getMessage());
		}
		return status;
	}
}
