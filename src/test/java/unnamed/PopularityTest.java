/*
 * Registers two users and has the second view the first one's profile. It then logs in as the
 * first, opens the popularity screen, and waits until the views text is filled. Finally it
 * compares both texts with strings formatted with 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.belranix.android.activities.Popularity;
import com.branovan.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A profile view of today shows in today's column of the popularity screen, which it opens on, and
 * puts the viewed user first among the users of her sex.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularityTest extends ServerReplacementBase {

    @Test
    public void todaysProfileViewShowsOnThePopularityScreen() throws Exception {
        String[] eve = Accounts.register(server, "eve@example.com", "Eve");
        Accounts.register(server, "fin@example.com", "Fin");
        MainScreensTestSupport.viewProfile("fin@example.com", Long.parseLong(eve[1]));
        MainScreensTestSupport.logIn("eve@example.com");

        Popularity screen = Robolectric.buildActivity(Popularity.class).setup().get();
        TextView views = (TextView) screen.findViewById(R.id.popularity_profile_views);
        MainScreensTestSupport.waitFor("today's column", () -> {
            // Each poll runs up to a second of the main looper's queued work, so results the
            // screen posts reach its views before the text is checked.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return views.getText().length() > 0;
        });
        assertEquals(screen.getString(R.string.x_profile_views, 1), views.getText().toString());
        assertEquals(screen.getString(R.string.you_are_now_number, 1),
                ((TextView) screen.findViewById(R.id.popularity_text_2)).getText().toString());
    }
}
