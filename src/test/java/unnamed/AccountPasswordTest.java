/*
 * Drives the forgot-password and change-password screens against the server replacement that
 * ServerReplacementBase provides. Each test registers an account through Accounts, which sets the
 * password secret, then types into the screen's fields and clicks. It waits until an alert dialog
 * other than the progress dialog shows, then checks that dialog's title or message. The change
 * test then logs out and logs in again through LoginManager with the new password.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import com.belranix.android.activities.ChangePassword;
import com.belranix.android.activities.ForgotPassword;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The password screens: a reminder for a known address only, and a changed password that logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest extends ServerReplacementBase {
    @Test
    public void aReminderIsSentOnlyForARegisteredAddress() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // The unknown address is tried first. remind resets the recorded dialogs, so the second
        // answer cannot be the first one still on screen.
        assertEquals(screen.getString(R.string.password_remind_fail_title), remind(screen, "nobody@example.com"));
        assertEquals(screen.getString(R.string.password_remind_success_title), remind(screen, "ann@example.com"));
    }

    @Test
    public void aChangedPasswordLogsIn() throws Exception {
        Accounts.register(server, "bob@example.com", "Bob");
        // The old password typed below is secret, the one Accounts.register sent when it made the
        // account.
        MainScreensTestSupport.logIn("bob@example.com");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPasswordField)).setText("secret");
        ((EditText) screen.findViewById(R.id.pwField)).setText("better-secret");
        ((EditText) screen.findViewById(R.id.rePwField)).setText("better-secret");
        screen.findViewById(R.id.changePassBtn).performClick();
        assertEquals(screen.getString(R.string.change_pass_password_successfully_changed),
                shadowOf(answer()).getMessage().toString());

        // Logging out first makes the next call a new login that must succeed with the changed
        // password.
        LoginManager.logout(RuntimeEnvironment.getApplication());
        assertEquals(LoginManager.Results.SUCCESSFUL, LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile("bob@example.com", "better-secret", null)).getResults());
    }

    /** Types the address, asks for the reminder and returns the answering dialog's title. */
    private static String remind(ForgotPassword screen, String email) throws Exception {
        // Clears the recorded dialogs so that answer waits for the dialog this click produces.
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        screen.findViewById(R.id.resendPasswordBtn).performClick();
        return shadowOf(answer()).getTitle().toString();
    }

    /** The dialog that follows the progress dialog, once the server has answered. */
    private static AlertDialog answer() throws Exception {
        // ProgressDialog is an AlertDialog subclass, so the latest dialog is the spinner until the
        // reply arrives and the result dialog replaces it.
        MainScreensTestSupport.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
