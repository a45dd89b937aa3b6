package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.RateUsFeedback;
import com.belranix.android.activities.ThanksForRating;
import com.belranix.android.activities.meactivity.MeActivity;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start-up popups: at its count of app starts the rate-us dialog shows; a low rating goes on
 * to the feedback screen, whose feedback reaches the server with the rating, and to the thanks
 * screen. Cancelling the dialog on Meet people lets that screen's popups show again.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsPopupTest extends ServerReplacementBase {

    @Test
    public void theRateUsDialogShowsAtItsStartCountAndALowRatingsFeedbackReachesTheServer() throws Exception {
        logInAfterStarts("una@example.com", "Una", 10);
        Robolectric.buildActivity(MeActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the restart of a process with no screen before
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rate_us_stars)).setRating(2);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateUsFeedback.class.getName(), feedback.getComponent().getClassName());
        RateUsFeedback screen = Robolectric.buildActivity(RateUsFeedback.class, feedback).setup().get();
        ((EditText) screen.findViewById(R.id.rate_us_feedback_text)).setText("more people nearby");
        screen.findViewById(R.id.rate_us_feedback_send).performClick();

        assertEquals(ThanksForRating.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        MainScreensTestSupport.waitFor("the rating", () -> Accounts.held(server, "dataBatches")
                .contains("\\\"rating\\\":2,\\\"feedback\\\":\\\"more people nearby\\\""));
    }

    @Test
    public void cancellingTheRateUsDialogOnMeetPeopleLetsItsPopupsShowAgain() throws Exception {
        logInAfterStarts("vera@example.com", "Vera", 10);
        ActivityController<MeetPeople> meet = Robolectric.buildActivity(MeetPeople.class).setup();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.cancel(); // as the back key does
        ShadowLooper.idleMainLooper();

        // at the next threshold of starts, a later return to the screen offers the dialog again
        for (int i = 0; i < 5; i++) {
            RateDialogCounter.getInstance().countAppStart(RuntimeEnvironment.getApplication());
        }
        meet.pause();
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastPauseTime", 0L); // away long enough
        meet.resume();
        assertNotSame("the popups show again on the return", rate, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The user signs in after that many app starts, in a new process where nobody signed in just now. */
    private static void logInAfterStarts(String email, String name, int starts) throws Exception {
        Accounts.register(server, email, name);
        MainScreensTestSupport.logIn(email);
        for (int i = 0; i < starts; i++) {
            RateDialogCounter.getInstance().countAppStart(RuntimeEnvironment.getApplication()); // as each start's login counts it
        }
        // a new process: no screen paused yet, nobody signed in just now
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastPauseTime", 0L);
        FirstLoginState.getInstance().setFirstLogin(false);
    }
}
