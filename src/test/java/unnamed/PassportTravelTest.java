package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.passport.PassportDestination;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Passport on the server replacement: Ann in Springfield does not find Carl in London; after she
 * picks London on the passport screen, the app's search (as the meet screen makes it) finds him.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTravelTest extends ServerReplacementBase {
    @Test
    public void aDestinationPickedOnThePassportScreenIsWhereTheSearchLooks() throws Exception {
        String[] carl = Accounts.register(server, "carl@example.com", "Carl");
        Accounts.call(server, carl[0], "me/location", "latitude=51.51&longitude=-0.13&city_name=London");
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        final long carlId = Long.parseLong(carl[1]);
        assertFalse(found(carlId));

        final PassportActivity screen = Robolectric.buildActivity(PassportActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.passport_popular_destinations_list);
        final int[] london = {-1};
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ListAdapter rows = list.getAdapter();
                for (int i = 0; i < rows.getCount(); i++) {
                    Object row = rows.getItem(i);
                    if (row instanceof PassportDestination && "London".equals(((PassportDestination) row).getName())) {
                        london[0] = i;
                    }
                }
                return london[0] >= 0;
            }
        });
        list.getAdapter().getView(london[0], null, list).performClick();
        final Intent[] main = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.hasExtra("passport_destination_name")) {
                    main[0] = next;
                }
                return main[0] != null;
            }
        });

        assertEquals("London", main[0].getStringExtra("passport_destination_name"));
        assertTrue(found(carlId));
    }

    private static boolean found(long userId) {
        for (User user : SearchApi.searchUsers(new SearchPrefs(), 0, 48)) {
            if (user.getId() == userId) {
                return true;
            }
        }
        return false;
    }
}
