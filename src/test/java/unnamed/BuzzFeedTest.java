package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.BuzzDirectPost;
import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.connector.News;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A buzz posted on the share screen (BuzzDirectPost) shows in the buzz feed; another user's comment
 * on a buzz is read back with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzFeedTest extends ServerReplacementBase {

    /** Whether a row of the feed list shows the caption as its status text. */
    private static boolean feedShows(Activity buzz, String caption) {
        ListView list = (ListView) buzz.findViewById(R.id.buzz_list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (items.getItem(i) instanceof News) {
                TextView text = (TextView) items.getView(i, null, list).findViewById(R.id.buzzItemStatusText);
                if (text != null && caption.equals(text.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPostedBuzzShowsInTheFeed() throws Exception {
        final String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        Activity share = Robolectric.buildActivity(BuzzDirectPost.class).setup().get();
        ((EditText) share.findViewById(R.id.buzz_share_add_text_edittext)).setText("  Sunny in Springfield  ");

        share.findViewById(R.id.buzz_header_share_button).performClick();

        MainScreensTestSupport.waitFor("the post on the server",
                () -> callQuietly(ann[0]).contains("Sunny in Springfield"));
        final Activity buzz = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        MainScreensTestSupport.waitFor("the post in the feed", () -> feedShows(buzz, "Sunny in Springfield"));
    }

    private static String callQuietly(String sid) {
        try {
            return Accounts.call(server, sid, "buzzes", null);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aCommentOnABuzzIsReadByAnotherUser() throws Exception {
        Accounts.register(server, "cid@example.com", "Cid");
        Accounts.register(server, "dee@example.com", "Dee");
        MainScreensTestSupport.logIn("cid@example.com");
        String buzz = BuzzRestCalls.addBuzz("Rain again");
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MainScreensTestSupport.logIn("dee@example.com");
        org.junit.Assert.assertNotNull(BuzzRestCalls.addBuzzComment(buzz, "Bring a coat"));
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MainScreensTestSupport.logIn("cid@example.com");

        java.util.List<?> comments = (java.util.List<?>) BuzzRestCalls.getBuzzComments(buzz, null, 10, true)
                .getSerializable("commentsArray");

        org.junit.Assert.assertEquals(1, comments.size());
        org.junit.Assert.assertEquals("Bring a coat",
                ((com.belranix.android.connector.Comment) comments.get(0)).getComment());
    }
}
