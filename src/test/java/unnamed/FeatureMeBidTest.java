/*
 * Places a feature-me bid through the screen against the server replacement, then checks the
 * result the screen returns and the points the server reports afterwards. The session id is set
 * directly and the current user is loaded from the server, so the points read before the bid are
 * the server's own. Each wait polls in 50 ms steps and runs main-thread messages, so the
 * background loads and the bid's reply reach the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.belranix.android.activities.FeatureMe;
import com.branovan.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Feature-me on the server replacement: the bid placed on the screen is spent from the user's
 * points on the server, and the screen returns the bid.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureMeBidTest extends ServerReplacementBase {
    @Test
    public void aPlacedBidSpendsItsPointsOnTheServer() throws Exception {
        String[] me = Accounts.register(server, "bidder@example.com", "Bidder");
        SoapRequester.setSessionId(me[0]);
        CurrentUser.setUser(ProfileApi.getMyProfile());
        int before = CurrentUser.getUser().getPoints();
        FeatureMe featureMe = Robolectric.buildActivity(FeatureMe.class).setup().get();
        // the bid levels from the server fill the zone markers
        TextView minBid = (TextView) featureMe.findViewById(R.id.feature_me_last_pos_info_view)
                .findViewById(R.id.feature_me_location_place_info_points);
        // Up to 200 rounds of 50 ms, about 10 s. The bid is placed only once the minimum bid text
        // has been filled in.
        for (int i = 0; i < 200 && minBid.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        featureMe.findViewById(R.id.feature_me_place_bid).performClick();
        for (int i = 0; i < 200 && !featureMe.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(featureMe).getResultCode());
        // A missing extra reads as 0 and fails the next check.
        int bid = shadowOf(featureMe).getResultIntent().getIntExtra("bid_points", 0);
        assertTrue(bid > 0);
        // If the user had 100 points and bid 30, the server must now show 70.
        assertEquals(before - bid, new JSONObject(Accounts.call(server, me[0], "me", null)).getInt("points"));
    }
}
