package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.Login;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.Settings;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.registrationflow.RegStepOneLandingPage;
import com.belranix.android.activities.registrationflow.RegistrationScreenFinal;
import com.belranix.android.activities.registrationflow.RegistrationScreenInitial;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start and the account, screen by screen from the launcher or a link: a logged-in user's
 * profile link opens that profile, and a chat link whose id is not a number the chats tab; a new
 * launch, from the launcher or an unknown link, logs in with the stored login; a notification
 * opened while the splash shows leaves its view and id for the app; a first launch
 * sends its message to the server's analytics batch and goes on to the landing page, where sign-up
 * through its pages (an empty name refused, a photo picked) ends on the main screen with the form on
 * the server and the photo as the profile picture; log out from Settings ends the session; a session
 * the server dropped is renewed by the app's next call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest extends ServerReplacementBase {

    /** Builds each screen the app starts from the given one, which must be the named screens in turn. */
    private static Activity follow(Activity from, Class<?>... screens) throws Exception {
        Activity current = from;
        for (Class<?> screen : screens) {
            final Intent[] next = new Intent[1];
            MainScreensTestSupport.waitFor("the screen after " + current.getClass().getSimpleName(),
                    () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(screen.getName(), next[0].getComponent().getClassName());
            current = Robolectric.buildActivity(screen.asSubclass(Activity.class), next[0]).setup().get();
        }
        return current;
    }

    /** The splash opened by the given intent, as the system starts it. */
    private static Activity launch(Intent intent) {
        ActivityController<Belranix> splash = Robolectric.buildActivity(Belranix.class, intent).create();
        // Android skips the rest of the start for a screen that finishes in onCreate.
        return splash.get().isFinishing() ? splash.get() : splash.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void aProfileLinkOpensTheProfile() throws Exception {
        long hal = Long.parseLong(Accounts.register(server, "hal@example.com", "Hal")[1]);
        Accounts.register(server, "ida@example.com", "Ida");
        MainScreensTestSupport.logIn("ida@example.com");

        ProfileActivity profile = (ProfileActivity) follow(
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belranix://app/profile/" + hal))), ProfileActivity.class);
        TextView name = (TextView) profile.getSupportActionBar().getCustomView().findViewById(R.id.profile_title_name);
        MainScreensTestSupport.waitFor("the name", () -> "Hal".equals(name.getText().toString()));
    }

    @Test
    public void aChatLinkWhoseIdIsNotANumberOpensTheChatsTab() throws Exception {
        Accounts.register(server, "ned@example.com", "Ned");
        MainScreensTestSupport.logIn("ned@example.com");

        Activity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belranix://app/chat?id=abc")));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(MainTabs.CHATS, next.getSerializableExtra("active_page"));
        follow(splash, MainActivity.class);
    }

    @Test
    public void aNewLaunchFromTheLauncherOrAnUnknownLinkLogsInWithTheStoredLogin() throws Exception {
        Accounts.register(server, "jo@example.com", "Jo");
        MainScreensTestSupport.logIn("jo@example.com");
        Context app = RuntimeEnvironment.getApplication();
        for (Intent start : new Intent[] {app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                new Intent(Intent.ACTION_VIEW, Uri.parse("belranix://app/nowhere"))}) {
            UserService.clearCurrentUser(); // a new process has no user loaded
            follow(launch(start), Login.class, MainActivity.class);
        }
    }

    @Test
    public void aNotificationOpenedWhileTheSplashShowsLeavesItsViewAndIdForTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Belranix> splash = Robolectric.buildActivity(Belranix.class, launcher).setup();

        splash.pause().newIntent(new Intent(launcher).putExtra("view", "PROFILE").putExtra("customId", "42")).resume();
        assertEquals("PROFILE", NotificationHelper.view);
        assertEquals("42", NotificationHelper.customId);
        follow(splash.get(), RegStepOneLandingPage.class);
    }

    @Test
    public void aFirstLaunchSendsItsMessageAndSignUpThroughThePagesEndsOnTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity landing = follow(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())),
                RegStepOneLandingPage.class);
        MainScreensTestSupport.waitFor("the first-launch message",
                () -> Accounts.held(server, "dataBatches").contains("launch.android.first"));
        landing.findViewById(R.id.prelogin_signup).performClick();
        Activity initial = follow(landing, RegistrationScreenInitial.class);
        initial.findViewById(R.id.doneBtn).performClick();
        assertEquals(app.getString(R.string.common_name_empty),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(initial).getNextStartedActivity());

        File picture = new File(initial.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        initial.findViewById(R.id.signup_photo).performClick();
        shadowOf(initial).receiveResult(shadowOf(initial).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.GONE, initial.findViewById(R.id.signup_camera).getVisibility());
        ((EditText) initial.findViewById(R.id.signup_name)).setText("Kay");
        initial.findViewById(R.id.signup_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1990, 2, 7);
        birthday.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((RadioGroup) initial.findViewById(R.id.signup_gender)).check(R.id.signup_gender_female);
        ((RadioGroup) initial.findViewById(R.id.signup_interest)).check(R.id.signup_interest_both);
        initial.findViewById(R.id.doneBtn).performClick();
        Activity last = follow(initial, RegistrationScreenFinal.class);
        ((EditText) last.findViewById(R.id.emailField)).setText("kay@example.com");
        ((EditText) last.findViewById(R.id.pwField)).setText("secret1");
        ((EditText) last.findViewById(R.id.confirmPwField)).setText("secret1");
        last.findViewById(R.id.doneBtn).performClick();
        follow(last, MainActivity.class);

        JSONObject me = new JSONObject(Accounts.call(server, SoapRequester.getSessionId(app), "me", null));
        assertEquals("Kay", me.getString("name"));
        assertEquals("female", me.getString("sex"));
        assertEquals(LocalDate.of(1990, 3, 7).toEpochDay() * 86400000L, me.getLong("birthday_date"));
        MainScreensTestSupport.waitFor("the photo as the profile picture", () -> ProfileApi.getMyProfile().hasProfilePic());
    }

    @Test
    public void logOutFromSettingsEndsTheSessionAndShowsTheLandingPage() throws Exception {
        Accounts.register(server, "lou@example.com", "Lou");
        MainScreensTestSupport.logIn("lou@example.com");
        String sid = SoapRequester.getSessionId(RuntimeEnvironment.getApplication());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(settings).clearNextStartedActivities(); // a restart of an app with no screens before

        shadowOf(settings).clickMenuItem(R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(settings, Belranix.class, RegStepOneLandingPage.class);
        try {
            Accounts.call(server, sid, "me", null);
            fail("the session still answers");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aDroppedSessionIsRenewedByTheNextCall() throws Exception {
        Accounts.register(server, "max@example.com", "Max");
        MainScreensTestSupport.logIn("max@example.com");
        Accounts.call(server, SoapRequester.getSessionId(RuntimeEnvironment.getApplication()), "auth/logout", "");
        AppController.setApplicationVisible(false); // in the foreground the chat service would log in

        assertEquals("Max", ProfileApi.getMyProfile().getFirstName());
    }
}
