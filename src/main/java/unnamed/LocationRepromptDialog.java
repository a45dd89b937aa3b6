/*
 * Shows a full-screen prompt asking the user to turn location back on, and decides when it may
 * appear. Every method shares the "locationWarningManager" preferences: construction stores a
 * first-seen time, show() raises a display count, dismiss() stores the last-shown time, and
 * shouldShow() reads all three. Popup callers go through getShowStatus() or showPopup(), which
 * only display the dialog when no GPS or network provider is enabled. The continue button asks the
 * Play services location API to resolve the settings and then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.branovan.android.R;

import java.util.Date;

public class LocationRepromptDialog extends Dialog implements PopupHandler {

    private static final String LOG_TAG = LocationRepromptDialog.class.getSimpleName();

    /**
     * source is sent with every analytics event; feature selects which server flag gates display
     * and is reported when the dialog is displayed.
     */
    private String source, feature;
    /**
     * Set by the two button handlers before dismiss(), so dismiss can tell which path closed the
     * dialog; it stays false when the dialog is closed any other way.
     */
    private boolean openedSettings;
    /**
     * Cast to Activity when a settings resolution has to be started, so it must be an Activity for
     * that path.
     */
    private Context context;

    public LocationRepromptDialog(Context context, String source, String feature) {
        this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, source, feature);
    }

    public LocationRepromptDialog(Context context, int themeResId, String source, String feature) {
        super(context, themeResId);

        this.context = context;
        this.source = source;
        this.feature = feature;

        setupViews();
    }

    private void setupViews() {
        // Either button may be missing from the layout; only the buttons found get listeners.
        this.setContentView(R.layout.widget_repriming_dialog);
        Button openSettingsBtn = (Button) findViewById(R.id.btn_continue);
        TextView cancelBtn = (TextView) findViewById(R.id.btn_cancel);

        if (openSettingsBtn != null) {
            openSettingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenSettingsClicked();
                }
            });
        }

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNotNowClicked();
                }
            });
        }

        // Runs on every construction but stores a value only the first time, so the initial delay
        // is measured from the first dialog ever built, not from this one.
        saveConstructorTimestamp();
    }

    private void saveConstructorTimestamp() {
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("locationWarningManager", Context.MODE_PRIVATE);
        if (!prefs.contains("constructorTimestamp")) {
            //save new timestamp
            prefs.edit().putLong("constructorTimestamp", (new Date()).getTime()).apply();
        }
    }

    /**
     * openLocationSettings only starts an asynchronous check, so the dialog is dismissed before
     * the settings result arrives.
     */
    private void onOpenSettingsClicked() {
        openedSettings = true;
        AnalyticsJsonBuilder.sendPermissionEvent("repriming.card.clicked", "open_settings", this.source);
        openLocationSettings(context);
        EventLogger.getInstance().logEvent("Repriming - OK Tapped", new String[0]);
        dismiss();
    }

    private void onNotNowClicked() {
        openedSettings = false;
        AnalyticsJsonBuilder.sendPermissionEvent("repriming.card.clicked", "not_now", this.source);
        dismiss();
    }

    @Override
    public void show() {
        // show() itself does not consult shouldShow(); callers that want the gating use
        // showPopup().
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("locationWarningManager", Context.MODE_PRIVATE);

        //increment shown count
        int oldShownCount = prefs.getInt("reprimingShownCount", 0);
        // shouldShow compares this count with the server maximum, and once the key exists it
        // switches from the initial-delay rule to the interval rule.
        prefs.edit().putInt("reprimingShownCount", oldShownCount + 1).apply();

        //reset one time warning
        prefs.edit().putBoolean("reprimingFirstShown", false).apply();

        EventLogger.getInstance().logEvent("Repriming - Displayed", new String[0]);
        AnalyticsJsonBuilder.sendPermissionEvent("repriming.card.displayed", this.feature, this.source);

        super.show();
    }

    @Override
    public void dismiss() {
        //save reprimingLastShown
        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("locationWarningManager", Context.MODE_PRIVATE);
        // Written on every dismissal, including the settings path, and read by shouldShow as the
        // start of the repeat interval.
        prefs.edit().putLong("reprimingLastShown", (new Date()).getTime()).apply();

        AnalyticsJsonBuilder.sendPermissionEvent("repriming.card.dismissed", "dismissed", this.source);

        // When the dialog closes without the settings path and the context is an instance of that
        // activity class, the host is asked to scroll to a fixed position before the dialog
        // closes.
        if(context instanceof FlirtBuzz && !openedSettings) {
            ((FlirtBuzz)context).scrollToPosition(20);
            openedSettings = false;
        }
        super.dismiss();
    }

    @Override
    public PopupShowStatus getShowStatus() {
        return (shouldShow()) ? PopupShowStatus.SHOW : PopupShowStatus.DONT_SHOW;
    }

    @Override
    public boolean showPopup(Context usersContext) {
        if (getShowStatus() != PopupShowStatus.SHOW)
            return false;

        show();
        return true;
    }

    private boolean shouldShow() {
        // An enabled GPS or network provider means location is already on, so nothing is shown.
        if (isLocationProviderEnabled()) {
            return false;
        }

        SharedPreferences prefs = AppController.getCtx().getSharedPreferences("locationWarningManager", Context.MODE_PRIVATE);

        // Each of the three known features can be turned off by its own server flag; a feature
        // string that matches none of them is never blocked here.
        if((!ServerConfigManager.getCurrentConfig().isReprimingMeetEnabled() && feature.equals("meet")) ||
                (!ServerConfigManager.getCurrentConfig().isReprimingInterestedEnabled() && feature.equals("interested")) ||
                (!ServerConfigManager.getCurrentConfig().isReprimingBuzzEnabled() && feature.equals("buzz"))) {
            return false;
        }

        // Example: with a server maximum of 2 and an interval of 3600 seconds, a stored count of 2
        // still passes, because the comparison is inclusive, once 3,600,000 ms have passed since
        // reprimingLastShown; a count of 3 blocks it. A missing last-shown time reads as 0, so the
        // interval check then passes.
        if (prefs.contains("reprimingShownCount")) {
            int oldShownCount = prefs.getInt("reprimingShownCount", 100);
            long oldTimeStampCount = prefs.getLong("reprimingLastShown", 0);

            return oldShownCount <= ServerConfigManager.getCurrentConfig().getReprimingMaxShownCount()
                    && ((new Date()).getTime() - oldTimeStampCount) >= ServerConfigManager.getCurrentConfig().getReprimingIntervalSeconds() * 1000;
        } else {
            // Before the first show, the elapsed time since constructorTimestamp is compared with
            // the server initial delay, converted from seconds to milliseconds.
            long oldTimeStampCount = prefs.getLong("constructorTimestamp", 0);
            return ((new Date()).getTime() - oldTimeStampCount) >= ServerConfigManager.getCurrentConfig().getReprimingInitialDelaySeconds() * 1000;
        }
    }

    private boolean isLocationProviderEnabled() {
        LocationManager locationManager = (LocationManager) AppController.getCtx().getSystemService(Context.LOCATION_SERVICE);
        boolean noLocationProvider = !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        return !noLocationProvider;
    }

    /**
     * The dialog takes part in popup scheduling with no timer and cannot be deferred.
     */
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
        return false;
    }

    private void openLocationSettings(final Context context) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.setAlwaysShow(true);

        LocationRequest mLocationRequest = LocationRequest.create();
        builder.addLocationRequest(mLocationRequest);

        builder.build();

        // A client is built on each tap and disconnected in the callback once the result has been
        // handled.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleResult((LocationSettingsResult) result);
                mGoogleApiClient.disconnect();
            }

            public void handleResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    // startResolutionForResult shows the system prompt with request code 1, and
                    // the result goes back to the hosting Activity. A failed send is ignored, and
                    // status codes not listed here, success included, cause no action.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    (Activity) context,
                                    1);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i(LOG_TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
}
