/*
 * A logged-in user with no picture gets a server interval of one second. The FeatureMe screen is
 * then cycled through pause, stop, restart and resume until DarwinChallengeManager holds a
 * challenge. The started intents are cleared and the screen is cycled once more; the intent it
 * then starts must open the picture challenge. That challenge's title is checked, and confirming
 * it must open EditInfo. After each test the interval is set back to 300 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.darwinchallenges.DarwinProfilePictureChallenge;
import com.belranix.android.activities.editprofile.EditInfo;
import com.branovan.android.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Darwin challenges on the server replacement: a user with no profile picture, once the feature's
 * interval (one second here) has passed since the screen first started, gets the picture challenge
 * on its trigger screen (feature-me); opting in opens the picture screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DarwinChallengeTest extends ServerReplacementBase {

    /**
     * ServerConfigManager is a singleton, so without this reset later tests would keep the
     * one-second interval.
     */
    @After
    public void defaultInterval() {
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("darwin_interval_seconds", "300"));
    }

    @Test
    public void aUserWithNoPictureIsChallengedToAddOne() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        // mergeConfig changes only this key and leaves the rest of the configuration as it was.
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("darwin_interval_seconds", "1"));
        ActivityController<FeatureMe> trigger = Robolectric.buildActivity(FeatureMe.class).setup();
        waitFor("a challenge from the server", () -> {
            if (DarwinChallengeManager.getInstance().hasChallenge()) {
                return true;
            }
            // Each failed poll cycles the screen again, because the screen checks with the server
            // only on resume and only once the interval has passed.
            trigger.pause().stop().restart().resume(); // asks the server once the interval has passed
            return false;
        });

        // Drops the intents started during polling, so the next one read comes from the resume
        // below.
        shadowOf(trigger.get()).clearNextStartedActivities();
        trigger.pause().stop().restart().resume();
        Intent shown = shadowOf(trigger.get()).getNextStartedActivity();
        assertEquals(DarwinProfilePictureChallenge.class.getName(), shown.getComponent().getClassName());
        DarwinProfilePictureChallenge challenge = Robolectric.buildActivity(DarwinProfilePictureChallenge.class, shown)
                .setup().get();
        assertEquals("Show your face", ((TextView) challenge.findViewById(R.id.darwin_challenge_title)).getText().toString());

        challenge.findViewById(R.id.darwin_challenge_button_confirm).performClick();
        assertEquals(EditInfo.class.getName(), shadowOf(challenge).getNextStartedActivity().getComponent().getClassName());
    }
}
