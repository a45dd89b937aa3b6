/*
 * Has Ann report Bob through ReportIssue, filling both category fields through
 * ReportCategoryPicker, and reads the resulting entry from the server replacement's report store
 * by reflection. pick() does by hand what the framework would do: it takes the activity started
 * for a result, builds the picker from that intent, clicks a row and feeds the picker's result
 * back to the report screen. The test then polls until a report is stored and compares it with the
 * expected line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Activity;
import android.widget.ListView;

import com.belranix.android.activities.ReportCategoryPicker;
import com.belranix.android.activities.ReportIssue;
import com.branovan.android.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reporting on the server replacement: the reason and the detail picked on the report screen
 * reach the server with the reported user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest extends ServerReplacementBase {
    @Test
    public void aReportCarriesThePickedReasonAndDetail() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");

        // createUserReportIntent is given Bob's parsed user id, so the report targets him.
        ReportIssue screen = Robolectric.buildActivity(ReportIssue.class,
                ReportIssue.createUserReportIntent(RuntimeEnvironment.getApplication(), Long.parseLong(bob[1]))).setup().get();
        pick(screen, R.id.report_issue_category, 6); // spam or scam
        pick(screen, R.id.report_issue_subcategory, 3); // blackmail
        screen.findViewById(R.id.report_issue_send).performClick();

        // The list is read through the server's private store field, and it is the same list the
        // polling below watches until it is no longer empty.
        final List<String> reports = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "reports");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !reports.isEmpty();
            }
        });
        // The stored line holds the reporter's id, the request path for the reported user, and
        // then the keys of the picked category and subcategory.
        assertEquals(ann[1] + " users/" + bob[1] + "/report spam_or_scam blackmail", reports.get(0));
    }

    /** Taps the field, picks the row on the picker it opens, and hands the pick back. */
    private static void pick(ReportIssue screen, int field, int row) {
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        ReportCategoryPicker picker = Robolectric.buildActivity(ReportCategoryPicker.class, open.intent).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.report_category_picker_list);
        // getView builds a row view to click, and both position and id are the row index.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker must have finished with RESULT_OK; its result intent is then handed back
        // against the intent that opened it, as onActivityResult would receive it.
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
