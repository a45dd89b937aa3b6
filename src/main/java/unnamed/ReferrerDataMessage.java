/*
 * Builds the install or launch JSON: timestamp, app, device, location, OS and device-ID blocks. It
 * adds a "referrer" block from buildReferralParams when either stored value is non-null. The
 * no-argument form carries no referral data.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerDataMessage {

	private String referrer = null;
	private String referrerParam = null;
	
	public ReferrerDataMessage(String referrer, String referrerParam) {
		this.referrer = referrer;
		this.referrerParam = referrerParam;
		
	}
	
	public ReferrerDataMessage() {
		this(null,null);
	}
	
	public String toJsonString() {
		String json = null;

		JSONObject jo = new JSONObject();
		
		try
		{
			JSONObject app = AnalyticsJsonBuilder.buildAppInfo();
			JSONObject device = AnalyticsJsonBuilder.buildDeviceInfo();
			JSONObject location = AnalyticsJsonBuilder.buildLocationInfo();
			JSONObject os = AnalyticsJsonBuilder.buildOsInfo();
			JSONObject deviceids = AnalyticsJsonBuilder.buildDeviceIds();
			
			JSONObject referrerJsonObj = null;
			// Either value alone is enough: a null adref with a referrer string still yields the
			// parsed pairs.
			if(referrer!=null || referrerParam!=null) {
				referrerJsonObj = AnalyticsJsonBuilder.buildReferralParams(referrer, referrerParam);
			}
			
			jo.put("datetime", System.currentTimeMillis());
			jo.put("app", app);
			jo.put("device", device);
			jo.put("location", location);
			jo.put("os", os);
			jo.put("deviceids", deviceids);
			
			if(referrerJsonObj!=null) {
				jo.put("referrer", referrerJsonObj);
			}
			jo.put("ip", "");
			json = jo.toString();
		}
		catch (JSONException e)
		{
			DebugLog.logVerbose("skoutref", "error when sending data message: " + e.getMessage());
			e.printStackTrace();
		}
		
		// null when any builder or put throws JSONException; sendInBackground then passes that
		// null on as the payload.
		return json;
	}
	
}
