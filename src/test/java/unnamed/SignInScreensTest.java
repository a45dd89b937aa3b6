/*
 * Drives the registration and login screens under Robolectric against the server replacement. Each
 * next activity is built by hand from the intent the previous one started. Google and Facebook
 * sign-in are steered through system properties named stub.<network>.<setting>; tapSignIn sets
 * them in ACCOUNT order and they are cleared after every test. started polls until a wanted
 * activity is started, running any UserService start it meets on the way, and open builds the
 * activity from that intent. logIn fills and sends the HaveAccount form. failureShown waits for
 * the next showing alert, dismisses it and returns its message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belranix.android.activities.HaveAccount;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.activities.registrationflow.GooglePlusUpdateInfo;
import com.belranix.android.activities.registrationflow.RegStepOneLandingPage;
import com.belranix.android.activities.registrationflow.UpdateAccountAfterFbLogin;
import com.belranix.android.connector.User;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.GooglePlusSignInHelper;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up and log-in from the landing page as a new user would: the login form, Google and
 * Facebook sign-in, and the captcha, against the server replacement (the sign-up photo is in
 * StartAndAccountTest's sign-up).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest extends ServerReplacementBase {

    /** The settings of the Google and Facebook stand-ins' signed-in account. */
    private static final String[] ACCOUNT = {"account", "name", "gender", "birthday"};

    /**
     * Clears every key for both networks after each test, whichever ones were set, so one test's
     * signed-in account never reaches the next.
     */
    @After
    public void signOutOfGoogleAndFacebook() {
        for (String setting : ACCOUNT) {
            System.clearProperty("stub.google." + setting);
            System.clearProperty("stub.facebook." + setting);
        }
    }

    private static RegStepOneLandingPage landingPage() {
        return Robolectric.buildActivity(RegStepOneLandingPage.class).setup().get();
    }

    /**
     * Waits until the screen starts the given activity, passing over others it starts and handing
     * the profile loads the app starts to UserService as the system would; returns its intent.
     */
    private static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
        // A one-element array so the polling lambda can keep the intent it finds.
        Intent[] started = new Intent[1];
        waitFor("the start of " + screen.getSimpleName(), () -> {
            // Drains all pending service starts on each poll. Each UserService start is created
            // and run with start id 1; other services are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(UserService.class.getName())) {
                    Robolectric.buildService(UserService.class, i).create().startCommand(0, 1);
                }
            }
            // Reads started activities until the wanted one appears; others, and any with no
            // component, are consumed and skipped. Reading stops at the first match, so starts
            // made after it stay queued.
            for (Intent i; started[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                boolean wanted = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
                started[0] = wanted ? i : null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Builds the activity from the very intent the app started, so its extras reach the new
     * screen.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /**
     * Signs the network's stand-in in to the account given (e-mail, name, gender, birthday), if any,
     * and taps the network's button on the landing page.
     */
    private static RegStepOneLandingPage tapSignIn(String network, int button, String... account) {
        for (int i = 0; i < account.length; i++) {
            System.setProperty("stub." + network + "." + ACCOUNT[i], account[i]);
        }
        RegStepOneLandingPage landing = landingPage();
        landing.findViewById(button).performClick();
        return landing;
    }

    /** The landing page's Log in button, then the form filled and sent. */
    private static HaveAccount logIn(HaveAccount form, String email, String password) {
        // With no form given, one is opened from the landing page's Log in button. A form passed
        // back in is reused, as after a failed try.
        if (form == null) {
            RegStepOneLandingPage landing = landingPage();
            landing.findViewById(R.id.prelogin_login).performClick();
            form = Robolectric.buildActivity(HaveAccount.class, shadowOf(landing).getNextStartedActivity())
                    .setup().get();
        }
        ((EditText) form.findViewById(R.id.emailField)).setText(email);
        ((EditText) form.findViewById(R.id.pwField)).setText(password);
        form.findViewById(R.id.doneBtn).performClick();
        return form;
    }

    private static String failureShown() throws Exception {
        // Waits for an alert that is showing. The previous one was dismissed, so a failure that
        // comes right after another is not mistaken for it.
        waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed before returning, so the next call waits for a new dialog.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void logInWithAnUnknownAddressIsRefusedWithTheServersReason() throws Exception {
        logIn(null, "nobody@example.com", "secret");

        assertEquals("This e-mail is not registered", failureShown());
        // The refusal must leave no valid session behind.
        assertFalse(LoginManager.isSessionValid());
    }

    /** Takes the device off or back on the network, telling the screen in front as the system does. */
    private static void connectivity(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the network the manager reports and broadcasts the change, flagging no connectivity
        // when the network is null. The main looper then runs so receivers handle the broadcast at
        // once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logInWhileOfflineSaysSoAndKeepsTheForm() throws Exception {
        RegStepOneLandingPage landing = landingPage();
        landing.findViewById(R.id.prelogin_login).performClick();
        HaveAccount form = Robolectric.buildActivity(HaveAccount.class, shadowOf(landing).getNextStartedActivity())
                .setup().get();
        // The network in place before going offline is kept, so the finally block can restore it
        // for later tests.
        NetworkInfo online = ((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        connectivity(null);
        try {
            logIn(form, "olga@example.com", "secret");
            ShadowLooper.idleMainLooper();

            assertEquals(form.getString(R.string.cant_do_that_offline), ShadowToast.getTextOfLatestToast());
            // Finding doneBtn shows the form's views were not swapped for a loading view.
            assertNotNull("the form was replaced by the loading view", form.findViewById(R.id.doneBtn));
            // The typed address must survive the refused send.
            assertEquals("olga@example.com", ((EditText) form.findViewById(R.id.emailField)).getText().toString());
        } finally {
            connectivity(online);
        }
    }

    @Test
    public void aLoginAfterThreeFailuresGoesOnOnceTheCaptchaIsAnswered() throws Exception {
        Accounts.register(server, "gus@example.com", "Gus");
        HaveAccount form = null;
        // Three wrong passwords in a row on the same form, each refused with the server's reason,
        // precede the captcha.
        for (int i = 0; i < 3; i++) {
            form = logIn(form, "gus@example.com", "wrong");
            assertEquals("Wrong e-mail or password", failureShown());
        }

        logIn(form, "gus@example.com", "secret");
        // The right password now leads to the captcha instead of a login.
        CaptchaWebActivity captcha = open(form, CaptchaWebActivity.class);
        WebView page = captcha.findViewById(R.id.captchaWebView);
        URL loaded = new URL(shadowOf(page).getLastLoadedUrl());
        String html;
        try (InputStream in = loaded.openStream()) {
            // The \A delimiter makes Scanner return the whole page as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Captures the form action, the two addends and the hidden sid field. For "What is 3 + 4?"
        // the answer sent is 7.
        Matcher question = Pattern.compile(
                "action=\"(\\w+)\".*What is (\\d+) \\+ (\\d+)\\?.*name=\"sid\" value=\"(\\w+)\"").matcher(html);
        assertTrue(html, question.find());
        int answer = Integer.parseInt(question.group(2)) + Integer.parseInt(question.group(3));
        // Submits the answer by handing the WebView client the URL a form submit would load,
        // resolved against the page's own URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                new URL(loaded, question.group(1) + "?sid=" + question.group(4) + "&answer=" + answer).toString());
        waitFor("the captcha to close", captcha::isFinishing);
        // Delivers the captcha's result code and intent to the form for the start it made, as the
        // system would on close.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());

        // Once the result arrives, the login goes on and ends by starting MainActivity.
        started(form, MainActivity.class);
        assertTrue(LoginManager.isSessionValid());
    }

    @Test
    public void googleSignInWithNoAccountTakesTheLoggingInDialogDown() throws Exception {
        RegStepOneLandingPage landing = tapSignIn("google", R.id.prelogin_gp_button);
        // The logging-in dialog is up right after the tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Robolectric's removeDialog forgets the dialog without dismissing it: ask the activity
        waitFor("the dialog to close",
                () -> shadowOf(landing).getDialogById(RegistrationBaseActivity.DIALOG_PROGRESS) == null);
    }

    @Test
    public void googleSignInOfANewAccountAsksForTheRestAndRegisters() throws Exception {
        RegStepOneLandingPage landing = tapSignIn("google", R.id.prelogin_gp_button, "gia@example.com", "Gia", "female",
                "1992-05-06");

        GooglePlusUpdateInfo more = open(landing, GooglePlusUpdateInfo.class);
        // The form is filled in with the Google account's name.
        assertEquals("Gia", ((TextView) more.findViewById(R.id.signup_name)).getText().toString());
        more.findViewById(R.id.doneBtn).performClick();
        started(more, MainActivity.class);

        assertEquals("Gia", ProfileApi.getMyProfile().getFirstName());
        // No toast at all means no error was shown on the way.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backingOutOfTheCaptchaOfAGoogleSignInSaysTheLoginFailed() throws Exception {
        RegStepOneLandingPage landing = landingPage();
        // The server replacement never holds a Google sign-in for a captcha: open it as the app does on that answer
        LoginRestCalls.CallResult barrier = new LoginRestCalls.CallResult();
        // Only the session id is set on the call result; the captcha gets the Google account's
        // name alongside it.
        barrier.sessionId = "captcha-sid";
        GooglePlusSignInHelper.GooglePlusData account = new GooglePlusSignInHelper.GooglePlusData();
        account.accountName = "gil@example.com";
        CaptchaWebActivity.startWithGooglePlusData(landing, barrier, account, false);
        CaptchaWebActivity captcha = open(landing, CaptchaWebActivity.class);

        // A full back press, key down then up, must close the captcha.
        captcha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        captcha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(captcha.isFinishing());
        // Passes the captcha's result back to the landing page by hand; the error toast and an
        // open landing page follow from that result.
        shadowOf(landing).receiveResult(shadowOf(landing).getNextStartedActivityForResult().intent,
                shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());

        assertEquals(landing.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
    }

    @Test
    public void facebookSignUpFillsTheProfileCheckAndContinuesWithTheFormsName() throws Exception {
        RegStepOneLandingPage landing = tapSignIn("facebook", R.id.prelogin_fb_button, "fay@example.com", "Fay",
                "female", "02/03/1990");

        // Facebook sign-up stops on a profile check screen before registering.
        UpdateAccountAfterFbLogin check = open(landing, UpdateAccountAfterFbLogin.class);
        TextView name = check.findViewById(R.id.signup_name);
        // The name fills in after the screen opens, so it is polled.
        waitFor("the name", () -> name.getText().length() > 0);
        assertEquals("Fay", name.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Changed before Done: the registered name must come from the form, not from Facebook.
        name.setText("Faye");
        check.findViewById(R.id.doneBtn).performClick();
        started(check, MainActivity.class);
        User account = ProfileApi.getMyProfile();
        assertEquals("Faye", account.getFirstName());
        // Facebook's "02/03/1990" is read month first, so the stored birthday is 3 February 1990.
        assertEquals("1990-02-03", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(account.getBirthdayDateReal()));
    }
}
