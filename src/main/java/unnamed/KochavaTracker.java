/*
 * Wraps the tracking library's Feature object in a lazily created process-wide instance that sends
 * named events and deep-link URLs. trackSignUp replaces the instance's Feature with one built from
 * init parameters that link the user id, then sends a "signup" event through it. onAppInstalled
 * hands an install broadcast straight to the library's ReferralCapture and does not use the
 * instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;

public class KochavaTracker {
    private static KochavaTracker instance;

    private Feature feature;


    private KochavaTracker(Context context) {
        feature = new Feature(context, "KOCHAVA_APP_ID_PLACEHOLDER");

    }

    public void trackSignUp(Context context, long uid) {
        DebugLog.logVerbose("skoutkochava", "sign up event");
        // Calls go through getInstance rather than this, so the singleton's Feature is the one
        // replaced, and later events and deep links use the id-linked Feature.
        getInstance(context).initFeatureWithUserId(context, uid);
        getInstance(context).trackEvent("signup", "");
    }

    private void initFeatureWithUserId(Context context, long uid) {
        HashMap<String, String> idLinkParams = new HashMap<>();
        idLinkParams.put("userId", String.valueOf(uid));
        HashMap<String, Object> initParams = new HashMap<>();
        initParams.put("kochava_app_id", "KOCHAVA_APP_ID_PLACEHOLDER");
        initParams.put("identity_link", idLinkParams);
        feature = new Feature(context, initParams);
    }

    public void trackDeepLink(String url) {
        feature.deepLinkEvent(url);
    }

    public static KochavaTracker getInstance(Context context) {
        if (instance == null) {
            DebugLog.logVerbose("skoutkochava", "initializing");
            instance = new KochavaTracker(context);
        }
        return instance;
    }

    public void trackEvent(String name, String data) {
        DebugLog.logVerbose("skoutkochava", "send event: " + name + " " + data);
        feature.event(name, data);
    }


    public static void onAppInstalled(Context context, Intent intent) {
        DebugLog.logVerbose("skoutkochava", "app installed!");
        ReferralCapture capture = new ReferralCapture();
        capture.onReceive(context, intent);
    }

}
