/*
 * Logs in a registered user and opens the second step of deactivation, requiring its button to be
 * visible on screen. A tap with no feedback is followed by one second of main-looper time, after
 * which the screen must still be open and the session still valid. A tap with feedback is followed
 * by a wait until the screen finishes. Then the splash activity must have been started, the app
 * must report no login, and logging in with the same address must fail with the
 * unregistered-address message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;

import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.DeactivateAccountSecondStep;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deactivation on the server replacement: the Deactivate button shows; without feedback nothing is
 * sent; with feedback the account is deleted, the app forgets the login and starts over, and a
 * login is refused as an unknown address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivateAccountTest extends ServerReplacementBase {
    @Test
    public void feedbackThenDeactivateDeletesTheAccount() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        final DeactivateAccountSecondStep screen = Robolectric.buildActivity(DeactivateAccountSecondStep.class).setup().get();
        // getGlobalVisibleRect returns true only if some part of the button lies within the
        // visible window.
        assertTrue(screen.findViewById(R.id.deactivate_second_step_button).getGlobalVisibleRect(new Rect()));

        screen.findViewById(R.id.deactivate_second_step_button).performClick();
        // Runs every main-thread task due within one second, so a delayed request or finish caused
        // by the first tap would have happened by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        assertTrue(LoginManager.isSessionValid());

        ((EditText) screen.findViewById(R.id.deactivate_second_step_edit_text)).setText("moving away");
        screen.findViewById(R.id.deactivate_second_step_button).performClick();
        // The screen finishes only once the server has answered, so the test polls instead of
        // checking right away.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.isFinishing();
            }
        });

        assertEquals(Belranix.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppController.isLoggedIn());
        // The login goes through LoginManager directly, so its result reflects the server's reply
        // for the deleted account.
        LoginOutcome login = LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile("ann@example.com", "secret", null));
        assertEquals(LoginManager.Results.UNSUCCESSFUL, login.getResults());
        assertEquals("This e-mail is not registered", login.getMessage());
    }
}
