/*
 * Runs the passport flow against the server replacement. Accounts and a location are set through
 * Accounts calls, and the passport screen and its popup are built as separate Robolectric
 * activities. The popup's result is handed back to the screen with receiveResult, as the system
 * would do after the popup finishes. found runs the same search before and after the purchase, so
 * the one query goes from missing the user to finding him. Both picks use the one passport screen,
 * so the Paris pick reads a list that is already loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.passport.PassportDestination;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.activities.points.PointsActivity;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Passport on the server replacement: Ann in Springfield does not find Carl in London; after she
 * picks London on the passport screen and pays its ticket in the popup, the server holds her points
 * less the price and the app's search (as the meet screen makes it) finds him. Short of points for
 * Paris, the popup tells her so and offers the points screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTravelTest extends ServerReplacementBase {
    @Test
    public void aDestinationPickedOnThePassportScreenIsWhereTheSearchLooks() throws Exception {
        // Each register call returns an array: the first element is passed as the session to
        // Accounts.call, and the second is parsed as the user id.
        String[] carl = Accounts.register(server, "carl@example.com", "Carl");
        Accounts.call(server, carl[0], "me/location", "latitude=51.51&longitude=-0.13&city_name=London");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        final long carlId = Long.parseLong(carl[1]);
        // This is checked before any travel, so the later assertTrue shows that the purchase, not
        // the setup, made the search find the user.
        assertFalse(found(carlId));

        final PassportActivity screen = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ShadowActivity.IntentForResult toPopup = pick(screen, "London");
        final PassportPopup popup = Robolectric.buildActivity(PassportPopup.class, toPopup.intent).setup().get();
        popup.findViewById(R.id.passport_popup_btn_wrapper).performClick();
        // Waiting for isFinishing makes sure the click has done its work and set the popup's
        // result before the next line reads it.
        waitFor(popup::isFinishing);
        shadowOf(screen).receiveResult(toPopup.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        // The screen starts its next activity only after it gets the popup's result, and that
        // activity carries the picked name in the passport_destination_name extra.
        assertEquals("London", shadowOf(screen).getNextStartedActivity().getStringExtra("passport_destination_name"));
        // The balance is read from the server, not from the screen. It is 40 after paying for
        // London, the same 40 that the Paris message below is formatted with.
        assertEquals(40, new JSONObject(Accounts.call(server, ann[0], "me", null)).getInt("points"));
        assertTrue(found(carlId));

        PassportPopup paris = Robolectric.buildActivity(PassportPopup.class, pick(screen, "Paris").intent).setup().get();
        paris.findViewById(R.id.passport_popup_btn_wrapper).performClick();
        // Here the click shows a dialog instead of paying. Its text is
        // passport_you_need_more_points_to_travel_to formatted with 60, the destination name and
        // the balance of 40.
        AlertDialog shortOfPoints = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paris.getString(R.string.passport_you_need_more_points_to_travel_to, 60, "Paris", 40),
                shadowOf(shortOfPoints).getMessage().toString());
        // Clears what the popup has started so far, so the activity read at the end is the one
        // that the dialog's positive button starts.
        shadowOf(paris).clearNextStartedActivities();
        shortOfPoints.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any main-looper work queued by the button click run before the started activity is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(PointsActivity.class.getName(), shadowOf(paris).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the destination's row once the list shows it; returns the popup it opens. */
    private static ShadowActivity.IntentForResult pick(PassportActivity screen, String name) throws Exception {
        // row is a one-element array because the lambda can capture only effectively final locals.
        // The value -1 means not found yet, and once set it stays set across polls.
        final ListView list = (ListView) screen.findViewById(R.id.passport_popular_destinations_list);
        final int[] row = {-1};
        waitFor(() -> {
            ListAdapter rows = list.getAdapter();
            // The loop does not stop at a match, so if two rows share the name, the last one is
            // picked.
            for (int i = 0; i < rows.getCount(); i++) {
                Object item = rows.getItem(i);
                if (item instanceof PassportDestination && name.equals(((PassportDestination) item).getName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // Clicks the view that the adapter builds for the row, not the ListView's item click, so
        // the row's own click handling must start the popup. The popup is started for a result and
        // read back from the screen's shadow.
        list.getAdapter().getView(row[0], null, list).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static boolean found(long userId) {
        // Only the users that this one search call returns with default SearchPrefs are scanned. A
        // user the call does not return counts as not found.
        for (User user : SearchApi.searchUsers(new SearchPrefs(), 0, 48)) {
            if (user.getId() == userId) {
                return true;
            }
        }
        return false;
    }
}
