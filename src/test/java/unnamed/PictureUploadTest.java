/*
 * Each test drives one step of the picture path through the app's own classes. Uploads and
 * downloads go to the server replacement. Gallery and camera input is built locally: a 40x30 PNG
 * file from pictureFile, a bitmap inside an intent, or PNG bytes served by the content resolver's
 * shadow. ImageCache's current upload image carries the picture between steps; the first test sets
 * it and the fourth reads it back. waitFor is used wherever the work ends after the click that
 * starts it. The last test stops the server to force a failure and starts a new one before it
 * ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.activities.SelectCropImage;
import com.belranix.android.activities.UploadPictureViaGallery;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import server.ServerReplacement;

/**
 * A profile picture uploaded through RestPictureUploadTask (ImageRestCalls) is listed on the
 * uploader's profile and downloaded by another user's client through ImageCache. A camera's small
 * picture (its result's "data") is kept whole as the picture to upload. A gallery picture uploaded
 * through UploadPictureViaGallery returns the picked type and the crop rect when the done dialog's
 * OK is tapped, and a picture that the media store has no row for is read from the uri's own path.
 * A failed upload on ProfilePicture that the user leaves with the back key returns no picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest extends ServerReplacementBase {

    @Test
    public void anUploadedProfilePictureIsDownloadedByAnotherUser() {
        // The returned id is kept so the second user can list this user's pictures after logging
        // in.
        long annId = signUp("ann.pic@example.com", "Ann", 1, 2);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid blue fill means any pixel can be checked after the round trip.
        picture.eraseColor(Color.rgb(0, 0, 255));
        ImageCache.setCurrentUploadImage(picture);

        // For a successful upload, the server message is the picture's URL, which is compared and
        // downloaded below.
        PictureUploadResult result = RestPictureUploadTask.uploadPicture(PictureUploadAtom.create(UploadType.PROFILE), null);

        assertEquals(PictureUploadResult.Code.RESULT_OK, result.getCode());
        String url = result.getServerMessage();
        // Logging out before the second sign-up makes the listing and the download below run as
        // the other user.
        LoginManager.logout(RuntimeEnvironment.getApplication());

        signUp("bob.pic@example.com", "Bob", 2, 1);
        List<Picture> annsPictures = ProfileApi.getPictures(annId);
        assertEquals(url, annsPictures.get(0).getUrl());
        Bitmap downloaded = ImageCache.downloadBitmap(url, "");
        assertNotNull(downloaded);
        assertEquals(40, downloaded.getWidth());
        assertEquals(30, downloaded.getHeight());
        // Samples the centre (20, 15) of the 40x30 picture. Each channel may differ by up to 8, so
        // a re-encoded picture with slightly shifted colours still passes.
        int pixel = downloaded.getPixel(20, 15);
        assertEquals(0, Color.red(pixel), 8);
        assertEquals(255, Color.blue(pixel), 8);
    }

    @Test
    public void aCamerasSmallPictureIsKeptForTheUpload() {
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);

        // The intent carries only the data extra and the second argument is null, so the result
        // can come only from the thumbnail.
        Bitmap taken = ImageCaptureFeature.decodeResultBitmap(new Intent().putExtra("data", thumbnail), null);

        // The bitmap is not recycled and is still 160 wide, which shows it comes back usable and
        // at its own size.
        assertFalse(taken.isRecycled());
        assertEquals(160, taken.getWidth());
    }

    @Test
    public void theDoneDialogsOkReturnsThePickedTypeAndTheCropRect() throws Exception {
        signUp("cal.pic@example.com", "Cal", 1, 2);
        File file = pictureFile("gallery.png");
        UploadPictureViaGallery screen = Robolectric.buildActivity(UploadPictureViaGallery.class,
                new Intent().putExtra("path", Uri.fromFile(file))).setup().get();

        screen.findViewById(R.id.upload_btn_profile).performClick();
        // cropAndConfirm returns the crop screen's result. Its rectResult is the rect that the
        // gallery screen must pass on unchanged.
        Rect cropped = MainScreensTestSupport.cropAndConfirm(screen).getParcelableExtra("rectResult");
        // Confirms the dialog shown after the crop. The done dialog appears only later, so its
        // title is polled for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String posted = screen.getString(R.string.my_profile_profile_picture_posted);
        MainScreensTestSupport.waitFor("the done dialog",
                () -> posted.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Tapping the done dialog's OK is what finishes the screen with its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreensTestSupport.waitFor("the screen to finish", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(UploadType.PROFILE, result.getSerializableExtra("UPLOAD_PICTURE_TYPE"));
        assertEquals(cropped, result.getParcelableExtra("rectResult"));
    }

    @Test
    public void aPictureThatTheMediaStoreHasNoRowForIsReadFromTheUrisOwnPath() throws Exception {
        File file = pictureFile("shared.png");
        Uri shared = Uri.parse("content://media" + file.getAbsolutePath());
        // The cursor reports column 0 for any name but has no first row, so the media store lookup
        // finds nothing.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return false;
            }
        });
        UploadPictureViaGallery screen = Robolectric.buildActivity(UploadPictureViaGallery.class,
                new Intent().putExtra("path", shared)).setup().get();

        screen.findViewById(R.id.upload_btn_profile).performClick();

        // A width of 40 matches the file from pictureFile, so the picture was decoded from the
        // path, and the crop screen is then started for a result.
        assertEquals(40, ImageCache.getCurrentUploadImage().getWidth());
        assertEquals(SelectCropImage.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFailedUploadLeftWithTheBackKeyReturnsNoPicture() throws Exception {
        signUp("dee.pic@example.com", "Dee", 1, 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Each open of the picked uri gets a new stream over the same PNG bytes, so every read
        // starts from the first byte.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        ProfilePicture screen = Robolectric.buildActivity(ProfilePicture.class, ProfilePicture.createLaunchIntent(RuntimeEnvironment.getApplication())
                .setData(picked).putExtra("UPLOAD_PICTURE_TYPE", UploadType.PROFILE)).setup().get();

        // the server is gone by the time of the upload, which the crop's result starts
        server.stop();
        // The finally block starts a new server and stores it in the field even if the wait fails,
        // so the field never refers to the stopped server after this block.
        try {
            MainScreensTestSupport.cropAndConfirm(screen);
            String failed = screen.getString(R.string.my_profile_profile_picture_posted_failed);
            MainScreensTestSupport.waitFor("the failure dialog",
                    () -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            server = ServerReplacement.start();
        }
        // Cancelling the dialog is what the back key does to it. Idling the main looper then runs
        // the cancel handling, which finishes the screen with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** A 40x30 PNG picture in the app's cache folder. */
    private static File pictureFile(String name) throws Exception {
        // The file goes in the cache folder, and a repeated name overwrites it. PNG is lossless,
        // so it ignores the quality of 100.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
