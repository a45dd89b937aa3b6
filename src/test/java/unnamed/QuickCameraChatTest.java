/*
 * Replaces Camera.takePicture through a Robolectric shadow so the quick camera gets a real JPEG.
 * The test then walks a chat from the camera button to the send button and checks on the server
 * that the other user received an image message whose picture decodes to the red photo. Native
 * graphics mode gives real pixel work for bitmap creation, compression and decoding, which the
 * final colour check needs. The test fires the preview surface's callbacks itself; the after-hook
 * clears the registered camera info and the messages cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activities.Chat;
import com.branovan.android.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * A photo taken in a chat with the quick camera (the media bar's camera button, then the camera's
 * send button) reaches the other user as a picture message holding the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QuickCameraChatTest.JpegCamera.class)
public class QuickCameraChatTest extends ServerReplacementBase {

    /** ShadowCamera hands the jpeg callback an empty array; this camera takes a red 480x640 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG is lossy, which is why the colour checks at the end allow a tolerance of 8 per
            // channel.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The shutter callback runs before the jpeg one, and the raw callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
        MessagesCache.getInstance().clearAll();
    }

    /**
     * Depth-first search for the first SurfaceView under view, returning null when there is none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoTakenWithTheQuickCameraReachesTheOtherUserAsAPictureMessage() throws Exception {
        final String[] ann = Accounts.register(server, "ann.cam@example.com", "Ann");
        final String[] bob = Accounts.register(server, "bob.cam@example.com", "Bob");
        long bobId = Long.parseLong(bob[1]);
        // Bob sends Ann a message first, so the conversation already has a message when Ann opens
        // it.
        Accounts.call(server, bob[0], "chats/" + ann[1] + "/send", "message=hello");
        // Registers camera 0 with default info, because Robolectric reports as many cameras as it
        // has info entries for.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainScreensTestSupport.logIn("ann.cam@example.com");
        // Bob's user is put in the cache before the chat screen opens with his id.
        UserCache.getInstance().putUser(ProfileApi.getUser(bobId), false);
        Chat chat = Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", bobId)).setup().get();
        ShadowLooper.idleMainLooper();

        chat.findViewById(R.id.chat_media_camera_btn).performClick();
        ShadowLooper.idleMainLooper();
        // the window system creates the preview's surface; Robolectric's surface holder only keeps callbacks
        SurfaceView preview = findSurface(chat.getWindow().getDecorView());
        // Calling surfaceCreated on each registered callback stands in for the window creating the
        // surface, so the preview can start before the photo is taken.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        chat.getWindow().getDecorView().findViewById(R.id.quick_camera_send_button).performClick();

        // A one-element array lets the anonymous Condition store the URL it finds.
        final String[] imageUrl = new String[1];
        MainScreensTestSupport.waitFor("the picture message", new MainScreensTestSupport.Condition() {
            @Override
            public boolean holds() {
                try {
                    JSONArray history = new JSONObject(Accounts.call(server, bob[0], "chats/" + ann[1], null))
                            .getJSONArray("elements");
                    for (int i = 0; i < history.length(); i++) {
                        // Each image message found overwrites the last, so the last one in Bob's
                        // history is the one downloaded.
                        if ("message.type.image".equals(history.getJSONObject(i).getString("type"))) {
                            imageUrl[0] = history.getJSONObject(i).getString("image_url");
                        }
                    }
                    return imageUrl[0] != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Bitmap received = ImageCache.downloadBitmap(imageUrl[0], "");
        assertEquals(480, received.getWidth());
        // The sample is taken at the horizontal middle (240 of 480) and half the height, where the
        // decoded pixel must still be close to pure red, with red near 255 and green near 0.
        int pixel = received.getPixel(240, received.getHeight() / 2);
        assertEquals(255, Color.red(pixel), 8);
        assertEquals(0, Color.green(pixel), 8);
    }
}
