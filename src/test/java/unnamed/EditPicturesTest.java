package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.belranix.android.activities.editprofile.EditProfilePictures;
import com.branovan.android.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the edit-pictures screen a picture deleted (after Yes) is gone from the server, and a picture
 * held and dragged onto the next one's place takes that place on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPicturesTest extends ServerReplacementBase {
    @Test
    public void aDeletedPictureIsGoneFromTheServer() throws Exception {
        long ann = Long.parseLong(Accounts.register(server, "ann@example.com", "Ann")[1]);
        ViewGroup pictures = twoPicturesShown("ann@example.com");
        long kept = ProfileApi.getPictures(ann).get(1).getPictureId();
        pictures.getChildAt(0).findViewById(R.id.edit_profile_picture_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainScreensTestSupport.waitFor("the delete", () -> ProfileApi.getPictures(ann).size() == 1);
        assertEquals(2, pictures.getChildCount());
        assertEquals(kept, ProfileApi.getPictures(ann).get(0).getPictureId());
    }

    @Test
    public void aPictureDraggedOntoTheNextPlaceTakesItOnTheServer() throws Exception {
        long bea = Long.parseLong(Accounts.register(server, "bea@example.com", "Bea")[1]);
        ViewGroup pictures = twoPicturesShown("bea@example.com");
        long first = ProfileApi.getPictures(bea).get(0).getPictureId();
        long second = ProfileApi.getPictures(bea).get(1).getPictureId();
        EditProfilePictures screen = (EditProfilePictures) pictures.getContext();
        float[] from = center(pictures.getChildAt(0));
        float[] to = center(pictures.getChildAt(1));
        long down = SystemClock.uptimeMillis();
        touch(screen, down, MotionEvent.ACTION_DOWN, from);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held until it lifts
        touch(screen, down, MotionEvent.ACTION_MOVE, to);
        touch(screen, down, MotionEvent.ACTION_MOVE, to);
        touch(screen, down, MotionEvent.ACTION_UP, to);

        MainScreensTestSupport.waitFor("the new order", () -> ProfileApi.getPictures(bea).get(0).getPictureId() == second
                && ProfileApi.getPictures(bea).get(1).getPictureId() == first);
    }

    /** The user uploads two pictures and opens the screen; its public pictures once shown. */
    private static ViewGroup twoPicturesShown(String email) throws Exception {
        MainScreensTestSupport.logIn(email);
        MainScreensTestSupport.uploadProfilePictures(2);
        EditProfilePictures screen = Robolectric.buildActivity(EditProfilePictures.class).setup().get();
        final ViewGroup pictures = (ViewGroup) screen.findViewById(R.id.public_pictures);
        // The last child is the screen's own trailing cell; the pictures come before it.
        MainScreensTestSupport.waitFor("the pictures", () -> pictures.getChildCount() == 3);
        return pictures;
    }

    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A touch event on the screen at that point, then the layout that follows it. */
    private static void touch(EditProfilePictures screen, long down, int action, float[] point) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
