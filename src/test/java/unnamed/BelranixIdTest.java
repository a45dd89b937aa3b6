/*
 * Exercises the ID reminder and find screens, using accounts made through Accounts and a login
 * made through MainScreensTestSupport. After each click the tests poll with waitFor until a
 * condition holds, instead of asserting at once. Results are read back from the server's me call
 * or from UserService's current user, so each check sees what was stored rather than only what the
 * screen showed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belranix.android.activities.BelranixIDReminderActivity;
import com.belranix.android.activities.FindByBelranixID;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Belranix IDs on the server replacement: an ID typed on the reminder screen is checked and saved (a save
 * the server refuses is not reported as done);
 * an ID typed on the find screen shows its user, who can then be favourited.
 */
@RunWith(RobolectricTestRunner.class)
public class BelranixIdTest extends ServerReplacementBase {
    @Test
    public void anIdPickedOnTheReminderScreenIsSaved() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");

        final BelranixIDReminderActivity screen = Robolectric.buildActivity(BelranixIDReminderActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.belranix_id_reminder_activity_edit)).setText("annie12");
        final View confirm = screen.findViewById(R.id.belranix_id_reminder_activity_button);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return confirm.isEnabled();
            }
        });
        confirm.performClick();
        // The screen finishing is taken as the sign that the save went through; the ID is then
        // read back from the server.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.isFinishing();
            }
        });

        // me reports the stored ID under belranix_id, while the update calls in this file set it
        // through username.
        assertEquals("annie12", new JSONObject(Accounts.call(server, ann[0], "me", null)).getString("belranix_id"));
    }

    @Test
    public void aSecondConfirmAfterAFailedSaveDoesNotReportSuccess() throws Exception {
        Accounts.register(server, "dot@example.com", "Dot");
        String[] eve = Accounts.register(server, "eve@example.com", "Eve");
        MainScreensTestSupport.logIn("dot@example.com");

        final BelranixIDReminderActivity screen = Robolectric.buildActivity(BelranixIDReminderActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.belranix_id_reminder_activity_edit)).setText("dotty7");
        final View confirm = screen.findViewById(R.id.belranix_id_reminder_activity_button);
        // Waiting first means the screen has handled the ID before the other account takes it, so
        // only the save itself can be refused.
        waitFor(confirm::isEnabled);
        Accounts.call(server, eve[0], "me/update", "username=dotty7"); // taken before Dot saves
        confirm.performClick();
        // The refused save must show an alert; its positive button dismisses it and returns to the
        // screen.
        MainScreensTestSupport.waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        confirm.performClick(); // same text again
        // Waits for either outcome: the screen finishing, meaning success was reported, or a new
        // dialog different from the dismissed one. The asserts then require the second.
        MainScreensTestSupport.waitFor("the second answer", () -> screen.isFinishing()
                || (ShadowAlertDialog.getLatestAlertDialog() != failed && ShadowAlertDialog.getLatestAlertDialog().isShowing()));

        assertFalse("the screen reported success for an ID that was never saved", screen.isFinishing());
        // The app's current user must not hold the refused ID either.
        assertNotEquals("dotty7", UserService.getCurrentUser().getBelranixID());
    }

    @Test
    public void anIdTypedOnTheFindScreenShowsItsUser() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        Accounts.call(server, bob[0], "me/update", "username=bobby");
        String[] cid = Accounts.register(server, "cid@example.com", "Cid");
        Accounts.call(server, cid[0], "me/update", "username=cidney");
        MainScreensTestSupport.logIn("cid@example.com");

        // The ID arrives as the find_belranix_id extra, so the search starts from the intent with
        // no typing.
        final FindByBelranixID screen = Robolectric.buildActivity(FindByBelranixID.class,
                new Intent().putExtra("find_belranix_id", "bobby")).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The result name view is absent until a result is shown, so null means the lookup
                // is still pending.
                return screen.findViewById(R.id.sbu_result_name) != null;
            }
        });
        // Only the start of the name line, the user's name and a comma, is checked.
        assertTrue(((TextView) screen.findViewById(R.id.sbu_result_name)).getText().toString().startsWith("Bob, "));

        screen.findViewById(R.id.search_by_username_result_favorite_btn).performClick();
        final String bobId = bob[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Polls the app's profile data for the found user until it reports the favourite
                // flag that the click set.
                return ProfileApi.getUser(Long.parseLong(bobId)).isFavorite();
            }
        });
    }
}
