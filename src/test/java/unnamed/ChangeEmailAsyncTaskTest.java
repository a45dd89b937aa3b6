/*
 * Runs ChangeEmailAsyncTask's background step directly, against the inherited server. setUp
 * registers an account, sets its session on SoapRequester and stores its address in the
 * LOGIN_PREFS preferences of a bare activity. Each test then stores a password there, calls
 * runInBackground with the new address, and checks the result, the stored address and whether the
 * server knows the new address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The change-e-mail call of the ChangeEmail screen, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeEmailAsyncTaskTest extends PlainCallsBase {

    private String[] ann;
    private Activity screen;
    private SharedPreferences loginPrefs;

    @Before
    public void setUp() throws Exception {
        ann = Accounts.register(server, "ann@example.com", "Ann");
        SoapRequester.setSessionId(ann[0]);
        screen = Robolectric.buildActivity(Activity.class).create().get();
        loginPrefs = screen.getSharedPreferences("LOGIN_PREFS", 0);
        loginPrefs.edit().putString("email", "ann@example.com").apply();
    }

    @Test
    public void newAddressIsSavedOnTheServerAndForTheNextLogin() throws Exception {
        // The success case stores secret and the refused case stores wrong, so the stored password
        // is what decides whether the change is accepted.
        loginPrefs.edit().putString("password", "secret").apply();

        ChangeEmailDialogs.Result result = new ChangeEmailAsyncTask(screen).runInBackground("ann@example.org");

        assertEquals(ChangeEmailDialogs.Result.CHANGE_SUCCESSFUL, result);
        // A password reminder request for the new address is used as the check that the change
        // reached the server.
        assertTrue(new JSONObject(Accounts.call(server, "_", "auth/password/remind", "email=ann@example.org")).getBoolean("success"));
        assertEquals("ann@example.org", loginPrefs.getString("email", ""));
    }

    @Test
    public void refusedChangeKeepsTheOldAddress() throws Exception {
        loginPrefs.edit().putString("password", "wrong").apply();

        ChangeEmailDialogs.Result result = new ChangeEmailAsyncTask(screen).runInBackground("ann@example.org");

        assertEquals(ChangeEmailDialogs.Result.CHANGE_FAILED, result);
        // After a refusal, the address kept for the next login stays the old one.
        assertEquals("ann@example.com", loginPrefs.getString("email", ""));
        assertFalse(new JSONObject(Accounts.call(server, "_", "auth/password/remind", "email=ann@example.org")).getBoolean("success"));
    }
}
