/*
 * Sends the premium carousel's analytics events: each public method passes a fixed event name to
 * send, which builds the source JSON from the intent, adds a "feature" key when one is given, and
 * hands it to AnalyticsJsonBuilder.sendJson.
 */
package unnamed;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events of the premium carousel. Each carries the screen the carousel was opened from
 * (its "opened_from" extra).
 */
public class PremiumAnalytics {

    public static void trackCarouselOpened(Intent intent) {
        send("premium.carousel.open", intent, null);
    }

    public static void trackFeatureClicked(Intent intent, String feature) {
        send("premium.carousel.feature.click", intent, feature);
    }

    public static void trackPurchaseSucceeded(Intent intent, String feature) {
        send("premium.carousel.purchase.success", intent, feature);
    }

    public static void trackPurchaseCancelled(Intent intent) {
        send("premium.carousel.purchase.cancel", intent, null);
    }

    private static void send(String eventName, Intent intent, String feature) {
        // A null intent gives buildSourceMessage a null source instead of reading the extra.
        JSONObject json = AnalyticsJsonBuilder.buildSourceMessage(intent != null ? intent.getStringExtra("opened_from") : null);
        if (feature != null) {
            try {
                json.put("feature", feature);
            } catch (JSONException e) {
                // A failed put is only logged, and the event is still sent without the feature.
                DebugLog.logError("skouterror", e.getMessage(), e);
            }
        }
        AnalyticsJsonBuilder.sendJson(eventName, json);
    }
}
