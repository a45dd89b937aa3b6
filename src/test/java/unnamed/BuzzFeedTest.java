/*
 * Posts buzzes through the app's share screen and REST calls, then checks them in the feed list
 * and on the detail screen. Each test registers fresh accounts on the inherited server and logs in
 * through MainScreensTestSupport. The screens load asynchronously, so every check is a waitFor
 * poll, either on the server's buzz list or on views. feedShows and shownComments read the text
 * that is shown from the list adapter or the comment holder. callQuietly turns a failed server
 * call into an empty string, so the poll that uses it simply tries again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.BuzzDetailedView;
import com.belranix.android.activities.BuzzDirectPost;
import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.connector.News;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A buzz posted on the share screen (BuzzDirectPost), as text or as a photo, shows in the buzz feed;
 * another user's comment on a buzz is read back with it, and shows under the post on its detail screen,
 * where "show more" adds the older comments.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzFeedTest extends ServerReplacementBase {

    /** Whether a row of the feed list shows the caption in the given text view (status or photo caption). */
    private static boolean feedShows(Activity buzz, int textId, String caption) {
        // Rows are built through the adapter rather than read from the list's children, so rows
        // that are not laid out still count. Items that are not News are skipped, and a null
        // adapter or a missing text view counts as not shown, which lets the caller's poll retry.
        ListView list = (ListView) buzz.findViewById(R.id.buzz_list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (items.getItem(i) instanceof News) {
                TextView text = (TextView) items.getView(i, null, list).findViewById(textId);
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
        MainScreensTestSupport.waitFor("the post in the feed", () -> feedShows(buzz, R.id.buzzItemStatusText, "Sunny in Springfield"));
    }

    @Test
    public void aPhotoPostedOnTheShareScreenShowsInTheFeedTheUserIsBackOn() throws Exception {
        Accounts.register(server, "bea@example.com", "Bea");
        MainScreensTestSupport.logIn("bea@example.com");
        // the picture as the picture screen hands it to the share screen
        ImageCache.setCurrentUploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // This extra makes the share button start the picture screen for a result instead of
        // posting text, as the started activity read below shows.
        Activity share = Robolectric.buildActivity(BuzzDirectPost.class, new Intent(RuntimeEnvironment.getApplication(),
                BuzzDirectPost.class).putExtra("fromBuzzWIthPic", true)).setup().get();
        ((EditText) share.findViewById(R.id.buzz_share_add_text_edittext)).setText("My new hat");

        share.findViewById(R.id.buzz_header_share_button).performClick();
        // The upload runs in a ProfilePicture activity built from the intent the share screen
        // started. Once that activity is finishing, its result code and intent are handed back to
        // the share screen by hand, since the two activities are not linked otherwise.
        ShadowActivity.IntentForResult upload = shadowOf(share).getNextStartedActivityForResult();
        Activity uploading = Robolectric.buildActivity(ProfilePicture.class, upload.intent).setup().get();
        MainScreensTestSupport.waitFor("the upload", uploading::isFinishing);
        shadowOf(share).receiveResult(upload.intent, shadowOf(uploading).getResultCode(), shadowOf(uploading).getResultIntent());

        assertTrue(share.isFinishing()); // back to the feed below
        final Activity buzz = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        MainScreensTestSupport.waitFor("the photo in the feed", () -> feedShows(buzz, R.id.buzzItemPhotoCaption, "My new hat"));
    }

    private static String callQuietly(String sid) {
        try {
            return Accounts.call(server, sid, "buzzes", null);
        } catch (Exception e) {
            // Any failure reads as no buzzes, so the poll in the first test keeps waiting instead
            // of failing on the first error.
            return "";
        }
    }

    @Test
    public void aCommentOnABuzzIsReadByAnotherUser() throws Exception {
        Accounts.register(server, "cid@example.com", "Cid");
        Accounts.register(server, "dee@example.com", "Dee");
        MainScreensTestSupport.logIn("cid@example.com");
        // The buzz is made as one user, commented on as a second and read back as the first, so
        // the comment has to pass between accounts through the server. Each logout comes before
        // the next logIn.
        String buzz = BuzzRestCalls.addBuzz("Rain again");
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MainScreensTestSupport.logIn("dee@example.com");
        org.junit.Assert.assertNotNull(BuzzRestCalls.addBuzzComment(buzz, "Bring a coat"));
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MainScreensTestSupport.logIn("cid@example.com");

        // The result's commentsArray entry holds the comment objects, and exactly one is expected.
        java.util.List<?> comments = (java.util.List<?>) BuzzRestCalls.getBuzzComments(buzz, null, 10, true)
                .getSerializable("commentsArray");

        org.junit.Assert.assertEquals(1, comments.size());
        org.junit.Assert.assertEquals("Bring a coat",
                ((com.belranix.android.connector.Comment) comments.get(0)).getComment());
        // the row's comment button in the feed opens the buzz detail, which shows the post above its comments
        Activity feed = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.buzz_list);
        // A one-element array lets the lambda keep the row it finds, because captured locals must
        // be effectively final.
        View[] row = new View[1];
        MainScreensTestSupport.waitFor("the row", () -> {
            // Unlike feedShows, this scans the list's laid-out children, because the click below
            // needs a row that is really in the list; if several children match, the last one
            // wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.buzzItemStatusText);
                row[0] = text != null && "Rain again".equals(text.getText().toString()) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.buzzItemFooterComment).performClick();
        // The detail screen is built from the intent the comment button started. The wait requires
        // the post's text view to be visible on screen, not only filled.
        Activity detail = Robolectric.buildActivity(BuzzDetailedView.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        MainScreensTestSupport.waitFor("the post on the detail screen", () -> {
            TextView post = (TextView) detail.findViewById(R.id.buzzItemStatusText);
            return post != null && "Rain again".equals(post.getText().toString()) && post.getGlobalVisibleRect(new Rect());
        });
    }

    /** The comment texts the detail screen shows under the post, top to bottom. */
    private static List<String> shownComments(Activity detail) {
        List<String> texts = new ArrayList<>();
        // A missing holder gives an empty list, which never equals the expected page, so the
        // caller's poll keeps waiting.
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.buzzDetailedViewCommentsHolder);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.buzzCommentText)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showMoreOnTheDetailScreenLoadsTheOlderComments() throws Exception {
        Accounts.register(server, "fay@example.com", "Fay");
        MainScreensTestSupport.logIn("fay@example.com");
        String buzz = BuzzRestCalls.addBuzz("Snow at last");
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 15; i++) { // more than the screen's page of 10
            all.add("Comment " + i);
            assertNotNull(BuzzRestCalls.addBuzzComment(buzz, "Comment " + i));
        }

        Activity detail = Robolectric.buildActivity(BuzzDetailedView.class, new Intent(RuntimeEnvironment.getApplication(),
                BuzzDetailedView.class).putExtra("news_id", buzz)).setup().get();
        // With 15 comments and a page of 10, the first load shows Comment 6 to Comment 15, which
        // is subList(5, 15), oldest at the top; show more must then be visible.
        MainScreensTestSupport.waitFor("the newest page", () -> shownComments(detail).equals(all.subList(5, 15)));
        View showMore = detail.findViewById(R.id.buzzItemShowMoreComments);
        assertEquals(View.VISIBLE, showMore.getVisibility());

        showMore.performClick();
        // Show more turning GONE marks the older comments as loaded. Afterwards all 15 show in
        // order, the five older ones above the page that was already shown.
        MainScreensTestSupport.waitFor("show more to go", () -> showMore.getVisibility() == View.GONE);

        assertEquals(all, shownComments(detail));
    }
}
