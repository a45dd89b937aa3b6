/*
 * Shows the daily takeover offer screen as one of the main-screen popups. One shared instance
 * fetches an offer through GeneralRestCalls, keeps it in the offer field, and starts the
 * DailyTakeover activity only when an offer came back; otherwise it tells its listener so the
 * popup manager can move on. Eligibility rests on server config flags and the user's VIP status,
 * and the repeat interval also comes from server config.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.DailyTakeover;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.activityfeatures.popups.PopupType;
import com.belranix.android.utils.AsyncTask;

public class DailyTakeoverPopup implements PopupHandler {

    /**
     * The popup manager sets this each time it hands out the shared instance, so only the latest
     * listener hears about a missing offer.
     */
    private PopupResultListener listener;
    private AppOffer offer = null;
    private static DailyTakeoverPopup instance;

    private DailyTakeoverPopup() {

    }

    public static DailyTakeoverPopup getInstance() {
        if (instance == null) {
            instance = new DailyTakeoverPopup();
        }
        return instance;
    }

    public void setListener(PopupResultListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the stored offer on every call, so a failed load clears any earlier offer and
     * showOffer then returns false.
     */
    public boolean loadOffer(Context context, String deviceId) {
        offer = fetchOffer(context, deviceId);
        return offer != null;
    }

    public boolean showOffer(Context context) {
        if (offer != null) {
            context.startActivity(new Intent(context, DailyTakeover.class));
            return true;
        }

        return false;
    }

    public AppOffer fetchOffer(Context context, String deviceId) {
        AppOffer result = null;
        DebugLog.logVerbose("skoutpopup", "daily: getting the offer...");
        result = GeneralRestCalls.getTakeOverOffer();

        if (result != null) {
            DebugLog.logVerbose("skoutpopup", "daily: offer: " + result.getAppName());
        }
        else {
            DebugLog.logVerbose("skoutpopup", "daily: offer is null");
        }

        return result;
    }

    public AppOffer getOffer() {
        return offer;
    }

    @Override
    public PopupShowStatus getShowStatus() {
        // SHOW only when the AppConfig flag checked first is false, takeover is enabled, allowed
        // and not blocked in server config, and the user has no VIP subscription; any one failing
        // gives DONT_SHOW.
        return (!AppConfig.isBoyahoyPlus && ServerConfigManager.getInstance().getConfig().isTakeoverEnabled() && ServerConfigManager.getInstance().getConfig().isTakeoverAllowed() && !PremiumUtils.isVipSubscribed() && !ServerConfigManager.getInstance().getConfig().isTakeoverBlocked() ? PopupShowStatus.SHOW : PopupShowStatus.DONT_SHOW);
    }

    @Override
    public boolean showPopup(final Context context) {
        // load the offer in the background, then show it or let the manager try the next popup
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                String deviceId = DeviceIds2.getDeviceId(context);
                boolean result = DailyTakeoverPopup.getInstance().loadOffer(context, deviceId);
                DebugLog.logVerbose("skoutpopup", "daily takeover check, result is: " + result);

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    DailyTakeoverPopup.getInstance().showOffer(context);
                }
                else if (listener != null) {
                    listener.onPendingResultNegative(PopupType.DAILY_TAKEOVER);
                }
            }
        }.execute();

        // Returns true before the offer is known; a failed load is reported later through
        // onPendingResultNegative rather than through this return value.
        return true;
    }

    @Override
    public boolean hasTimer() {
        return true;
    }

    @Override
    public long getTimerTime() {
        // Converts the configured seconds to milliseconds, e.g. 3600 s gives 3,600,000 ms.
        return ServerConfigManager.getInstance().getConfig().getDailyTakeoverIntervalSeconds() * 1000;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }
}
