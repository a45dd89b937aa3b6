/*
 * Goes from Settings to the Notifications screen and back through the server to check that switch
 * changes persist. Each change is followed by waitUntilSaved, which polls until that change's
 * progress dialog closes. open builds the screen from one intent and waits until the push settings
 * are visible, so the screen can be reopened to read the saved state. The session is then ended on
 * the server, and the next change must fail with a toast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.belranix.android.activities.Notifications;
import com.belranix.android.activities.Settings;
import com.branovan.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings -> Notifications on the server replacement: a switch per kind of push the server lists
 * and one for e-mail; a switch turned off is saved (the saving message showing meanwhile), is off on
 * the server and still off when the screen opens again; a save the server refuses says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends ServerReplacementBase {
    @Test
    public void switchesTurnedOffAreSavedAndARefusedSaveSaysSo() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.notifications).performClick();
        // The intent for the Notifications screen is kept and reused to open it twice.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), opened.getComponent().getClassName());

        Notifications screen = open(opened);
        ViewGroup push = (ViewGroup) screen.findViewById(R.id.notification_settings_push);
        assertEquals(5, push.getChildCount()); // the title, then chats, profile views, favourites, buzz
        // Child 0 is the title, so child 2 is the second push switch.
        Switch views = (Switch) push.getChildAt(2);
        assertEquals("Profile views", views.getText().toString());
        assertTrue(views.isChecked());
        // Turning the switch off starts a save, so the latest dialog right after is the saving
        // progress dialog.
        views.setChecked(false);
        assertEquals(screen.getString(R.string.settings_notifications_saving_prefs),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitUntilSaved();
        Switch email = (Switch) screen.findViewById(R.id.notification_settings_email);
        assertTrue(email.isChecked());
        email.setChecked(false);
        waitUntilSaved();

        // The server's push settings are a JSON array in switch order minus the title, so element
        // 1 matches child 2.
        JSONObject kind = new JSONArray(SoapCalls.getPushNotificationSettings().getPushNotificationSettings()).getJSONObject(1);
        assertEquals("profile_views", kind.getString("type"));
        assertFalse(kind.getBoolean("enabled"));
        // The "me" call returns the account as JSON, including the e-mail flag.
        assertFalse(new JSONObject(Accounts.call(server, ann[0], "me", null)).getBoolean("email_notifications_enabled"));
        // Reopening with the same intent reads the settings from the server again.
        Notifications again = open(opened);
        assertFalse(((Switch) ((ViewGroup) again.findViewById(R.id.notification_settings_push)).getChildAt(2)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.notification_settings_email)).isChecked());

        // The session ends on the server (as a logout elsewhere ends it), so the next save is refused.
        Accounts.call(server, SoapRequester.getSessionId(RuntimeEnvironment.getApplication()), "auth/logout", "");
        ((Switch) push.getChildAt(1)).setChecked(false);
        // The chats switch on the first screen is turned off; the save fails because the session
        // has ended.
        waitUntilSaved();
        assertEquals(screen.getString(R.string.settings_notifications_save_failed_try_again), ShadowToast.getTextOfLatestToast());
    }

    private static Notifications open(Intent intent) throws Exception {
        final Notifications screen = Robolectric.buildActivity(Notifications.class, intent).setup().get();
        // The push group becoming visible is taken as the sign that the settings have loaded.
        waitFor("the push settings", () -> screen.findViewById(R.id.notification_settings_push).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void waitUntilSaved() throws Exception {
        // The dialog is captured now, so the wait follows this save's dialog and not one shown
        // later.
        final Dialog saving = ShadowDialog.getLatestDialog();
        waitFor("the save", () -> !saving.isShowing());
    }
}
