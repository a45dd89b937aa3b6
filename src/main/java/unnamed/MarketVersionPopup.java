/*
 * Nags the user to update when the installed version code is below the minimum the server config
 * requires. The dialog's update button records the current total launch count in SharedPreferences
 * and opens the app's store page; getShowStatus then holds the nag back until more than three
 * further launches are counted, and the manager's one-day timer limits it further.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.branovan.android.R;

public class MarketVersionPopup implements PopupHandler {

    /**
     * Launch count saved when the user last chose to update, 0 meaning none saved. It is reloaded
     * from preferences before each check because the manager builds a new handler every time.
     */
    private long lastStartNumber;

    private void saveStartNumber() {
        lastStartNumber = RateDialogCounter.getInstance().getTotalCounter();
        SharedPreferences prefs = AppController.getApp().getSharedPreferences("market_version_nag_shared_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_start_number", lastStartNumber);
        editor.apply();
    }

    private void loadStartNumber() {
        SharedPreferences prefs = AppController.getApp().getSharedPreferences("market_version_nag_shared_prefs", Context.MODE_PRIVATE);
        lastStartNumber = 0l;

        if (prefs != null) {
            lastStartNumber = prefs.getLong("last_start_number", 0l);
        }
    }

    @Override
    public PopupShowStatus getShowStatus() {
        PackageManager packageManager = AppController.getCtx().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(AppController.getCtx()
                    .getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info can't be read, the error is logged and the nag is not
            // shown.
            DebugLog.logError("skouterror", e.getMessage(), e);
            packageInfo = null;
        }

        boolean shouldShow = false;
        if (packageInfo != null) {
            // Getting version number from server and checking it against currently installed version
            int minRequiredVersion = ServerConfigManager.getInstance().getConfig().getMinVersionCode();
            int currentVersion = packageInfo.versionCode;
            if (currentVersion < minRequiredVersion) {
                // Show if no launch was saved yet or more than 3 app launches passed since the user tapped update
                loadStartNumber();
                DebugLog.logVerbose("skoutpopup", "market nag version: " + "(" + "launches" + ") " + (lastStartNumber == 0 || RateDialogCounter.getInstance().getTotalCounter() - lastStartNumber > 3));
                // Example: saved count 10 and total 14 gives 4 > 3, so SHOW; total 13 gives 3, not
                // above 3, so DONT_SHOW.
                if (lastStartNumber == 0 || RateDialogCounter.getInstance().getTotalCounter() - lastStartNumber > 3) {
                    shouldShow = true;
                }
            }
        }

        return shouldShow ? PopupShowStatus.SHOW : PopupShowStatus.DONT_SHOW;
    }

    @Override
    public boolean showPopup(Context context) {
        // context must be an Activity; both the builder and the store intent use it through this
        // cast.
        AlertDialog.Builder dialog = new AlertDialog.Builder((Activity) context);

        final Activity activity = (Activity) context;
        String dialogText = ServerConfigManager.getInstance().getConfig().getNewVersionMessage();
        dialog.setMessage(StringUtils.isNullOrEmpty(dialogText) ? AppController.getApp().getString(R.string.new_version_on_the_market_download_now) : dialogText);
        // The update action sits on the negative button and "not now" on the positive one.
        dialog.setNegativeButton(R.string.update_now,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The launch count is saved before the store opens, which starts the
                        // three-launch wait.
                        saveStartNumber();
                        String url = "market://details?id=" + AppConfig.packageName;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        activity.startActivity(i);
                    }
                });
        dialog.setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }

    @Override
    public boolean hasTimer() {
        return true;
    }

    @Override
    public long getTimerTime() {
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        return 86400000L;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }
}
