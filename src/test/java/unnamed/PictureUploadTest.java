package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.login.LoginManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A profile picture uploaded through RestPictureUploadTask (ImageRestCalls) is listed on the
 * uploader's profile and downloaded by another user's client through ImageCache. A camera's small
 * picture (its result's "data") is kept whole as the picture to upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest extends ServerReplacementBase {

    @Test
    public void anUploadedProfilePictureIsDownloadedByAnotherUser() {
        long annId = signUp("ann.pic@example.com", "Ann", 1, 2);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0, 0, 255));
        ImageCache.setCurrentUploadImage(picture);

        PictureUploadResult result = RestPictureUploadTask.uploadPicture(PictureUploadAtom.create(UploadType.PROFILE), null);

        assertEquals(PictureUploadResult.Code.RESULT_OK, result.getCode());
        String url = result.getServerMessage();
        LoginManager.logout(RuntimeEnvironment.getApplication());

        signUp("bob.pic@example.com", "Bob", 2, 1);
        List<Picture> annsPictures = ProfileApi.getPictures(annId);
        assertEquals(url, annsPictures.get(0).getUrl());
        Bitmap downloaded = ImageCache.downloadBitmap(url, "");
        assertNotNull(downloaded);
        assertEquals(40, downloaded.getWidth());
        assertEquals(30, downloaded.getHeight());
        int pixel = downloaded.getPixel(20, 15);
        assertEquals(0, Color.red(pixel), 8);
        assertEquals(255, Color.blue(pixel), 8);
    }

    @Test
    public void aCamerasSmallPictureIsKeptForTheUpload() {
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);

        Bitmap taken = ImageCaptureFeature.decodeResultBitmap(new Intent().putExtra("data", thumbnail), null);

        assertFalse(taken.isRecycled());
        assertEquals(160, taken.getWidth());
    }
}
