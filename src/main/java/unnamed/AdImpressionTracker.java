/*
 * Reports an ad impression of a given format (banner, interstitial, mrec or native) by sending a
 * device and network JSON message, tagged with that format, through DataMessageService.
 */
package unnamed;

import com.belranix.android.services.DataMessageService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdImpressionTracker {

    public static void trackBannerImpression() {
        sendImpression("banner");
    }

    public static void trackInterstitialImpression() {
        sendImpression("interstitial");
    }


    public static void trackMrecImpression() {
        sendImpression("mrec");
    }

    public static void trackNativeImpression() {
        sendImpression("native");
    }

    /**
     * A JSONException from put is only printed, and the message is still sent without the type
     * field.
     */
    private static void sendImpression(String impressionFormat) {
        JSONObject data = AnalyticsJsonBuilder.buildDeviceNetworkMessage();
        try {
            data.put("type", impressionFormat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataMessageService.send(AppController.getCtx(), "advertisement.android.impression", data);
    }
}
