/*
 * Registers two accounts on the server replacement and has one message the other, then logs in as
 * the recipient and opens the chats list twice. The first screen is polled until a ToolTipView
 * appears in the tooltip layout, and exactly one is required. The second screen is polled until
 * the requests header is visible, its queued main-thread work is run, and no tooltip may be
 * present. After each test, the session and both singleton caches are reset so that later tests do
 * not inherit this user's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activities.Chats;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;
import com.nhaarman.supertooltips.ToolTipView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** With a pending chat request, the chats list shows the requests tooltip once: not again on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestsTooltipTest extends ServerReplacementBase {

    /**
     * The caches are singletons shared across tests in the same run, so without this a later test
     * would start with this user's messages and requests already loaded.
     */
    @After
    public void logOut() {
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MessagesCache.getInstance().clearAll();
        ChatRequestsCache.getInstance().clear();
    }

    /**
     * Counts only the layout's direct children that are ToolTipView, so an empty layout gives
     * zero.
     */
    private static int tooltipsShown(Chats chats) {
        ViewGroup layout = (ViewGroup) chats.findViewById(R.id.activity_main_tooltipRelativeLayout);
        int count = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ToolTipView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theRequestsTooltipShowsOnceOverTheChatsList() throws Exception {
        // The first element is passed to Accounts.call as the sender's first argument, and the
        // second is the id placed in the chat path.
        String[] cid = Accounts.register(server, "cid.tip@example.com", "Cid");
        String dee = Accounts.register(server, "dee.tip@example.com", "Dee")[1];
        Accounts.call(server, cid[0], "chats/" + dee + "/send", "message=hi Dee");
        MainScreensTestSupport.logIn("dee.tip@example.com");

        final Chats chats = Robolectric.buildActivity(Chats.class).setup().get();
        MainScreensTestSupport.waitFor("the requests tooltip", new MainScreensTestSupport.Condition() {
            @Override
            public boolean holds() {
                return tooltipsShown(chats) > 0;
            }
        });
        // The wait only proves there is at least one tooltip, so this check also fails if the
        // tooltip was added twice.
        assertEquals(1, tooltipsShown(chats));

        final Chats again = Robolectric.buildActivity(Chats.class).setup().get();
        // The wait targets the header rather than the tooltip because the tooltip must not appear;
        // a visible header shows that the requests have loaded.
        MainScreensTestSupport.waitFor("the requests header", new MainScreensTestSupport.Condition() {
            @Override
            public boolean holds() {
                return again.findViewById(R.id.requests_header_holder).getVisibility() == View.VISIBLE;
            }
        });
        // Runs tasks already posted to the main thread, so a tooltip scheduled after the header
        // shows is still counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, tooltipsShown(again));
    }
}
