/*
 * Walks the Me tab's menu one row at a time, driving every row from a single data table. Each pass
 * reopens the tab, clears the recorded activity starts, finds the row by its label and clicks it.
 * The type of the row's expected result picks the check that follows. A MainTabs value is compared
 * with the pager's current page. A Class is compared with the started activity. A String is
 * checked against the intent's data or the started screen's web view. An Integer is looked up in
 * the latest dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.FindByBelranixID;
import com.belranix.android.activities.Settings;
import com.belranix.android.activities.ShakeToChatActivity;
import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.points.PointsActivity;
import com.belranix.android.activities.wcmo_wfm.WcmoWfmPopup;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Me tab: each row opens what it names: its tab, its screen, its web page (loaded), the app's
 * store page or its dialog. With Interested on the main screen's first page, shake to chat opens
 * its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends ServerReplacementBase {

    /**
     * Base address of the three web rows; each expected URL is this plus a page name, compared
     * exactly with the URL the web view last loaded.
     */
    private static final String SITE = "http://www.appsite.example/";

    @Test
    public void eachRowOpensWhatItNames() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);

        // Each row is {label string resource, expected result}. The rate-us and logout rows both
        // hold Integers, so the branch that checks the rate_us_stars id must come before the
        // alert-message fallback.
        Object[][] rows = {{R.string.meet_people, MainTabs.MEET_PEOPLE}, {R.string.flirt_buzz, MainTabs.BUZZ},
                {R.string.chats, MainTabs.CHATS}, {R.string.shake_to_chat, ShakeToChatActivity.class},
                {R.string.get_points, PointsActivity.class}, {R.string.who_checked_me_out, WcmoWfmPopup.class},
                {R.string.whoThingsImHot, WcmoWfmPopup.class}, {R.string.main_menu_item_featureme, FeatureMe.class},
                {R.string.belranix_travel, PassportActivity.class}, {R.string.contacts, Contacts.class},
                {R.string.add_friends, InviteFriends.class}, {R.string.find_user_by_belranix_id, FindByBelranixID.class},
                {R.string.settings, Settings.class}, {R.string.main_menu_item_rate_get_plus, "market://details?id=com.branovan.android"},
                {R.string.belranix_safety, SITE + "safety.html"}, {R.string.terms_of_use, SITE + "tos.html"},
                {R.string.privacy_policy, SITE + "privacy.html"}, {R.string.main_menu_item_rate_us, R.id.rate_us_stars},
                {R.string.logout, R.string.settings_are_you_sure_you_want_to_logout}};
        for (Object[] row : rows) {
            String label = AppUtils.getFormattedString((Integer) row[0]);
            // Clicking the tab and idling the looper brings the pager back to the Me page after an
            // earlier row switched tabs or started a screen.
            main.findViewById(R.id.tab_me).performClick();
            ShadowLooper.idleMainLooper();
            // Without this, an activity started by an earlier row would be read below as this
            // row's result.
            shadowOf(main).clearNextStartedActivities();
            ListView menu = meList(pager);
            // Scans from the last row backwards; if no label matches, position ends at -1, and the
            // assertion reports the missing label.
            int position = menu.getCount() - 1;
            while (position >= 0 && !label.equals(((BaseMenuItem) menu.getItemAtPosition(position)).getLabel())) {
                position--;
            }
            // performItemClick returns false when no click listener handled the click, so a row
            // that exists but does nothing also fails here.
            assertTrue(label + " row", position >= 0 && menu.performItemClick(null, position, position));
            ShadowLooper.idleMainLooper();
            Object opens = row[1];
            // This is null for rows that switch tabs or open dialogs; only the Class and String
            // branches read it.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (opens instanceof MainTabs) {
                assertEquals(label, ((MainTabs) opens).getPosition(), pager.getCurrentItem());
            } else if (opens instanceof Class) {
                assertEquals(label, ((Class<?>) opens).getName(), started.getComponent().getClassName());
            } else if (opens instanceof String && started.getComponent() == null) {
                assertEquals(label, opens, started.getDataString());
            } else if (opens instanceof String) {
                // the page the screen loads
                @SuppressWarnings("unchecked")
                Activity page = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        started.getComponent().getClassName()), started).setup().get();
                // Robolectric only records a started activity, so the screen is built from the
                // same intent to make it load its page.
                WebView web = (WebView) page.findViewById(R.id.belranix_browser_webview);
                assertEquals(label, opens, shadowOf(web).getLastLoadedUrl());
            } else if ((Integer) opens == R.id.rate_us_stars) {
                // The rate-us row only has to show a dialog containing the stars view.
                assertNotNull(label, ShadowDialog.getLatestDialog().findViewById(R.id.rate_us_stars));
            } else {
                // Any other Integer is a string resource that must be the alert's message; the
                // logout row asks for confirmation this way.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(label, main.getString((Integer) opens), shadowOf(dialog).getMessage().toString());
            }
        }
    }

    /** The Me tab's page: the list of the main menu. */
    private static ListView meList(ViewPager pager) {
        // The Me page is found by its adapter type rather than by an index among the pager's
        // children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ListView && ((ListView) page).getAdapter() instanceof MainMenuAdapter) {
                return (ListView) page;
            }
        }
        throw new AssertionError("no Me page");
    }
}
