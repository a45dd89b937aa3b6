/*
 * Checks the MyProfile screen against the account on the server. The first test signs up, uploads
 * two pictures and refreshes the current user before building the screen. The second edits the
 * name on the server after the screen is open. It then sends the refresh broadcast and runs the
 * service it starts by hand. Finally it builds a new screen to read the name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belranix.android.activities.MyProfile;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.taptwo.android.widget.ViewFlow;

/**
 * The own profile: MyProfile shows the user's name, age and pictures; an edit made on the server
 * shows there after the app's forced refresh of the current user.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest extends ServerReplacementBase {

    private static String shown(MyProfile screen, int id) {
        // The name and age are read from the action bar's custom view, not from the activity's
        // content.
        return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsTheNameAgeAndPictures() throws Exception {
        signUp("ann@example.com", "Ann", 1, 2);
        MainScreensTestSupport.uploadProfilePictures(2);
        // Clears the update flag, then refreshes the current user, so the screen is built after
        // the uploaded pictures are known.
        UserService.clearUpdateFlag();
        UserService.updateCurrentUserProfile();

        MyProfile screen = Robolectric.buildActivity(MyProfile.class).setup().get();

        assertEquals("Ann", shown(screen, R.id.profile_title_name));
        // Age is the number of whole years from 1994-08-07 to today, so it changes only on the
        // birthday itself.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1994, 8, 7), LocalDate.now()).getYears()),
                shown(screen, R.id.profile_title_age));
        ViewFlow gallery = (ViewFlow) screen.findViewById(R.id.profile_gallery_viewer);
        // Polls because the pictures arrive asynchronously.
        MainScreensTestSupport.waitFor("two pictures", () -> gallery.getAdapter().getCount() == 2);
    }

    @Test
    public void aServerEditShowsAfterTheForcedRefresh() throws Exception {
        String sid = Accounts.register(server, "bea@example.com", "Bea")[0];
        MainScreensTestSupport.logIn("bea@example.com");
        MyProfile screen = Robolectric.buildActivity(MyProfile.class).setup().get();
        // The name is changed on the server after the screen was built, so the refresh is what
        // must bring it in.
        Accounts.call(server, sid, "me/update", "name=Beatrice");
        // Clears earlier service starts, so the next started service read below is the one the
        // broadcast causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        screen.sendBroadcast(new Intent("com.belranix.android.REFRESH_USER"));
        ShadowLooper.idleMainLooper();
        // Robolectric records the service start without running it, so the service is built from
        // that intent and its handler is called here, synchronously.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UserService.class, refresh).create().handleIntent();

        assertEquals("Beatrice", shown(Robolectric.buildActivity(MyProfile.class).setup().get(), R.id.profile_title_name));
    }
}
