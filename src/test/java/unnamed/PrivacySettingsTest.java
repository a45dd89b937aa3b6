/*
 * Checks, on Robolectric against the server replacement, that the privacy screen saves a toggled
 * switch through GeneralRestCalls and shows the stored value when reopened, and that opening the
 * screen does not push the loaded values back. Both tests register and log in a fresh account
 * first. openScreen builds the activity and polls until the buzz switch is enabled, and the tests
 * take that as the sign that loading has finished, so switches are read or changed only after
 * that. Results are checked by reading the settings back with GeneralRestCalls.getPrivacySettings.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MainScreensTestSupport.waitFor;

import android.widget.Switch;

import com.belranix.android.activities.PrivacySettingsActivity;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The privacy screen on the server replacement: opening it saves nothing; a switch turned off is
 * saved through the app's call, the server gives it back off, and the screen opened again shows it
 * off.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest extends ServerReplacementBase {
    @Test
    public void aSwitchTurnedOffIsSavedAndReadBack() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");

        final Switch buzz = (Switch) openScreen().findViewById(R.id.privacy_profile_buzz_switch);
        // A fresh account starts with buzz visibility on, so turning the switch off is a real
        // change that must be sent.
        assertTrue(buzz.isChecked());
        buzz.setChecked(false);
        // Polls the server until it reports showInBuzz false, since the save completes
        // asynchronously and an immediate read could still see the old value.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !GeneralRestCalls.getPrivacySettings().showInBuzz;
            }
        });

        VisibilitySettings saved = GeneralRestCalls.getPrivacySettings();
        // The other three flags must stay on, so only the toggled switch may have changed.
        assertTrue(saved.showInMeet && saved.showInInterested && saved.showMyDistance);
        // A second, freshly built screen loads from the server, so an unchecked switch here shows
        // that the value was read back rather than kept in the first activity.
        assertFalse(((Switch) openScreen().findViewById(R.id.privacy_profile_buzz_switch)).isChecked());
    }

    @Test
    public void openingTheScreenSavesNothing() throws Exception {
        Accounts.register(server, "bea@example.com", "Bea");
        MainScreensTestSupport.logIn("bea@example.com");
        VisibilitySettings settings = GeneralRestCalls.getPrivacySettings();
        settings.showMyDistance = false;
        settings.showInMeet = false;
        GeneralRestCalls.updatePrivacySettings(settings);

        // This count of tasks, taken before the screen exists, is the baseline that both
        // waitForTasks calls compare against.
        int running = MainScreensTestSupport.tasksRunning();
        // Only create() runs here, and start, resume and visible are held back so the server can
        // be changed between the load and the display.
        ActivityController<PrivacySettingsActivity> opening = Robolectric.buildActivity(PrivacySettingsActivity.class).create();
        // Once the load has read them, and before the screen shows them, they change elsewhere;
        // showing the loaded values must not write them back over that.
        MainScreensTestSupport.waitForTasks(running, false);
        // settings still holds showMyDistance false, so only showInMeet differs from what the load
        // read.
        settings.showInMeet = true;
        GeneralRestCalls.updatePrivacySettings(settings);
        opening.start().resume().visible();
        MainScreensTestSupport.waitForTasks(running, true);

        VisibilitySettings saved = GeneralRestCalls.getPrivacySettings();
        // showInMeet must be true, the value written after the load; had the screen saved what it
        // loaded, it would be false again.
        assertTrue(saved.showInMeet && saved.showInBuzz && saved.showInInterested);
        assertFalse(saved.showMyDistance);
    }

    private static PrivacySettingsActivity openScreen() throws Exception {
        // setup() takes the activity through create, start, resume and visible in one call.
        final PrivacySettingsActivity screen = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.findViewById(R.id.privacy_profile_buzz_switch).isEnabled();
            }
        });
        return screen;
    }
}
