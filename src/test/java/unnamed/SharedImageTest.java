/*
 * Feeds share intents to ShareImageHandler as the system would, follows the intent it forwards to
 * MainActivity, and checks where the main screen goes next. A shared text must not start
 * ProfilePicture. A shared image must start it with the shared Uri; the crop is then confirmed and
 * the server polled until the user has a picture. The picture is a solid blue PNG served from a
 * registered content Uri, so one pixel's colour can check the upload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.activities.ShareImageHandler;
import com.belranix.android.activities.main.MainActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picture shared from another app goes through meet people to the crop screen and becomes the
 * user's new profile picture on the server; a shared text stays on meet people.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedImageTest extends ServerReplacementBase {

    /** Shares the intent with the app as the system does and opens the screen it forwards to. */
    private static Activity share(Intent shared) {
        // Only created, not fully set up: the forwarded start is read from the application's
        // shadow right after onCreate.
        Robolectric.buildActivity(ShareImageHandler.class, shared).create();
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails here if the handler forwards anywhere other than MainActivity.
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
    }

    @Test
    public void aSharedPictureBecomesTheProfilePicture() throws Exception {
        // The returned id is used later to read this user's pictures from the server.
        long me = signUp("sam.share@example.com", "Sam", 1, 2);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40x30 solid blue picture, so any inner pixel of the upload should be blue.
        picture.eraseColor(Color.rgb(0, 0, 255));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Each open of the Uri gets a fresh stream over the same PNG bytes, so it can be read more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));

        Activity text = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"));
        // Drains every start the text share caused; none may be the crop screen.
        for (Intent next = shadowOf(text).getNextStartedActivity(); next != null; next = shadowOf(text).getNextStartedActivity()) {
            assertNotEquals(ProfilePicture.class.getName(), next.getComponent().getClassName());
        }
        Activity main = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePicture.class.getName(), crop.getComponent().getClassName());
        // The crop screen must receive the shared Uri as its data.
        assertEquals(image, crop.getData());
        ProfilePicture screen = Robolectric.buildActivity(ProfilePicture.class, crop).setup().get();
        MainScreensTestSupport.cropAndConfirm(screen);

        MainScreensTestSupport.waitFor("the new profile picture", () -> !ProfileApi.getPictures(me).isEmpty());
        Bitmap uploaded = ImageCache.downloadBitmap(ProfileApi.getPictures(me).get(0).getUrl(), "");
        // (20, 15) is the centre of the 40x30 picture. The blue channel may be off by up to 8.
        assertEquals(255, Color.blue(uploaded.getPixel(20, 15)), 8);
    }
}
