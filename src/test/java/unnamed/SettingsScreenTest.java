/*
 * Logs a registered user in, loads the server's config, then opens Settings and checks which
 * buttons show. It also checks that the privacy button starts PrivacySettingsActivity. It then
 * flips the distance unit through the dialog the distance button opens. Both the stored choice and
 * the button label of a freshly built Settings screen must show the new unit, so the choice has to
 * outlive the first screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.belranix.android.activities.PrivacySettingsActivity;
import com.belranix.android.activities.Settings;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen: with privacy settings on in the server's config it offers the privacy
 * screen (not the blocked list), and the distance unit picked there is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends ServerReplacementBase {
    @Test
    public void privacyIsOfferedAndTheDistanceUnitIsKept() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        // Loaded before the screen is built, so the buttons' visibility follows the server
        // replacement's config.
        ServerConfigLoader.getInstance().loadConfig();
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_btn_privacy_settings).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.settings_btn_blocked_users).getVisibility());
        screen.findViewById(R.id.settings_btn_privacy_settings).performClick();
        assertEquals(PrivacySettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The current unit decides which row is tapped, so the setting is flipped whichever way it
        // starts.
        boolean miles = SettingsStore.getInstance().isUsingMiles(screen);
        screen.findViewById(R.id.settings_distance_in).performClick();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 turns miles on and row 1 turns them off, so row 1 is tapped when miles are in use.
        units.getListView().performItemClick(null, miles ? 1 : 0, 0);

        assertEquals(!miles, SettingsStore.getInstance().isUsingMiles(screen));
        // The expected label is the new unit's name in lower case, put into the distanceIn string.
        String unit = screen.getString(miles ? R.string.kilometers : R.string.miles).toLowerCase();
        assertEquals(screen.getString(R.string.distanceIn, unit),
                ((Button) Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.settings_distance_in)).getText().toString());
    }
}
