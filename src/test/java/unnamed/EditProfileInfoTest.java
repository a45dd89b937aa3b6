/*
 * Drives the edit-info screen of a logged-in account on the server replacement through its
 * dialogs, then reads the result back from the server's "me" call. Each test registers its own
 * account, logs in, builds the screen with a plain intent and clicks through the dialog that
 * ShadowDialog.getLatestDialog returns. It then presses the done menu item, which starts the save,
 * and either polls the server or waits for the app's background tasks before reading the profile.
 * The tutorial test instead empties the queue of activities the application was asked to start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belranix.android.activities.ProfileTutorial;
import com.belranix.android.activities.editprofile.EditInfo;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The edit-profile screen: a height picked in feet and inches is shown on its button and saved to
 * the profile; so is who the user is interested in, picked from its list, while a choice tapped
 * and then cancelled (an interest, a body type) is not saved by a later OK; the profile tutorial
 * shows the first time it opens only.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileInfoTest extends ServerReplacementBase {
    @Test
    public void aHeightPickedInTheDialogIsSavedToTheProfile() throws Exception {
        final String sid = Accounts.register(server, "ann.height@example.com", "Ann")[0];
        MainScreensTestSupport.logIn("ann.height@example.com");
        // Turned on before the screen is built, so the height dialog the test drives is the one
        // with the feet and inches pickers.
        SettingsStore.getInstance().setUseMiles(true, RuntimeEnvironment.getApplication());
        EditInfo screen = Robolectric.buildActivity(EditInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), EditInfo.class)).setup().get();
        Button heightButton = (Button) screen.findViewById(R.id.edit_info_height_button);

        heightButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.num_picker_feet)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.num_picker_inches)).setValue(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The button shows the feet, an apostrophe, a space, the inches and a double quote.
        assertEquals("6' 1\"", heightButton.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        // The server's scale is 3048 per foot and 254 per inch, so 6' 1" is expected as 18288 +
        // 254 = 18542. The save runs in the background, hence the polling.
        MainScreensTestSupport.waitFor("the saved height",
                () -> new JSONObject(Accounts.call(server, sid, "me", null)).getInt("height_mm") == 6 * 3048 + 254);
    }

    @Test
    public void anInterestPickedFromTheListIsSavedToTheProfile() throws Exception {
        final String sid = Accounts.register(server, "bea@example.com", "Bea")[0];
        MainScreensTestSupport.logIn("bea@example.com");
        EditInfo screen = Robolectric.buildActivity(EditInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), EditInfo.class)).setup().get();
        TextView interest = (TextView) screen.findViewById(R.id.interest);
        // A fresh account starts as interested in men and women, and this shows before any choice
        // is made.
        assertEquals(screen.getString(R.string.men_and_women), interest.getText().toString());

        interest.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the single-choice list is "Men"; the click passes no view, only the position
        // and an id equal to it.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the dialog posted to the main thread, so the label is updated before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.men), interest.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        // The pick "Men" is stored as "male" in the profile's JSON.
        MainScreensTestSupport.waitFor("the saved interest", () ->
                Accounts.call(server, sid, "me", null).contains("\"interested_in\":\"male\""));
    }

    @Test
    public void aChoiceTappedThenCancelledIsNotSavedByALaterOk() throws Exception {
        final String sid = Accounts.register(server, "dee@example.com", "Dee")[0];
        MainScreensTestSupport.logIn("dee@example.com");
        // Counted before the screen is built, so waitForTasks below waits for this screen's own
        // load and save and not for tasks that earlier tests left behind.
        int running = MainScreensTestSupport.tasksRunning();
        EditInfo screen = Robolectric.buildActivity(EditInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), EditInfo.class)).setup().get();
        TextView interest = (TextView) screen.findViewById(R.id.interest);
        TextView bodyType = (TextView) screen.findViewById(R.id.edit_info_body_type_multispinner);
        String bodyTypeBefore = bodyType.getText().toString();

        tapThenCancelThenOk(interest, 0); // "Men" in the single-choice list
        tapThenCancelThenOk(bodyType, 1); // "Petite" in the multi-choice list
        assertEquals(screen.getString(R.string.men_and_women), interest.getText().toString());
        assertEquals(bodyTypeBefore, bodyType.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        // Nothing should change on the server, so there is no new value to poll for; the test
        // waits instead until the save task has ended and its result has been handed on.
        MainScreensTestSupport.waitForTasks(running, true);
        JSONObject saved = new JSONObject(Accounts.call(server, sid, "me", null));
        // These are still a new account's defaults, "both" and an empty body-type list, so neither
        // cancelled tap reached the save.
        assertEquals("both", saved.getString("interested_in"));
        assertEquals(0, saved.getJSONArray("body_type").length());
    }

    /** Taps the row in the spinner's dialog and cancels, then opens the dialog again and presses OK. */
    private static void tapThenCancelThenOk(TextView spinner, int row) {
        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        // Cancel must throw the tapped row away, so the next dialog opens with the saved choice
        // and its OK keeps that choice.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        spinner.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theProfileTutorialShowsOnTheFirstEditOnly() throws Exception {
        Accounts.register(server, "cy@example.com", "Cy");
        MainScreensTestSupport.logIn("cy@example.com");

        List<Boolean> tutorials = new ArrayList<Boolean>();
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(EditInfo.class, new Intent(RuntimeEnvironment.getApplication(), EditInfo.class)).setup();
            boolean shown = false;
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // queue and the second round sees only what its own screen started.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                shown |= next.getComponent().getClassName().equals(ProfileTutorial.class.getName());
            }
            tutorials.add(shown);
        }
        // The tutorial is started by the first screen only.
        assertEquals(Arrays.asList(true, false), tutorials);
    }
}
