package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belranix.android.activities.SelectCropImage;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper for the main screens: logs in through the app's LoginManager, loads the current user
 * the way UserService's profile operation does, and lets background tasks finish.
 */
final class MainScreensTestSupport {

    private MainScreensTestSupport() {
    }

    /** Logs in with the password Accounts.register gives every account. */
    static void logIn(String email) {
        LoginOutcome outcome = LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile(email, "secret", null));
        assertEquals(LoginManager.Results.SUCCESSFUL, outcome.getResults());
        UserService.clearUpdateFlag();
        UserService.updateCurrentUserProfile();
    }

    /** The viewer reads the user's profile as the profile screen reads another user's, then logs out. */
    static void viewProfile(String viewerEmail, long userId) {
        logIn(viewerEmail);
        ProfileApi.fetchUser(userId, true);
        LoginManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Uploads that many plain profile pictures for the signed-in user, as RestPictureUploadTask does. */
    static void uploadProfilePictures(int count) {
        for (int i = 0; i < count; i++) {
            ImageCache.setCurrentUploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            RestPictureUploadTask.uploadPicture(PictureUploadAtom.create(UploadType.PROFILE), null);
        }
    }

    /**
     * Opens the crop screen that the screen started for a result, confirms the crop shown and hands
     * the crop's result back to the screen; returns that result.
     */
    static Intent cropAndConfirm(Activity screen) throws Exception {
        ShadowActivity.IntentForResult cropping = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectCropImage.class.getName(), cropping.intent.getComponent().getClassName());
        SelectCropImage cropScreen = Robolectric.buildActivity(SelectCropImage.class, cropping.intent).setup().get();
        waitFor("the picture to crop", () -> cropScreen.findViewById(R.id.crop_image_ok).isEnabled());
        cropScreen.findViewById(R.id.crop_image_ok).performClick();
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        shadowOf(screen).receiveResult(cropping.intent, Activity.RESULT_OK, cropped);
        return cropped;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs main-thread messages, the clock going on with the time waited, while background tasks
     * work, until the condition holds (30 s at most).
     */
    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        waitFor("the condition", done::getAsBoolean);
    }

    /** How many of the app's background tasks run now; earlier tests may leave some waiting. */
    static int tasksRunning() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
    }

    /**
     * Waits until no more of the app's background tasks run than before (seen twice, 50 ms apart);
     * then hands on their results if asked, or else leaves them waiting on the main thread.
     */
    static void waitForTasks(int runningBefore, boolean handOn) throws Exception {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final Condition idle = () -> tasks.getActiveCount() <= runningBefore && tasks.getQueue().isEmpty();
        for (int seen = 0, i = 0; seen < 2; i++, seen = idle.holds() ? seen + 1 : 0) {
            assertTrue("timed out waiting for the app's background tasks", i < 600);
            Thread.sleep(50);
        }
        if (handOn) {
            ShadowLooper.idleMainLooper();
        }
    }
}
