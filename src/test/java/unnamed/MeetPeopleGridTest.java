/*
 * Checks the meet-people grid for a logged-in viewer against other registered users. gridOf
 * registers and logs in the viewer, builds MainActivity and polls until every expected user id is
 * in MeetPeopleActivityFeature.userIds. cellOf then renders the list's rows through its adapter to
 * find the cell that shows a name. Because userIds and the login are static, logOut clears both
 * after each test. The tests then check a picture upload, the activities started on opening
 * profiles, and the touch events the gallery receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.SwipeTutorial;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.login.LoginManager;
import com.belranix.android.widgets.ExploreButton;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meet-people grid of the main screen: another user's uploaded picture is loaded from the
 * server into their cell; the profile opened from a cell shows the swipe tutorial the first time
 * only, and a sideways drag on it cancels the touch of the picture gallery under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetPeopleGridTest extends ServerReplacementBase {

    @After
    public void logOut() {
        // userIds is static, so without clearing it the next test's wait could be satisfied by ids
        // left over from this one.
        MeetPeopleActivityFeature.clearUserIds();
        LoginManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Registers the users, then opens the main screen for the viewer and waits for the users in the grid. */
    private static MainActivity gridOf(String viewer, long... users) throws Exception {
        // The viewer's name serves as both the e-mail's local part and the display name.
        Accounts.register(server, viewer + "@example.com", viewer);
        MainScreensTestSupport.logIn(viewer + "@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no users given, the loop is skipped and the wait succeeds at once.
        MainScreensTestSupport.waitFor("the users", () -> {
            for (long user : users) {
                if (!MeetPeopleActivityFeature.userIds.contains(user)) {
                    return false;
                }
            }
            return true;
        });
        return main;
    }

    /** The grid's cell that shows the name, as drawn. */
    private static View cellOf(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
        // Starts after the header rows and builds each row with no view to recycle; each row is a
        // group of cells, and each cell's name view is compared exactly.
        for (int row = list.getHeaderViewsCount(); row < list.getAdapter().getCount(); row++) {
            ViewGroup cells = (ViewGroup) list.getAdapter().getView(row, null, list);
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (name.equals(((TextView) cells.getChildAt(i).findViewById(R.id.explore_button_name)).getText().toString())) {
                    return cells.getChildAt(i);
                }
            }
        }
        throw new AssertionError(name + " is not in the grid");
    }

    @Test
    public void anotherUsersPictureIsLoadedIntoTheirCell() throws Exception {
        // Element 1 of what register returns is parsed as the user id; elsewhere element 0 is
        // passed to Accounts.call as the session.
        long pia = Long.parseLong(Accounts.register(server, "pia@example.com", "Pia")[1]);
        MainScreensTestSupport.logIn("pia@example.com");
        // A 40x40 bitmap filled with blue, so a single centre pixel is enough to recognise it once
        // shown.
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ImageCache.setCurrentUploadImage(blue);
        // Uploads the current upload image as the logged-in user's profile picture, so it must
        // come after setCurrentUploadImage and before the logout.
        RestPictureUploadTask.uploadPicture(PictureUploadAtom.create(UploadType.PROFILE), null);
        // Logs Pia out so that gridOf can log in the viewer, Quinn.
        LoginManager.logout(RuntimeEnvironment.getApplication());

        MainActivity main = gridOf("quinn", pia);
        ExploreButton cell = (ExploreButton) cellOf(main, "Pia").findViewById(R.id.explore_button_image);
        // Polls because the image arrives asynchronously; a blue channel above 200 at the centre
        // accepts a value somewhat below the original 255.
        MainScreensTestSupport.waitFor("Pia's picture", () -> cell.getImage() != null
                && Color.blue(cell.getImage().getPixel(cell.getImage().getWidth() / 2, cell.getImage().getHeight() / 2)) > 200);
    }

    @Test
    public void theSwipeTutorialShowsOnTheFirstProfileOpenedFromTheGridOnly() throws Exception {
        // Two users, so the second profile opening can show that the tutorial does not repeat.
        long[] users = {Long.parseLong(Accounts.register(server, "ray@example.com", "Ray")[1]),
                Long.parseLong(Accounts.register(server, "sam@example.com", "Sam")[1])};
        MainActivity main = gridOf("tom", users);

        List<String> tutorials = new ArrayList<String>();
        for (long user : users) {
            AppUtils.openMeetPeopleProfile(main, user);
            // Building the profile from main's recorded intent runs its setup; the tutorial start
            // it may make is then read back through main's shadow.
            Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            Intent next = shadowOf(main).getNextStartedActivity();
            // A null entry means no activity was started after that profile opened.
            tutorials.add(next == null ? null : next.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(SwipeTutorial.class.getName(), null), tutorials);
    }

    @Test
    public void aSidewaysDragOnTheProfileCancelsTheTouchOfThePicturesUnderTheFinger() throws Exception {
        long uma = Long.parseLong(Accounts.register(server, "uma@example.com", "Uma")[1]);
        MainActivity main = gridOf("val", uma);
        AppUtils.openMeetPeopleProfile(main, uma);
        ProfileActivity profile =
                Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View gallery = profile.findViewById(R.id.profile_gallery_viewer);
        // Waits for layout, so the touch at y=50 below falls inside a gallery more than 100 pixels
        // tall.
        MainScreensTestSupport.waitFor("the gallery", () -> gallery.getHeight() > 100);

        List<Integer> got = new ArrayList<Integer>();
        // The listener records each action and returns false, so recording does not consume the
        // events.
        gallery.setOnTouchListener((v, event) -> {
            got.add(event.getActionMasked());
            return false;
        });
        View capture = profile.findViewById(R.id.profile_touch_capture_view);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState: a down at
        // (100,50) and, 20 ms later, a move to (150,50), which is a purely horizontal drag of 50
        // pixels.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
        // The gallery gets the down, then a cancel instead of the move, which shows the capture
        // view took over the drag.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), got);
    }
}
