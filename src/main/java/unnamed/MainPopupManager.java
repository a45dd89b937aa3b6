/*
 * On each resume of the host activity, picks at most one popup to show from a priority-ordered
 * queue of every PopupType. onResume refills the queue and returns early if the last pause was
 * under two minutes ago (unless a one-shot override is set) or the user just logged in; otherwise
 * showPopups walks the queue, builds a handler per type, checks its interval against last-shown
 * times persisted in SharedPreferences, its show status and deferral, and shows the first that
 * passes. Handlers that fail after showing call onPendingResultNegative, which drops that type and
 * repeats the walk while still resumed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.activityfeatures.popups.PopupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MainPopupManager extends EmptyFeature implements ActivityFeature, PopupResultListener {

    /**
     * resumed and resumedContext are set in onResume and cleared in onPause; they gate
     * onPendingResultNegative, so a failure callback arriving after a pause shows nothing.
     */
    private boolean resumed = false;
    private Context resumedContext;
    /**
     * Refilled with all PopupType values on each resume; failed types are removed from it for the
     * rest of that resume only.
     */
    private List<PopupType> popupQueue = new ArrayList<PopupType>();
    // when each popup was last shown
    private HashMap<PopupType, Long> lastShownTimes;

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Context context) {
        resumed = false;
        resumedContext = null;
    }

    /**
     * Shows at most one popup per call and returns right after it. The list passed in is sorted in
     * place, so the caller's list order changes.
     */
    public void showPopups(Context context, List<PopupType> popupQueue) {
        if (NagTimer.isWithinTrial()) {
            return;
        }

        //We are sorting the priority queue based on priority
        Collections.sort(popupQueue, new Comparator<PopupType>() {

            @Override
            public int compare(PopupType first, PopupType second) {
                // Ascending priority value, so a type with priority 1 is tried before one with
                // priority 2.
                return first.priority() - second.priority();
            }
        });

        for (PopupType popupType : popupQueue) {
            // LOCATION_WARNING is never handled here, whatever its priority.
            if (!popupType.equals(PopupType.LOCATION_WARNING)) {
                DebugLog.logVerbose("skoutpopup", "popup: " + popupType.name());
                PopupHandler popupManager = createPopup(popupType, context);

                //Start with true and only set to false if conditions are met
                boolean timeElapsed = true;
                // A timer applies only when the handler has one and its interval is positive;
                // otherwise the popup counts as due. Example: MarketVersionPopup's 86,400,000 ms
                // lets it return at most once a day.
                if (popupManager.hasTimer() && popupManager.getTimerTime() > 0) {
                    timeElapsed = isTimeElapsed(popupType, popupManager.getTimerTime());
                    DebugLog.logVerbose("skoutpopup", "enough time passed for " + popupType.name() + ": " + timeElapsed);
                }

                boolean shouldShow = timeElapsed;
                if (shouldShow) {
                    // Show status is asked only after the interval check has passed.
                    if (popupManager.getShowStatus() == PopupShowStatus.DONT_SHOW) {
                        DebugLog.logVerbose("skoutpopup", "popup " + popupType.name() + ", manager.shouldShow said: will not show");
                        shouldShow = false;
                    }
                    else {
                        DebugLog.logVerbose("skoutpopup", "popup " + popupType.name() + " will show");
                        shouldShow = true;
                    }
                }

                DebugLog.logVerbose("skoutpopup", "MainPopupManagerFeature.showPopup() type:" + popupType.name() + " hasTimer:" + popupManager.hasTimer() + " timerTime:" + popupManager.getTimerTime());
                // The cast requires a FeatureActivity. When its shouldDeferPopups() returns true,
                // deferrable popups are skipped.
                if (!shouldShow || (((FeatureActivity) context).shouldDeferPopups() && popupManager.isDeferrable())) {
                    continue;
                }

                // The time is saved before showPopup, so the interval restarts even if the popup fails
                // later and the next one is tried.
                saveLastShownTime(popupType, System.currentTimeMillis());
                popupManager.showPopup(context);
                return;
            }

        }

    }


    /**
     * Loads the stored times on first use; a type with no stored time gives 0, which makes any
     * interval count as elapsed.
     */
    private long getLastShownTime(PopupType type) {
        if (lastShownTimes == null) {
            loadLastShownTimes();
        }
        return (!lastShownTimes.containsKey(type) || lastShownTimes.get(type) == null) ? 0l : lastShownTimes.get(type);
    }

    private void saveLastShownTime(PopupType type, long time) {
        DebugLog.logVerbose("skoutpopup", "saving timer for " + type.name() + "...");
        if (lastShownTimes == null) {
            loadLastShownTimes();
        }
        lastShownTimes.put(type, time);

        // Stored under the enum constant's name, so renaming a PopupType constant loses its saved
        // time. apply writes asynchronously, while the in-memory map is already updated.
        SharedPreferences prefs = AppController.getApp().getSharedPreferences("firstpopup_shared_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(type.name(), time);
        editor.apply();
    }

    /**
     * Fills the map with an entry for every PopupType, 0 where nothing was stored.
     */
    private void loadLastShownTimes() {
        lastShownTimes = new HashMap<PopupType, Long>();
        SharedPreferences prefs = AppController.getApp().getSharedPreferences("firstpopup_shared_prefs", Context.MODE_PRIVATE);

        for (PopupType popup : PopupType.values()) {
            long lastShown = prefs.getLong(popup.name(), 0l);
            lastShownTimes.put(popup, lastShown);
        }

    }

    private boolean isTimeElapsed(PopupType type, long minTime) {
        long lastShown = getLastShownTime(type);
        DebugLog.logVerbose("skoutpopup", "should show popup " + type.name() +
                " min time: " + (minTime / 1000) + " seconds; passed: " + ((System.currentTimeMillis() - lastShown) / 1000));
        // Example: last shown 3,600,000 ms ago with a one-day interval of 86,400,000 ms returns
        // false.
        return (System.currentTimeMillis() - lastShown >= minTime);
    }

    /**
     * The interstitial and daily takeover handlers get this manager as listener because they
     * finish asynchronously and can report failure; the other handlers built here are given no
     * listener.
     */
    private PopupHandler createPopup(PopupType type, Context context) {
        PopupHandler popupManager = null;
        switch (type) {
            case INTERSTITIAL:
                popupManager = new InterstitialPopup();
                ((InterstitialPopup) popupManager).setListener(this);
                break;
            case RATE_5_STARS:
                popupManager = new RateUsPopup();
                break;
            case NEW_MARKET_VERSION_AVAILABLE:
                popupManager = new MarketVersionPopup();
                break;
            case INVITE_FRIENDS:
                popupManager = new InviteFriendsPopup();
                break;
            case DAILY_TAKEOVER:
                popupManager = DailyTakeoverPopup.getInstance();
                ((DailyTakeoverPopup) popupManager).setListener(this);
                break;
            default:
                break;
        }

        return popupManager;
    }

    /**
     * One-shot flag, set through setPauseOverridden, that lets the next onResume skip the
     * two-minute pause check.
     */
    private boolean isPauseOverridden() {
        SharedPreferences uiPrefs = AppController.getApp().getSharedPreferences("popup_manager_shared_prefs", Context.MODE_PRIVATE);
        return uiPrefs.getBoolean("overridePauseCheck", false);
    }

    public static void setPauseOverridden(boolean override) {
        SharedPreferences uiPrefs = AppController.getApp().getSharedPreferences("popup_manager_shared_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uiPrefs.edit();
        edit.putBoolean("overridePauseCheck", override);
        edit.apply();
    }

    @Override
    public void onResume(Context context) {
        resumed = true;
        resumedContext = context;
        popupQueue.clear();

        for (PopupType popupType : PopupType.values()) {
            popupQueue.add(popupType);
        }

        long now = System.currentTimeMillis();
        long lastPauseTime = BaseActivity.getLastPauseTime();
        // Popups are considered only if more than 120,000 ms passed since the last pause; e.g. a
        // 90-second gap returns early unless the override flag was set.
        boolean notPaused = now - lastPauseTime > 2 * 60 * 1000;
        DebugLog.logVerbose("skoutpopup", "MainPopupManagerFeature.onResume() " + now + " - " + lastPauseTime + " = " + (now - lastPauseTime) + " > " + (60 * 2 * 1000));
        boolean overridePauseCheck = isPauseOverridden();
        // Cleared as soon as it is read true, so the override covers a single resume.
        if (overridePauseCheck) {
            setPauseOverridden(false);
        }
        if (!notPaused && !overridePauseCheck) {

            DebugLog.logVerbose("skoutpopup", "the app is not paused, not showing anything! " + (System.currentTimeMillis() - BaseActivity.getLastPauseTime()));
            return;
        }

        DebugLog.logVerbose("skoutpopup", "show at all: firstLogin(false):" + FirstLoginState.getInstance().isFirstLogin() + " wasShown(false): " + FirstLoginState.getInstance().isWasShown());

        // A first login skips popups for this resume and clears the flag, so the next qualifying
        // resume shows them.
        if (!FirstLoginState.getInstance().isFirstLogin()) {
            showPopups(context, popupQueue);
        }
        else {
            DebugLog.logVerbose("skoutpopup", "first popup not shown, the users has just signed in...");
            FirstLoginState.getInstance().setFirstLogin(false);
        }
    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {

    }

    @Override
    public void onPendingResultNegative(PopupType type) {
        if (resumed && resumedContext != null) {
            DebugLog.logVerbose("skoutpopup", "MainPopupManagerFeature, onPendingResultNegative, removing " + type.name() + " and calling showPopup again");

            // The failed type is removed so the retry moves on to the next candidate; its
            // last-shown time was already saved, so its interval still restarts.
            popupQueue.remove(type);
            showPopups(resumedContext, popupQueue);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {

    }

}
