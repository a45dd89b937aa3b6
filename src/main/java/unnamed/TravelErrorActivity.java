/*
 * Activity that can show a modal dialog telling the user a travel attempt failed; its only button
 * dismisses it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.branovan.android.R;

/**
 * Suppresses the lint warning for an activity class that is not registered in the manifest.
 */
@SuppressLint("Registered")
public class TravelErrorActivity extends FeatureActivity implements ActivityTaskHost {

    public void showTravelFailedDialog() {
        // The ContextThemeWrapper styles the dialog with Theme_Hearts instead of the activity's
        // own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Hearts));
        builder.setMessage(R.string.passport_travel_failed_try_again);
        builder.setPositiveButton(R.string.ok,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
