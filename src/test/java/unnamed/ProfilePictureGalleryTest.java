/*
 * Drives PictureGalleryForProfile with the intent extras a tap on a profile picture supplies,
 * after one user uploads pictures and a second user logs in and caches the first as the viewed
 * profile. The first test checks the title's position text and the adapter item at the selected
 * position, both before and after moving the ViewFlow. The second sets unlock durations in the
 * server config and reads both backstage texts. The third builds a PhotoGallery directly over an
 * ArrayAdapter and inspects its page views, with no server involved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belranix.android.activities.PictureGalleryForProfile;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.taptwo.android.widget.ViewFlow;

/**
 * Another user's profile gallery opens at the picture tapped, and moving to another picture shows that one and its position;
 * for a free backstage its points text gives the backstage unlock duration and its watch-to-unlock text that one's duration.
 * A PhotoGallery binds the current item and its neighbour on their pages, and binds them again when its adapter changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureGalleryTest extends ServerReplacementBase {
    @Test
    public void theGalleryShowsTheTappedPictureAndMovesToAnother() throws Exception {
        // Index 1 of register's result is parsed as Ann's user id, which getUser and the intent's
        // userId extra both need.
        long annId = Long.parseLong(Accounts.register(server, "ann.gallery@example.com", "Ann")[1]);
        MainScreensTestSupport.logIn("ann.gallery@example.com");
        MainScreensTestSupport.uploadProfilePictures(2);
        // Ann logs out before Bob registers and logs in, so the gallery is opened by another user
        // viewing Ann.
        LoginManager.logout(RuntimeEnvironment.getApplication());
        Accounts.register(server, "bob.gallery@example.com", "Bob");
        MainScreensTestSupport.logIn("bob.gallery@example.com");
        User ann = ProfileApi.getUser(annId);
        UserCache.getInstance().putUser(ann, false);

        // as ProfileGallery.onItemClick opens it for a tap on Ann's second picture
        ArrayList<Picture> pictures = new ArrayList<Picture>(ann.getProfilePictures());
        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), PictureGalleryForProfile.class);
        gallery.putExtra("IS_FROM_PROFILE", true);
        gallery.putExtra("userId", annId);
        gallery.putExtra("DOWNLOAD_PICTURES", true);
        // current is zero-based: 1 selects the second picture, which the title then reports as "2
        // of 2".
        gallery.putExtra("current", 1);
        gallery.putParcelableArrayListExtra("pictures", pictures);
        gallery.putExtra("enableDelete", false);
        PictureGalleryForProfile screen = Robolectric.buildActivity(PictureGalleryForProfile.class, gallery).setup().get();
        // Runs the posted main-thread work so the title and selection reflect the opened position
        // before they are read.
        ShadowLooper.idleMainLooper();
        ViewFlow flow = (ViewFlow) screen.findViewById(R.id.picture_gallery_galleryviewer);
        assertEquals(2, pictures.size());
        assertEquals("2 of 2", screen.getTitle().toString());
        assertEquals(pictures.get(1).getUrl(), ((Picture) flow.getAdapter().getItem(flow.getSelectedItemPosition())).getUrl());

        // Moving to position 0 must update both the title and the selected item once the looper
        // has run.
        flow.setSelection(0);
        ShadowLooper.idleMainLooper();

        assertEquals("1 of 2", screen.getTitle().toString());
        assertEquals(pictures.get(0).getUrl(), ((Picture) flow.getAdapter().getItem(flow.getSelectedItemPosition())).getUrl());
    }

    @Test
    public void aFreeBackstageShowsEachUnlockDurationOnItsOwnText() throws Exception {
        long annId = Long.parseLong(Accounts.register(server, "ann.backstage@example.com", "Ann")[1]);
        MainScreensTestSupport.logIn("ann.backstage@example.com");
        MainScreensTestSupport.uploadProfilePictures(1);
        // one backstage picture, sent as RestPictureUploadTask sends it; Ann never sets a price, so her backstage is free
        ImageCache.setCurrentUploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        RestPictureUploadTask.uploadPicture(PictureUploadAtom.create(UploadType.BACKSTAGE), null);
        LoginManager.logout(RuntimeEnvironment.getApplication());
        Accounts.register(server, "bob.backstage@example.com", "Bob");
        MainScreensTestSupport.logIn("bob.backstage@example.com");
        Map<String, String> durations = new HashMap<String, String>();
        // The two durations are merged after Bob logs in and before the screen opens; 12 and 6
        // differ so each text shows which key it was taken from.
        durations.put("backstage_unlock_duration", "12");
        durations.put("watch_to_unlock_backstage_duration", "6");
        ServerConfigManager.getInstance().mergeConfig(durations);
        User ann = ProfileApi.getUser(annId);
        UserCache.getInstance().putUser(ann, false);
        // One backstage picture with zero points is the free case whose texts are checked below.
        assertEquals(1, ann.getBackstageCount());
        assertEquals(0, ann.getBackstagePoints());

        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), PictureGalleryForProfile.class);
        gallery.putExtra("IS_FROM_PROFILE", true);
        gallery.putExtra("userId", annId);
        gallery.putExtra("DOWNLOAD_PICTURES", true);
        gallery.putExtra("current", 0);
        gallery.putParcelableArrayListExtra("pictures", new ArrayList<Picture>(ann.getProfilePictures()));
        gallery.putExtra("enableDelete", false);
        PictureGalleryForProfile screen = Robolectric.buildActivity(PictureGalleryForProfile.class, gallery).setup().get();
        ShadowLooper.idleMainLooper();
        ViewFlow flow = (ViewFlow) screen.findViewById(R.id.picture_gallery_galleryviewer);
        View backstage = ((ProfileGalleryAdapter) flow.getAdapter()).getBackstageHolder().getRootView();

        // The points text must carry backstage_unlock_duration (12) and the watch-to-unlock text
        // the other key (6); swapped keys would swap the numbers.
        assertEquals("Unlocked for 12 hours", ((TextView) backstage.findViewById(R.id.txt_backstage_info)).getText().toString());
        assertEquals("Unlocked for 6 hours", ((TextView) backstage.findViewById(R.id.txt_backstage_info_w2u)).getText().toString());
    }

    @Test
    public void aPhotoGalleryBindsTheCurrentItemAndItsNeighbourAndRebindsThemOnAChange() throws Exception {
        // A plain Activity is enough context for PhotoGallery, so no login or server is needed
        // here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoGallery gallery = new PhotoGallery(activity);
        ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c")));

        gallery.setAdapter(items);
        gallery.refreshPages();
        ViewGroup pages = (ViewGroup) gallery.getChildAt(0);
        // Of five page slots, slot 1 holds the current item a, slot 2 its neighbour b, and slot 3
        // stays empty, so c, two places away, is not bound.
        assertEquals(5, pages.getChildCount());
        assertEquals("a", textOnPage(pages, 1));
        assertEquals("b", textOnPage(pages, 2));
        assertEquals(0, ((ViewGroup) pages.getChildAt(3)).getChildCount());

        // ArrayAdapter.insert notifies its observers, so without another refreshPages call, slot 1
        // must now show z, the new item 0.
        items.insert("z", 0);
        assertEquals("z", textOnPage(pages, 1));
    }

    /**
     * Each page is expected to hold a container whose first child is the TextView built from
     * simple_list_item_1.
     */
    private static String textOnPage(ViewGroup pages, int page) {
        ViewGroup container = (ViewGroup) ((ViewGroup) pages.getChildAt(page)).getChildAt(0);
        return ((TextView) container.getChildAt(0)).getText().toString();
    }
}
