package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.ViewGroup;
import com.belranix.android.activities.editprofile.EditProfilePictures;
import com.branovan.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A picture deleted on the edit-pictures screen (after Yes) is gone from the server. */
@RunWith(RobolectricTestRunner.class)
public class EditPicturesTest extends ServerReplacementBase {
    @Test
    public void aDeletedPictureIsGoneFromTheServer() throws Exception {
        long ann = Long.parseLong(Accounts.register(server, "ann@example.com", "Ann")[1]);
        MainScreensTestSupport.logIn("ann@example.com");
        MainScreensTestSupport.uploadProfilePictures(2);
        long kept = ProfileApi.getPictures(ann).get(1).getPictureId();

        EditProfilePictures screen = Robolectric.buildActivity(EditProfilePictures.class).setup().get();
        final ViewGroup pictures = (ViewGroup) screen.findViewById(R.id.public_pictures);
        // The last child is the screen's own trailing cell; the pictures come before it.
        MainScreensTestSupport.waitFor("the pictures", () -> pictures.getChildCount() == 3);
        pictures.getChildAt(0).findViewById(R.id.edit_profile_picture_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainScreensTestSupport.waitFor("the delete", () -> ProfileApi.getPictures(ann).size() == 1);
        assertEquals(2, pictures.getChildCount());
        assertEquals(kept, ProfileApi.getPictures(ann).get(0).getPictureId());
    }
}
