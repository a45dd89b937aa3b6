/*
 * Registers a user, gives her a username on the server, logs her in, and makes the package manager
 * resolve a plain-text send to the Twitter package, so the screen finds that app. It then ticks
 * the Twitter box and presses Share. It polls the started activities until a send intent appears,
 * checking its package and that its text holds the username.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;

import com.belranix.android.activities.ShareBelranixID;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing the Belranix ID: with Twitter picked and its app on the device, Share hands the app a
 * post that carries the user's ID.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBelranixIdTest extends ServerReplacementBase {
    @Test
    public void shareHandsTwitterAPostWithTheId() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        // "annie" is the text the post is checked for at the end.
        Accounts.call(server, ann[0], "me/update", "username=annie");
        MainScreensTestSupport.logIn("ann@example.com");
        // The resolve entry matches only this intent shape: ACTION_SEND, the Twitter package and
        // text/plain.
        Intent twitterPost = new Intent(Intent.ACTION_SEND).setPackage(TwitterUtils.TWITTER_PACKAGE).setType("text/plain");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = TwitterUtils.TWITTER_PACKAGE;
        twitter.activityInfo.name = "ComposerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(twitterPost, twitter);

        final ShareBelranixID screen = Robolectric.buildActivity(ShareBelranixID.class).setup().get();
        ((CompoundButton) screen.findViewById(R.id.share_twitter_checkbox)).setChecked(true);
        screen.findViewById(R.id.share_button).performClick();
        // A one-element array so the anonymous class can store the intent it finds.
        final Intent[] sent = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Reading a started intent consumes it, so starts that are not sends are dropped.
                // Once a send is found, the poll ends.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && Intent.ACTION_SEND.equals(next.getAction())) {
                    sent[0] = next;
                }
                return sent[0] != null;
            }
        });

        assertEquals(TwitterUtils.TWITTER_PACKAGE, sent[0].getPackage());
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).contains("annie"));
    }
}
