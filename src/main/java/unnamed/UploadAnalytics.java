/*
 * Sends picture-upload analytics events as JSON, each only when the server config enables
 * picture-upload data messages. Start, success and fail events share one payload built from the
 * UploadRecord. The event name joins a fixed prefix, the record's version suffix and the outcome.
 * logUploadFailure copies exception details into the record before sending a fail event.
 */
package unnamed;

import com.belranix.android.connector.pictureupload.UploadType;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAnalytics{
	
	public static void logUploadStart(UploadRecord uploadRecord) {
		if(isAnalyticsEnabled() && uploadRecord != null){
			JSONObject message = buildEventParams(uploadRecord);
			AnalyticsJsonBuilder.sendJson("client.android.picture.upload"+uploadRecord.getVersionSuffix()+".start", message);
		}
	}
	
	public static void logUploadSuccess(UploadRecord uploadRecord) {
		if(isAnalyticsEnabled() && uploadRecord != null){
			JSONObject message = buildEventParams(uploadRecord);
			AnalyticsJsonBuilder.sendJson("client.android.picture.upload"+uploadRecord.getVersionSuffix()+".success", message);
		}
	}
	
	public static void logUploadFail(UploadRecord uploadRecord) {
		if(isAnalyticsEnabled() && uploadRecord != null){
			JSONObject message = buildEventParams(uploadRecord);
			AnalyticsJsonBuilder.sendJson("client.android.picture.upload"+uploadRecord.getVersionSuffix()+".fail", message);
		}
	}
	
	public static void logUploadFailure(UploadRecord uploadRecord, Exception e) {
		DebugLog.logVerbose("appuploadimage", "failure: "+(e != null ? e.getMessage() : "null exception"));
		if(isAnalyticsEnabled()){
			if(e != null){
				// Stored as the record's error so that buildEventParams reports it under "reason".
				uploadRecord.error = "exception: " + e.getClass().getName() + "; message: " + e.getMessage();
			}
			logUploadFail(uploadRecord);
		}
	}
	
	private static JSONObject buildEventParams(UploadRecord uploadRecord) {
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		
		try{
			if(uploadRecord != null){
				if(uploadRecord.path != null){
					json.put("uploadUrl", uploadRecord.path);
				}
				UploadType uploadType = uploadRecord.atom != null ? uploadRecord.atom.getUploadType() : null;
				json.put("uploadType", uploadType != null ? uploadType.name() : "null");
				// A startTime of -1 means no start was recorded and leaves out the time field;
				// otherwise time is the elapsed milliseconds, e.g. 2500 for a start 2.5 s ago.
				if(uploadRecord.startTime != -1){
					json.put("time", System.currentTimeMillis() - uploadRecord.startTime);
				}
				json.put("bmpWidth", uploadRecord.width);
				json.put("bmpHeight", uploadRecord.height);
				json.put("bmpType", "jpg");
				if(!StringUtils.isEmpty(uploadRecord.bitmapState)){
					json.put("bmpInfo", uploadRecord.bitmapState);
				}
				if(!StringUtils.isEmpty(uploadRecord.error)){
					json.put("reason", uploadRecord.error);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private static boolean isAnalyticsEnabled(){
		return ServerConfigManager.getCurrentConfig().isPictureUploadDataMessagesEnabled();
	}
}
