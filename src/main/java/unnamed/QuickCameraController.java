/*
 * Shows a live camera preview laid over the activity's decor view. The preview slides between a
 * strip at the bottom and full screen, and captured bitmaps go to a PhotoCaptureCallback. attachTo
 * reads the orientation, inflates the layout and builds the camera host; most views, animators and
 * button handlers are finished in a posted runnable, so show needs that runnable to have run. show
 * adds the root to the decor view, resumes the camera, places the preview instantly and starts a
 * RotationSensor, and detach undoes this. Sensor changes expand or collapse the preview in
 * portrait and rotate the icons. Picture rotation uses the rotation relative to the one recorded
 * at show.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.belranix.android.chatmedia.ChatMediaBar;
import com.branovan.android.R;

import java.util.List;

public class QuickCameraController implements RotationSensor.OrientationListener {

    Activity activity;
    PhotoCaptureCallback callback;
    private View sendButton;
    private View fullscreenButton;
    private View maximizeButton;
    private View minimizeButton;
    private View flipButton;
    private FrameLayout buttonsHolder;
    private FrameLayout cameraContainer;
    private FrameLayout slideContainer;
    private FrameLayout rootLayout;
    private ObjectAnimator slideAnimator, slideContentAnimator, buttonsFadeAnimator;
    private ObjectAnimator flashAnimator, maximizeAnimator, minimizeAnimator;
    private ObjectAnimator[] rotationAnimators;
    private ViewGroup decorView;
    private CameraView cameraView;
    private View flashView;
    private View fakeHolder;
    private SimpleCameraHost cameraHost;
    /**
     * Measured in inflateLayout's posted runnable and zero until it has run; collapse and
     * trimToPreview rely on them.
     */
    int screenHeight, submenuHeight, decorTop;
    private ObjectAnimator backgroundAnimator;
    private View buttonsBackground;
    private Handler handler;
    /**
     * Read once in attachTo; later configuration changes do not update it.
     */
    private boolean landscape = false;
    boolean expanded = false;
    /**
     * True between show and detach; toggleCamera restarts the preview only while it is set.
     */
    boolean attached = false;
    private RotationSensor orientationSensor;
    /**
     * Baseline display orientation from computeOrientation, taken at show or updateRotation;
     * getRelativeRotation subtracts it.
     */
    int initialRotation;
    /**
     * Latest rotation reported by the sensor; it stays 0 until the first report.
     */
    private int displayRotation;
    /**
     * Kept at 0 during show's initial placement so the preview jumps into place, then 300 ms for
     * later transitions.
     */
    private long animDuration = 0;
    private boolean useFrontCamera = false;
    /**
     * Last icon angle animated to, so repeated sensor reports with the same angle start no new
     * animation.
     */
    int lastRotation = 0;
    ChatMediaBar chatMediaBar;

    /**
     * Call this once before show; landscape is read only here, and the views are finished on a
     * later frame.
     */
    public void attachTo(final ChatMediaBar chatMediaBar) {
        // The cast requires the bar's context to be an Activity.
        activity = (Activity) chatMediaBar.getContext();
        this.chatMediaBar = chatMediaBar;
        fakeHolder = chatMediaBar.findViewById(R.id.quick_camera_fake_holder);

        cameraView = new CameraView(activity);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.autoFocus();
            }
        });

        decorView = (ViewGroup) activity.getWindow().getDecorView();

        handler = new Handler();

        landscape = chatMediaBar.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // inflateLayout must come after cameraView exists, because its posted runnable adds
        // cameraView to the container.
        inflateLayout();
        setUpCamera();
    }

    /**
     * Runs inside inflateLayout's posted runnable, so the buttons have no handlers until that
     * runnable has run.
     */
    private void bindButtons() {
        fullscreenButton = buttonsHolder.findViewById(R.id.quick_camera_fullscreen_button);
        sendButton = buttonsHolder.findViewById(R.id.quick_camera_send_button);
        flipButton = buttonsHolder.findViewById(R.id.quick_camera_flip_button);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured image arrives later in the host's saveImage, not here.
                try {
                    cameraView.takePicture(true, false);
                } catch (IllegalStateException e1) {
                    Toast.makeText(activity, e1.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (RuntimeException e2) {
                    callback.onPickImageRequested();
                }

                // Disables the button for 1000 ms after any attempt, whether it succeeded or not,
                // to block repeated taps.
                sendButton.setEnabled(false);
                sendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(true);
                    }
                }, 1000);
            }
        });

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });

        // show always expands in landscape, so the toggle is hidden there.
        if (landscape) {
            fullscreenButton.setVisibility(View.GONE);
        }

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });
    }

    /**
     * The flag always flips. The pause, setCameraId and resume cycle happens only while attached;
     * when detached, the new flag takes effect at the next show's onResume.
     */
    private void toggleCamera() {
        useFrontCamera = !useFrontCamera;
        if (attached) {
            cameraView.onPause();
            cameraHost.setCameraId(-1);
            cameraView.onResume();
        }
    }

    private void setUpCamera() {
        cameraHost = new SimpleCameraHost(activity) {
            @Override
            public CameraHost.RecordingHint getRecordingHint() {
                return CameraHost.RecordingHint.STILL_ONLY;
            }

            @Override
            public void onCameraFail(CameraHost.FailureReason reason) {
                // The default failure handling runs first, then the reason is shown as a toast.
                super.onCameraFail(reason);

                Toast.makeText(activity, "Exception: " + reason.getReason().name() + " " + reason.toString(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public Camera.ShutterCallback getShutterCallback() {
                return new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        // Plays the white overlay from opaque to clear over 200 ms as the shutter
                        // fires.
                        flashAnimator.start();
                    }
                };
            }

            @Override
            public void saveImage(PictureTransaction xact, final Bitmap picture) {
                // Posted to the handler created in attachTo, so trimming, the callback and the
                // animations run on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Trimming must run before collapse: collapse clears expanded, and a
                        // full-screen shot would then be cropped.
                        final Bitmap bitmap = trimToPreview(picture);
                        callback.onPhotoTaken(bitmap);
                        if (expanded && !landscape) {
                            collapse();
                        } else if (landscape) {
                            chatMediaBar.closeActiveMedia(true);
                        }
                    }
                });
            }

            @Override
            public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
                Log.v("quickcamera", "adjustPictureParams...");
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(getCameraId(), info);

                // For the front camera the relative rotation is negated before it is combined with
                // the display rotation and the camera info.
                int multiplier = isFrontFacing() ? -1 : 1;

                rotation = CameraUtils.getAppropriateOrientation(info, rotation, multiplier * getRelativeRotation());

                parameters.setRotation(rotation);

                Log.v("quickcamera", "rotation before taking picture: " + rotation);

                // A custom size is chosen only when the device profile gives a positive limit;
                // otherwise the camera's default picture size stays.
                if (cameraHost.getDeviceProfile().getCustomCameraMaxSize() > 0) {
                    Camera.Size size = pickPictureSize(parameters);
                    if (size != null) {
                        parameters.setPictureSize(size.width, size.height);
                    }
                }

                return parameters;
            }

            // Keeps the supported sizes that fit the profile limit in both dimensions and ranks
            // them with isBetterSize. A limit of 0 or Integer.MAX_VALUE selects nothing and
            // returns null, and the caller then leaves the size alone.
            private Camera.Size pickPictureSize(Camera.Parameters params) {
                List<Camera.Size> prefSize = params.getSupportedPictureSizes();
                Camera.Size sizeToUse = null;
                int customCameraMaxSize = cameraHost.getDeviceProfile().getCustomCameraMaxSize();
                for (Camera.Size size : prefSize) {
                    if (customCameraMaxSize != Integer.MAX_VALUE && customCameraMaxSize != 0
                            && size.height <= customCameraMaxSize && size.width <= customCameraMaxSize) {
                        if (isBetterSize(sizeToUse, size)) {
                            // ... pick maximum size within maxPictureSize
                            sizeToUse = size;
                        }
                    }
                }

                if (sizeToUse != null) {
                    Log.i("quickcamera", "Chosen resolution: " + sizeToUse.width + " " + sizeToUse.height);
                    params.setPictureSize(sizeToUse.width, sizeToUse.height);
                }

                return sizeToUse;
            }

            // ... compares the two sizes to find the maximum size under the limit
            private boolean isBetterSize(Camera.Size old, Camera.Size newSize) {
                // && binds tighter than ||, so this reads (within limit and no previous pick) or
                // (within limit and both taller and wider). Example: with 1600x1200 held,
                // 2048x1536 wins, 2592x1944 fails the limit, and 2048x1152 is not taller, so it
                // loses.
                return isWithinLimit(newSize) && old == null || isWithinLimit(newSize)
                        && newSize.height > old.height && newSize.width > old.width;
            }

            private boolean isWithinLimit(Camera.Size size) {
                // The comparison is strict, so a side of exactly 2200 is excluded.
                return size.height < 2200 && size.width < 2200;
            }

            @Override
            public boolean useFrontFacingCamera() {
                return useFrontCamera;
            }

            @Override
            public int getMaxNeededSize() {
                return 2200;
            }
        };

        cameraView.setHost(cameraHost);
    }

    private void inflateLayout() {
        // Inflated without a parent; show later adds it to the decor view.
        rootLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.quick_camera, null);
        buttonsHolder = (FrameLayout) rootLayout.findViewById(R.id.quick_camera_buttons_holder);
        maximizeButton = buttonsHolder.findViewById(R.id.quick_camera_maximize_button);
        minimizeButton = buttonsHolder.findViewById(R.id.quick_camera_minimize_button);

        buttonsBackground = rootLayout.findViewById(R.id.quick_camera_buttons_background);
        // Visible but fully transparent; backgroundAnimator fades it with each expand or collapse.
        buttonsBackground.setVisibility(View.VISIBLE);
        buttonsBackground.setAlpha(0);

        flashView = new View(activity);
        flashView.setBackgroundColor(Color.WHITE);
        flashView.setAlpha(0);

        // The buttons wait 300 ms, then fade in over 700 ms each time show runs.
        buttonsFadeAnimator = ObjectAnimator.ofFloat(buttonsHolder, "alpha", 0, 1);
        buttonsFadeAnimator.setDuration(700);
        buttonsFadeAnimator.setStartDelay(300);

        maximizeAnimator = ObjectAnimator.ofFloat(maximizeButton, "alpha", 0, 1);
        maximizeAnimator.setDuration(300);

        minimizeAnimator = ObjectAnimator.ofFloat(minimizeButton, "alpha", 0, 1);
        minimizeAnimator.setDuration(300);

        // Runs later on the bar's message queue, so screenHeight is read from the decor view after
        // attachTo instead of during it.
        chatMediaBar.post(new Runnable() {
            @Override
            public void run() {

                // wrap camera view with this to display background when sliding
                cameraContainer = new FrameLayout(activity);
                RelativeLayout.LayoutParams innerLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                cameraContainer.addView(cameraView, innerLp);
                cameraContainer.addView(flashView, innerLp);
                cameraContainer.setBackgroundResource(R.color.black);

                // Two nested containers let the outer one slide the whole preview while the inner
                // one moves at half the distance for parallax.
                slideContainer = new FrameLayout(activity);
                slideContainer.addView(cameraContainer, innerLp);

                rootLayout.addView(slideContainer, innerLp);

                // Among rootLayout's children, the one brought forward last draws on top: the
                // background over the buttons, and the buttons over the slide container. flashView
                // tops the preview inside its own container.
                buttonsHolder.bringToFront();
                buttonsBackground.bringToFront();
                flashView.bringToFront();

                decorTop = decorView.getTop();
                submenuHeight = activity.getResources().getDimensionPixelOffset(
                        R.dimen.chat_media_submenu_height_default);
                screenHeight = decorView.getHeight();
                // These start and end values are placeholders; animateSlide replaces them on every
                // run.
                slideAnimator = ObjectAnimator.ofFloat(slideContainer, "y", submenuHeight, screenHeight);
                slideContentAnimator = ObjectAnimator.ofFloat(cameraContainer, "y", submenuHeight, screenHeight);
                slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                flashAnimator = ObjectAnimator.ofFloat(flashView, "alpha", 1, 0);
                flashAnimator.setDuration(200);
                flashAnimator.setInterpolator(new DecelerateInterpolator());

                backgroundAnimator = ObjectAnimator.ofFloat(buttonsBackground, "alpha", 1, 0);
                backgroundAnimator.setDuration(200);
                backgroundAnimator.setInterpolator(new DecelerateInterpolator());

                bindButtons();

                createRotationAnimators();
            }
        });

    }

    private void collapse() {
        // With screenHeight 1920 and submenuHeight 600, the container moves to y=1320 and leaves a
        // 600-pixel strip at the bottom.
        animateSlide(screenHeight - submenuHeight);
        animateBackgroundAlpha(0);
        animateButtons(false);
        expanded = false;
    }

    private void expand() {
        animateSlide(0);
        animateBackgroundAlpha(1);
        animateButtons(true);
        expanded = true;
    }

    /**
     * Each animation starts from the current position, so an interrupted slide continues smoothly.
     * The content moves to -to/2 with integer division; for example, 1320 places it at -660,
     * showing the middle band of the preview.
     */
    private void animateSlide(int to) {
        slideAnimator.setFloatValues(slideContainer.getY(), to);
        Log.v("quickcamera", "starting anim with to " + to);
        slideAnimator.setDuration(animDuration);
        slideAnimator.start();

        slideContentAnimator.setFloatValues(cameraContainer.getY(), -to / 2); // parallax scrolling
        slideContentAnimator.setDuration(animDuration);
        slideContentAnimator.start();
    }

    /**
     * This reverses show; setting attached to false stops toggleCamera from cycling the camera.
     */
    public void detach() {
        // Stops the sensor first so no orientation callback arrives after the views are removed.
        if (orientationSensor != null) {
            orientationSensor.stopListening();
            orientationSensor = null;
        }

        // The preview is paused before its view leaves the window.
        cameraView.onPause();
        decorView.removeView(rootLayout);
        fakeHolder.setVisibility(View.GONE);
        attached = false;
    }

    /**
     * Needs attachTo's posted runnable to have run, because collapse and expand use the animators
     * made there. Calling it again without detach would add rootLayout to a second parent, and
     * Android rejects that with an exception.
     */
    public void show() {
        if (!landscape) {
            fakeHolder.setVisibility(View.VISIBLE);
        }

        buttonsHolder.bringToFront();
        buttonsHolder.setAlpha(0);
        buttonsFadeAnimator.start();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        decorView.addView(rootLayout, lp);
        flashView.setAlpha(0);

        attached = true;

        cameraView.onResume();
        // expand or slide out depending on orientation
        fakeHolder.post(new Runnable() {
            @Override
            public void run() {
                animDuration = 0;
                if (landscape) {
                    minimizeButton.setAlpha(1);
                    maximizeButton.setAlpha(0);
                    expand();
                } else {
                    minimizeButton.setAlpha(0);
                    maximizeButton.setAlpha(1);
                    collapse();
                }

                animDuration = 300;
            }
        });

        // A new sensor is made on every show; detach stops it and drops the reference.
        orientationSensor = new RotationSensor(activity, this);
        orientationSensor.startListening();
        // The baseline is taken after the sensor starts, so any reported rotation is measured
        // against this value.
        initialRotation = computeOrientation();
    }

   private void animateBackgroundAlpha(float to) {
        backgroundAnimator.setFloatValues(buttonsBackground.getAlpha(), to);
        backgroundAnimator.setDuration(animDuration);
        backgroundAnimator.start();
    }

    /**
     * A full-screen shot is returned untouched. Otherwise the band hidden behind the parallax
     * offset is cut off the top and bottom: with screen 1920, submenu 600, preview height 1920 and
     * bitmap height 2000, the ratio is about 1.042 and trim is 660*1.042=687.5. That yields rows
     * 687 to 1312, 625 rows tall, matching the visible strip. The input bitmap is recycled.
     */
    private Bitmap trimToPreview(Bitmap bitmap) {
        float trim, ratio;

        if (expanded) {
            return bitmap;
        }

        ratio = (float) bitmap.getHeight() / (float) cameraView.getHeight();
        trim = (float) (screenHeight - submenuHeight) / 2 * ratio;
        Log.v("quickcamera", "trim: " + trim + " cameraViewHeight:" + cameraView.getHeight() + " bitmapHeight:"
                + bitmap.getHeight());
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, (int) trim, bitmap.getWidth(),
                (int) (bitmap.getHeight() - (2 * trim)));
        bitmap.recycle();

        Log.v("quickcamera", "trimmed: " + trim + " bitmapHeight:" + finalBitmap.getHeight() + " bitmapWidth:"
                + finalBitmap.getWidth());
        bitmap = finalBitmap;

        return bitmap;
    }

    public void setCallback(PhotoCaptureCallback callback) {
        this.callback = callback;
    }

    public void updateRotation() {
        initialRotation = computeOrientation();
    }

    /**
     * maximize=true fades the maximize button out and the minimize button in. The duration is
     * fixed at 300 ms regardless of animDuration.
     */
    private void animateButtons(boolean maximize) {
        float target = 0, minimizeTarget = 0;

        if (maximize) {
            target = 0;
            minimizeTarget = 1;
        } else {
            target = 1;
            minimizeTarget = 0;
        }

        maximizeAnimator.setFloatValues(maximizeButton.getAlpha(), target);
        maximizeAnimator.setDuration(300);
        maximizeAnimator.start();

        minimizeAnimator.setFloatValues(minimizeButton.getAlpha(), minimizeTarget);
        minimizeAnimator.setDuration(300);
        minimizeAnimator.start();
    }

    public void setFrontFacing(boolean isFrontFacing) {
        // Toggles only on a mismatch, so repeated calls with the same value do nothing.
        if (useFrontCamera != isFrontFacing) {
            toggleCamera();
        }
    }

    public boolean isFrontFacing() {
        return useFrontCamera;
    }

    private void updateIconRotation() {
        float oldIconRotation = flipButton.getRotation();
        // Negates the relative rotation. Results from 270 to 360 become -90 to 0, so icons turn
        // the short way: a relative rotation of 90 becomes -90 instead of 270.
        int finalRotation = CameraUtils.normalise(-getRelativeRotation());
        if (finalRotation >= 270 && finalRotation <= 360) {
            finalRotation -= 360;
        }
        Log.v("quickcamera", "final rotation: " + finalRotation);
        if (finalRotation != lastRotation) {
            lastRotation = finalRotation;
            // All four icons animate from the flip button's current angle, so they stay in step
            // even if one was interrupted.
            for (ObjectAnimator anim : rotationAnimators) {
                anim.cancel();
                anim.setFloatValues(oldIconRotation, finalRotation);
                anim.start();
            }
        }
    }

    private void createRotationAnimators() {
        // The 0 to 90 values are placeholders replaced in updateIconRotation; this needs
        // bindButtons to have run first, because it reads sendButton and flipButton.
        rotationAnimators = new ObjectAnimator[4];

        rotationAnimators[0] = ObjectAnimator.ofFloat(flipButton, "rotation", 0, 90);
        rotationAnimators[1] = ObjectAnimator.ofFloat(sendButton, "rotation", 0, 90);
        rotationAnimators[2] = ObjectAnimator.ofFloat(minimizeButton, "rotation", 0, 90);
        rotationAnimators[3] = ObjectAnimator.ofFloat(maximizeButton, "rotation", 0, 90);

        for (ObjectAnimator anim : rotationAnimators) {
            anim.setDuration(200);
        }
    }

    @Override
    public void onOrientationChanged(int rotation) {
        displayRotation = rotation;

        Log.v("quickcamera",
                "initial rotation: " + rotationLabel(initialRotation) + "; current: " + rotationLabel(rotation));

        int orientation = activity.getResources().getConfiguration().orientation;

        // Only a portrait configuration reacts: a device held sideways (90 or 270) expands, and
        // upright or upside down collapses. In a landscape configuration the slide stays where it
        // is.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                expand();
            } else {
                collapse();
            }
        }

        updateIconRotation();
    }

    private String rotationLabel(int rotation) {
        return "Rotation " + rotationToDegrees(rotation);
    }

    /**
     * Values that are not Surface rotation constants map to 0 degrees.
     */
    private int rotationToDegrees(int rotation) {
        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        return degrees;
    }

    /**
     * This is the difference from the rotation at show, normalised; e.g. initial ROTATION_0 and
     * current ROTATION_90 give 90.
     */
    private int getRelativeRotation() {
        int relativeRotation = rotationToDegrees(displayRotation) - rotationToDegrees(initialRotation);
        relativeRotation = CameraUtils.normalise(relativeRotation);

        return relativeRotation;
    }

    /**
     * When the display's rotation and shape show the device is naturally portrait, 90 and 270 are
     * swapped. For example, ROTATION_90 with width 1920 and height 1080 returns ROTATION_270.
     * Otherwise the rotation is returned unchanged, as for a naturally landscape tablet at
     * ROTATION_0.
     */
    private int computeOrientation() {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Log.v("quickcamera", "rotation: " + rotationLabel(rotation) + " w: " + width + " h: " + height);
        int orientation = Surface.ROTATION_0;

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
            case Surface.ROTATION_0:
                orientation = Surface.ROTATION_0;
                break;
            case Surface.ROTATION_90:
                orientation = Surface.ROTATION_270;
                break;
            case Surface.ROTATION_180:
                orientation = Surface.ROTATION_180;
                break;
            case Surface.ROTATION_270:
                orientation = Surface.ROTATION_90;
                break;
            }
        } else {
            switch (rotation) {
            case Surface.ROTATION_0:
                orientation = Surface.ROTATION_0;
                break;
            case Surface.ROTATION_90:
                orientation = Surface.ROTATION_90;
                break;
            case Surface.ROTATION_180:
                orientation = Surface.ROTATION_180;
                break;
            case Surface.ROTATION_270:
                orientation = Surface.ROTATION_270;
                break;
            }
        }
        return orientation;
    }

}
