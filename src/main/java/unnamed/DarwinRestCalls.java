/*
 * Wraps server calls for named rules and for per-code opt-in, opt-out and display marking, each a
 * static method over the inherited GET and POST helpers. findRules hands the raw server text back
 * to the caller, while the other two parse a JSON reply and report true only when its status field
 * is the text "ok".
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class DarwinRestCalls extends RestCalls {

    /**
     * Joins the names with commas into the query string, so {"a", "b"} requests
     * "darwin/findrule?views=a,b". A null or empty array sends nothing and returns null. Names are
     * appended exactly as given, with no escaping.
     */
    public static String findRules(final String[] ruleNames) {
        String responseData = null;
        if (ruleNames != null && ruleNames.length != 0) {
            // comma-separated list of views
            final StringBuffer darwinViews = new StringBuffer();
            darwinViews.append(ruleNames[0]);
            for (int i=1; i < ruleNames.length; i++) {
                darwinViews.append(",");
                darwinViews.append(ruleNames[i]);
            }
            responseData = postRequest("darwin/findrule?views=" + darwinViews.toString(), true, new String[0]);
        }
        return responseData;
    }

    public static boolean setDarwinOptIn(String code, boolean isOptin) {
        boolean toReturn = false;
        String optInUrl = "darwin/optin/" + code;
        String optOutUrl = "darwin/optout/" + code;
        // The flag only picks the path; both paths end with the same code.
        String responseData = getRequest(isOptin ? optInUrl : optOutUrl, true);
        // A JSONException or NullPointerException while parsing is logged and leaves the result
        // false, as does any status other than "ok".
        try {
            JSONObject jsonResponse = new JSONObject(responseData);
            String status = jsonResponse.getString("status");
            if (!StringUtils.isEmpty(status) && status.equals("ok")) {
                toReturn = true;
            }
        } catch (JSONException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
        }
        return toReturn;
    }

    /**
     * Marks the buzz display complete
     */
    public static boolean markBuzzDisplayed(String eventId) {
        boolean toReturn = false;
        String buzzUrl = "darwin/display/" + eventId;
        // Uses the same parsing as setDarwinOptIn, so the result is true only for a status of
        // "ok".
        String responseData = getRequest(buzzUrl, true);

        try {
            JSONObject jsonResponse = new JSONObject(responseData);
            String status = jsonResponse.getString("status");
            if (!StringUtils.isEmpty(status) && status.equals("ok")) {
                toReturn = true;
            }
        } catch (JSONException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "BuzzRestCalls.getBuzzSingleByEventID() exception when parsing: " + e.getMessage());
        }

        return toReturn;
    }
}
