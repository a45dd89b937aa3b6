/*
 * Rate-us popup for the popup manager. getShowStatus decides from server config, a counter from
 * RateDialogCounter and flags in the rateDialogShown SharedPreferences file, and showPopup either
 * opens the thanks screen or shows a star-rating dialog. Ratings at or above a config threshold
 * record a yes click, mark thanks pending and open the store listing, so the next showPopup opens
 * the thanks screen instead. Lower ratings open RateUsFeedback with the star count. The last-shown
 * and last-yes counters are cached in fields and read from preferences on first use.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.RateUsFeedback;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.branovan.android.R;

public class RateUsPopup implements PopupHandler
{
    /**
     * Kept only in memory, so a new instance can show the dialog again at a counter not yet
     * recorded as shown.
     */
    private boolean dialogShown = false;
    /**
     * getShowStatus shows the dialog only when the counter equals one of these exactly; the
     * constructor replaces the first entry with the server value.
     */
    int ratingThresholds[] = {10, 15, 25, 50};
    /**
     * -1 means not yet read from preferences; the getters then load the stored value, which is 0
     * when absent.
     */
    private int lastShownTime = -1;
    private int lastClickedYesTime = -1;
    
    public RateUsPopup() {
        ratingThresholds[0] = ServerConfigManager.getCurrentConfig().getFirstRateDialogCounter();  
    }

    public boolean showRateDialog(final Context context) {
        // Other MeetPeople popups are disabled while the dialog is up, and re-enabled on the store
        // path, on Maybe later and on cancel.
        if (context instanceof MeetPeople) ((MeetPeople) context).setPopupsEnabled(false);

        // The counter is stored before showing, so getShowStatus returns DONT_SHOW again at this
        // same counter.
        recordShownNow();
        AnalyticsJsonBuilder.sendWithAppInfo("rate_us.dialog.shown");
        // Minimum stars for the store path: with a threshold of 4, four or five stars go to the
        // store and one to three go to the feedback screen.
        final int threshold = ServerConfigManager.getCurrentConfig().getRateUsMinStarsForStore();

        View layout = LayoutInflater.from(context).inflate(R.layout.rate_us_dialog, null);
        ((TextView) layout.findViewById(R.id.rate_us_title)).setText(AppUtils.getFormattedString(R.string.do_you_love_app));
        final View loveYouTooView = layout.findViewById(R.id.rate_us_we_love_you_too);
        final View pleaseRateView = layout.findViewById(R.id.rate_us_please_rate_us);
        final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.rate_us_stars);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fractional ratings are truncated, so 3.5 stars count as 3.
                int stars = (int) ratingBar.getRating();

                if (stars >= threshold) {
                    if (context instanceof MeetPeople) ((MeetPeople) context).setPopupsEnabled(true);
                    // With thanks pending, getShowStatus returns SHOW ahead of every other check,
                    // and showPopup opens the thanks screen and clears the flag.
                    saveThanksPending(true);
                    MainPopupManager.setPauseOverridden(true);
                    RateUsFeedback.submitRating(stars, null);
                    // A stored yes counter above 0 keeps the counter-based branch of getShowStatus
                    // from showing the dialog again.
                    saveLastClickedYes();
                    Intent i = new Intent(Intent.ACTION_VIEW,
                                          Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(i);
                } else {
                    // The feedback activity receives the star count under the rating extra.
                    Intent intent = new Intent(context, RateUsFeedback.class);
                    intent.putExtra("rating", stars);
                    context.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsJsonBuilder.sendWithAppInfo("rate_us.dialog.cancelled");
                if (context instanceof MeetPeople) ((MeetPeople) context).setPopupsEnabled(true);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof MeetPeople) ((MeetPeople) context).setPopupsEnabled(true);
            }
        });

        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons exist only after show(), so they are configured here; the positive
        // button stays disabled until a rating above 0 is chosen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar2, float rating, boolean fromUser) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0);
                loveYouTooView.setVisibility(rating >= threshold ? View.VISIBLE : View.GONE);
                pleaseRateView.setVisibility(rating >= threshold ? View.VISIBLE : View.GONE);

                // A user-chosen rating below the threshold presses the positive button at once,
                // which sends the user straight to the feedback screen.
                if (fromUser && rating < threshold)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });

        setDialogShown(true);

        return true;
    }
    
    public void setDialogShown(boolean b) {
        dialogShown = b; 
    }
    public boolean isDialogShown() {
        return dialogShown;
    }

    @Override
    public PopupShowStatus getShowStatus() {
        // should show dialog if: config tells us to, and we've reached one of these counter
        // numbers, and we never clicked yes before, and the dialog was not shown yet at this counter
        PopupShowStatus ps;
        // Thanks pending wins even when the rate dialog is disabled in config.
        if (isThanksPending()) {
            ps = PopupShowStatus.SHOW;
        } else if (ServerConfigManager.getCurrentConfig().isRateDialogEnabled()) {            
            int ct = RateDialogCounter.getInstance().getVersionCounter();
            
            boolean shouldDisplay = false;
            for (int i=0; i < ratingThresholds.length; i++) {
                if (ct == ratingThresholds[i]) {
                    shouldDisplay = true;
                    break;
                }
            }
            
            if (DebugLog.debugEnabled) {
                DebugLog.logVerbose("skoutdialog",
                        "should show dialog: " + ct + ";" + shouldDisplay + "; rate dialog shown:" 
                                + dialogShown + " ever clicked yes? " + (getLastClickedYesTime() <= 0));
            }

            // Example: a counter of 15, no stored yes click, no dialog shown by this instance and
            // a last-shown counter of 10 gives SHOW; a last-shown counter of 15 would give
            // DONT_SHOW.
            if (getLastClickedYesTime() <= 0 && shouldDisplay && !isDialogShown()) {
                int thisCounter = RateDialogCounter.getInstance().getVersionCounter();
                int lastTime = getLastShownTime();

                if (lastTime < thisCounter) {
                    ps = PopupShowStatus.SHOW;
                } else {
                    ps = PopupShowStatus.DONT_SHOW;
                }

            } else {
                ps = PopupShowStatus.DONT_SHOW;
            }

        } else {
            ps = PopupShowStatus.DONT_SHOW;
        }

        return ps;
    }

    @Override
    public boolean showPopup(Context context) {
        // A pending thanks screen takes this show in place of the dialog, and the flag is cleared
        // first so that screen appears once.
        if (isThanksPending()) {
            saveThanksPending(false);
            RateUsFeedback.openThanksScreen(context);
            return true;
        } else {
            return showRateDialog(context);
        }
    }

    @Override
    public boolean hasTimer() {
        return false;
    }

    @Override
    public long getTimerTime() {
        return 0;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }

    private void recordShownNow() {
        saveLastShownTime(RateDialogCounter.getInstance().getVersionCounter());
    }

    private void saveLastClickedYes() {
        int ct = RateDialogCounter.getInstance().getVersionCounter();
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastTimeClickedYes", ct);
        editor.apply();
    }

    private void saveLastShownTime(int thisCounter) {
        // The cached field is updated as well as preferences, so getLastShownTime sees the new
        // counter without a reload.
        lastShownTime = thisCounter;

        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rateDialogShownLastTime", thisCounter);
        editor.apply();
    }

    private int getLastShownTime() {
        if (lastShownTime == -1) {
            SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
            lastShownTime = prefs.getInt("rateDialogShownLastTime", 0);
        }
        return lastShownTime;
    }

    private int getLastClickedYesTime() {
        if (lastClickedYesTime == -1) {
            SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
            lastClickedYesTime = prefs.getInt("lastTimeClickedYes", 0);
        }
        return lastClickedYesTime;
    }

    private void saveThanksPending(boolean pending) {
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showThanks", pending);
        editor.apply();
    }

    private boolean isThanksPending() {
        // Read from preferences on each call, unlike the cached counters.
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
        return prefs.getBoolean("showThanks", false);
    }
}
