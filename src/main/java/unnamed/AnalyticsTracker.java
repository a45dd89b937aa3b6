/*
 * Reports an app start to Google Analytics through one process-wide tracker, which is built on
 * first use from a tracker XML resource chosen by AppConfig flags. Each start sends an app view
 * that opens a new session, then an "app/start" event.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.branovan.android.R;

public class AnalyticsTracker {
    private static Tracker tracker;

    /**
     * Builds the tracker lazily before the first send. Exceptions thrown while sending are logged
     * and not rethrown.
     */
    public static void sendAppStart(Context context) {
        if (tracker == null) {
            createTracker(context);
        }
        try {
            tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("app")
                    .setAction("start")
                    .setLabel("start")
                    .build());

            DebugLog.logVerbose("belranix", "GA dispatched...");
        } catch (Exception e) {
            DebugLog.logError("skouterror", "GA error: " + e.getMessage(), e);
        }
    }

    private static void createTracker(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(getTrackerXmlRes());
    }

    private static int getTrackerXmlRes() {
        // isBoyahoy is checked before isFlurv, so the Boyahoy trackers win when both flags are
        // set. isBoyahoyPlus picks the variant in the first and last branches.
        if (AppConfig.isBoyahoy) {
            return AppConfig.isBoyahoyPlus ?
                            R.xml.boyahoyplus_tracker :
                            R.xml.boyahoy_tracker;
        } else if (AppConfig.isFlurv) {
            return R.xml.flurv_tracker;
        } else {
            return AppConfig.isBoyahoyPlus ?
                            R.xml.branovan_tracker :
                            R.xml.belranix_tracker;
        }
    }
}
