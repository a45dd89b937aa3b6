/*
 * Runs a full-screen camera capture flow that hands the chosen image back to its caller as the
 * activity result. onResume opens the camera after a short delay, startCamera configures it and
 * attaches it to the preview, and the shutter listener triggers takePicture, optionally after
 * autofocus. onPictureTaken keeps the JPEG bytes in pictureData and switches to review mode, where
 * OK runs SavePictureTask to write the file and retake returns to the live preview. An
 * accelerometer listener keeps orientation current so the saved file gets a matching EXIF
 * rotation. Picking an image from the gallery instead forwards that pick as the result.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.belranix.android.utils.AsyncTask;
import com.belranix.android.widgets.CameraPreview;
import com.branovan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CameraHelper;
import unnamed.NetworkHelper;

public class CameraActivity extends BaseActivity implements
        Camera.AutoFocusCallback, Camera.PictureCallback, View.OnClickListener {
    /**
     * Cycle order for the flash button; flashMode stores an index into this list, and that index
     * is saved across recreation.
     */
    private static final List<String> FLASH_MODES = Arrays.asList(
            Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF);

    /**
     * Icons in the same order as FLASH_MODES, so one flashMode index selects both the mode and its
     * button image.
     */
    private static final int[] FLASH_ICONS = {
            R.drawable.camera_flash_auto,
            R.drawable.camera_flash_on,
            R.drawable.camera_flash_off,
    };

    // on Nexus 4 an autofocus pass runs before the picture is taken
    private boolean needsAutoFocus = false;

    /**
     * Receives accelerometer events only between onResume and onPause, where it is registered and
     * unregistered.
     */
    private OrientationListener orientationListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private CameraHelper cameraHelper;

    private CameraPreview preview;
    /**
     * Open camera, or null after releaseCamera or a failed open; exitReviewMode checks it to
     * decide between reattaching and reopening.
     */
    private Camera camera;

    /**
     * Index passed to CameraHelper to choose the device camera; switchCamera advances it modulo
     * the camera count.
     */
    private int cameraIndex;
    private int flashMode;
    /**
     * Latest coarse device orientation from updateOrientation, one of 0 to 3; it keeps its last
     * value while readings are too weak.
     */
    private int orientation;
    /**
     * Copy of orientation taken when the shot arrives, so tilting the phone during review does not
     * change the EXIF rotation written on save.
     */
    private int pictureOrientation;

    /**
     * JPEG bytes of the shot under review; while non-null, onResume skips reopening the camera.
     */
    private byte[] pictureData;

    /**
     * Main-thread handler for the delayed camera start; onPause clears its queue.
     */
    private final Handler handler = new Handler();

    private ImageButton flipButton;
    private ImageButton flashButton;
    private Button optionsButton;
    private ImageButton galleryButton;
    private ImageButton filtersButton;
    private ImageButton shutterButton;
    private ImageButton okButton;
    private ImageButton retakeButton;

    private ProgressBar progressBar;

    private RadioGroup filtersLayout;
    private View filtersScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.camera);
        // Autofocus before capture is enabled only for this exact model string; on every other
        // device the shutter calls takePicture directly.
        this.needsAutoFocus = "Nexus 4".equals(Build.MODEL);

        // Restores the camera choice and flash index after recreation; on a fresh start both stay
        // 0, the first camera and auto flash.
        if (savedInstanceState != null) {
            cameraIndex = savedInstanceState.getInt("cameraIndex");
            flashMode = savedInstanceState.getInt("flashMode");
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationListener();
        cameraHelper = new CameraHelper();

        preview = (CameraPreview) findViewById(R.id.camera_preview);

        flipButton = (ImageButton) findViewById(R.id.cam_flip_button);
        flipButton.setOnClickListener(this);
        // Switching is offered only when more than one camera exists.
        flipButton.setVisibility(cameraHelper.getCameraCount() > 1 ? View.VISIBLE : View.GONE);

        flashButton = (ImageButton) findViewById(R.id.cam_flash_button);
        flashButton.setOnClickListener(this);

        optionsButton = (Button) findViewById(R.id.cam_options_button);
        optionsButton.setOnClickListener(this);
        optionsButton.setVisibility(View.GONE);

        galleryButton = (ImageButton) findViewById(R.id.cam_gallery_button);
        galleryButton.setOnClickListener(this);

        filtersButton = (ImageButton) findViewById(R.id.cam_filters_button);
        filtersButton.setOnClickListener(this);
        filtersButton.setVisibility(View.INVISIBLE);

        shutterButton = (ImageButton) findViewById(R.id.cam_shutter_button);
        // The shutter has its own listener instead of onClick because it detaches itself on each
        // press and must be reattached later.
        shutterButton.setOnClickListener(shutterClickListener);

        okButton = (ImageButton) findViewById(R.id.cam_ok_button);
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.GONE);

        retakeButton = (ImageButton) findViewById(R.id.cam_retake_button);
        retakeButton.setOnClickListener(this);
        retakeButton.setVisibility(View.GONE);

        filtersLayout = (RadioGroup) findViewById(R.id.cam_filters_layout);
        filtersScroll = findViewById(R.id.cam_filters_scroll);
        filtersScroll.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.camera_progress_bar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("cameraIndex", cameraIndex);
        outState.putInt("flashMode", flashMode);
    }

    @Override
    protected void onPause() {
        // Drops a pending delayed startCamera so the camera is not opened after the activity has
        // paused.
        handler.removeCallbacksAndMessages(null);
        releaseCamera();

        sensorManager.unregisterListener(orientationListener);
        // With the activity cleared, any sensor event still in flight does nothing.
        orientationListener.clearActivity();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activity is reattached before registering so the first events reach
        // updateOrientation.
        orientationListener.setActivity(this);
        sensorManager.registerListener(
                orientationListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

        if (preview != null) {
            preview.attachHolder();
        }

        if (shutterButton != null) {
            // restore original shutter click listener if previously changed
            shutterButton.setOnClickListener(shutterClickListener);
        }

        // While a picture is under review the camera stays closed; exitReviewMode reopens it on
        // retake.
        if (pictureData == null) {
            // open the camera shortly after resuming
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            }, 100L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery chooser started in onClick; a successful pick is passed
        // through unchanged as this activity's result, while a cancelled pick leaves the camera
        // screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cam_filters_button: {
                toggleFilters();
                break;
            }

            case R.id.cam_gallery_button: {
                // Any image type is accepted, and the pick comes back to onActivityResult with
                // request code 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.choose_from_library)), 1);
                break;
            }

            case R.id.cam_ok_button: {
                // The spinner stays up until SavePictureTask.onPostExecute hides it.
                progressBar.setVisibility(View.VISIBLE);

                saveTask = new SavePictureTask();
                saveTask.execute(new Void[0]);
                break;
            }

            case R.id.cam_retake_button: {
                exitReviewMode();
                break;
            }

            case R.id.cam_flip_button: {
                switchCamera();
                break;
            }

            case R.id.cam_flash_button: {
                toggleFlashMode();
                break;
            }
        }
    }

    private void toggleFilters() {
        // With no filter views there is nothing to show, so the scroll stays hidden.
        if (filtersLayout.getChildCount() == 0) {
            return;
        }

        if (filtersScroll.getVisibility() == View.VISIBLE) {
            filtersScroll.setVisibility(View.GONE);
        } else {
            filtersScroll.setVisibility(View.VISIBLE);
        }
    }

    private void switchCamera() {
        releaseCamera();
        // Wraps to the first camera after the last: with two cameras, index 1 becomes 0. The
        // current camera is released before the next is opened.
        cameraIndex = (cameraIndex + 1) % cameraHelper.getCameraCount();
        startCamera();
    }

    private void toggleFlashMode() {
        Camera.Parameters params = camera.getParameters();
        List<String> supportedFlashModes = params.getSupportedFlashModes();

        String nextFlashMode;

        // Advances at least once and skips modes the camera does not list. Example: from auto (0)
        // on a camera supporting only auto and off, index 1 (on) is skipped and the loop stops at
        // 2 (off), so the icon becomes camera_flash_off.
        do {
            flashMode = (flashMode + 1) % FLASH_MODES.size();
            nextFlashMode = FLASH_MODES.get(flashMode);
        } while (!supportedFlashModes.contains(nextFlashMode));

        params.setFlashMode(nextFlashMode);

        // A rejected parameter set is only logged, and the icon still moves to the new index.
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        flashButton.setImageResource(FLASH_ICONS[flashMode]);
    }

    private void startCamera() {
        // Closes any camera still open before opening another.
        if (camera != null) {
            releaseCamera();
        }
        camera = null;

        try {
            camera = cameraHelper.openCamera(cameraIndex);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Opening failed, either by a null return or by the exception caught above; capture
        // controls are disabled and a dialog is shown, but the activity stays open.
        if (camera == null) {
            shutterButton.setEnabled(false);
            flashButton.setEnabled(false);

            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_opening_camera)
                    .setNeutralButton(R.string.ok, null)
                    .create()
                    .show();
        } else {
            // The preview rotation follows the display orientation that CameraHelper applies to
            // the camera.
            int rotation = cameraHelper.setCameraDisplayOrientation(cameraIndex, camera, this);
            preview.setPreviewRotation(rotation);

            Camera.Parameters params = camera.getParameters();

            setLargestPictureSize(params);

            // Each setParameters call is wrapped on its own so a rejected value does not stop
            // later settings from being tried.
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            shutterButton.setEnabled(true);
            flashButton.setEnabled(true);

            // The flash button appears only when there is a real choice, meaning more than one
            // supported mode, and only then is the saved flashMode index applied.
            boolean hasFlashModes = params.getSupportedFlashModes() != null &&
                    params.getSupportedFlashModes().size() > 1;
            flashButton.setVisibility(hasFlashModes ? View.VISIBLE : View.GONE);

            if (hasFlashModes) {
                params.setFlashMode(FLASH_MODES.get(flashMode));
                flashButton.setImageResource(FLASH_ICONS[flashMode]);
            }

            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            List<String> focusModes = params.getSupportedFocusModes();

            if (focusModes != null) {
                // Continuous picture focus is preferred and plain auto is the fallback; if neither
                // is listed the focus mode is left as it was.
                if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                try {
                    camera.setParameters(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getOrientation();

            // Filters are reset for the newly opened camera, and the scroll is hidden to match.
            filtersLayout.removeAllViews();
            filtersScroll.setVisibility(View.GONE);

            // The camera goes to the preview only after all parameters are set.
            preview.setCamera(camera);
        }
    }

    /**
     * Picks the supported picture size with the largest pixel area and keeps the earlier entry on
     * a tie. Example: 640x480 (307200) and 1280x720 (921600) give 1280x720. A missing or empty
     * list leaves the size unchanged.
     */
    private void setLargestPictureSize(Camera.Parameters params) {
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        if (pictureSizes == null || pictureSizes.size() == 0) {
            return;
        }

        int maxIndex = 0;

        long size1 = pictureSizes.get(0).width * pictureSizes.get(0).height;
        for (int i = 1; i < pictureSizes.size(); i++) {
            long size2 = pictureSizes.get(i).width * pictureSizes.get(i).height;
            if (size2 > size1) {
                size1 = size2;
                maxIndex = i;
            }
        }

        params.setPictureSize(pictureSizes.get(maxIndex).width, pictureSizes.get(maxIndex).height);
    }

    private void releaseCamera() {
        // The preview lets go of the camera before it is released, and the field is nulled so
        // later code treats the camera as closed.
        preview.releaseCamera();

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private final View.OnClickListener shutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detaching itself blocks repeated presses during a capture; failure paths, onResume
            // and exitReviewMode put the listener back.
            v.setOnClickListener(null);
            preview.setCamera(camera);
            // When autofocus is needed, the capture continues in onAutoFocus.
            if (needsAutoFocus) {
                camera.autoFocus(CameraActivity.this);
            } else {
                try {
                    camera.takePicture(null, null, CameraActivity.this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    v.setOnClickListener(this);
                }
            }
        }
    };

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            this.camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            shutterButton.setOnClickListener(shutterClickListener);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        this.pictureData = data;

        pictureOrientation = orientation;

        if (this.needsAutoFocus) {
            camera.cancelAutoFocus();
        }
        preview.releaseCamera();

        enterReviewMode();
    }

    /**
     * Assigned a new task on each OK press.
     */
    private SavePictureTask saveTask;

    public class SavePictureTask extends
            AsyncTask<Void, Void, Uri> {
        protected SavePictureTask() {
        }

        /**
         * Clears pictureData once the save has run, whether or not it succeeded.
         */
        @Override
        protected Uri doInBackground(Void... path) {
            Uri uri = saveJpeg(pictureData);
            pictureData = null;
            return uri;
        }

        @Override
        protected void onPostExecute(Uri file) {
            super.onPostExecute(file);

            progressBar.setVisibility(View.INVISIBLE);
            if (file != null) {
                setResult(RESULT_OK, getIntent().setDataAndType(file, "image/jpeg"));
                CameraActivity.this.finish();
            } else {
                exitReviewMode();
            }
        }
    }

    /**
     * Writes the bytes as a JPEG under CameraHelper's pictures directory, tags its EXIF
     * orientation and asks the media scanner to index it. Returns null when there are no bytes, no
     * directory or the write fails; an EXIF failure is only logged and the URI is still returned.
     * Synchronized so two saves never run at once.
     */
    private synchronized Uri saveJpeg(byte[] data) {
        Uri imagePath = null;

        if (data != null) {
            File pictureDir = cameraHelper.getPicturesDirectory();

            if (pictureDir == null) {
                showSaveError();
            } else {
                // Creates the directory tree if absent; any later write failure is handled below.
                pictureDir.mkdirs();

                // The file name is a fixed prefix plus the local date and time to the second.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new Date());
                String filename = "BelranixCam_" + timestamp + ".jpg";
                File pictureFile = new File(pictureDir, filename);

                OutputStream out = null;

                try {
                    out = new FileOutputStream(pictureFile);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    showSaveError();
                    e.printStackTrace();
                    // After a failed write no URI is returned, so onPostExecute goes back to the
                    // live preview.
                    return imagePath;
                } finally {
                    NetworkHelper.closeQuietly(out);
                }

                try {
                    ExifInterface exif = new ExifInterface(
                            pictureFile.toString());
                    boolean backCamera = cameraHelper.isBackCamera(cameraIndex);

                    // Maps the frozen orientation and camera facing to an EXIF rotation: back
                    // camera 0 or front camera 2 gives 90, back 2 or front 0 gives 270, and back 3
                    // or front 1 gives 180. Back 1 and front 3 match no branch, so no orientation
                    // tag is written.
                    if ((pictureOrientation == 0 && backCamera)
                            || (pictureOrientation == 2 && !backCamera)) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                        exif.saveAttributes();
                    } else if ((pictureOrientation == 2 && backCamera)
                            || (pictureOrientation == 0 && !backCamera)) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                        exif.saveAttributes();
                    } else if ((pictureOrientation == 3 && backCamera)
                            || (pictureOrientation == 1 && !backCamera)) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                        exif.saveAttributes();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The scan broadcast lets the saved file show up in media queries.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                imagePath = Uri.fromFile(pictureFile);
                intent.setData(imagePath);
                sendBroadcast(intent);
            }
        }

        return imagePath;
    }

    /**
     * Hides the capture controls and shows OK and retake; filter buttons are disabled instead of
     * hidden.
     */
    private void enterReviewMode() {
        preview.setReviewing(true);
        flashButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        filtersButton.setVisibility(View.INVISIBLE);
        optionsButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.VISIBLE);

        for (int i = 0; i < filtersLayout.getChildCount(); i++) {
            filtersLayout.getChildAt(i).setEnabled(false);
        }

        shutterButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes enterReviewMode and returns to the live preview; it runs on retake and after a failed
     * save. The flash button comes back only when a camera is open and offers more than one flash
     * mode.
     */
    private void exitReviewMode() {
        shutterButton.setOnClickListener(shutterClickListener);

        if (camera != null) {
            boolean hasFlashModes = camera.getParameters().getSupportedFlashModes() != null &&
                    camera.getParameters().getSupportedFlashModes().size() > 1;
            flashButton.setVisibility(hasFlashModes ? View.VISIBLE : View.GONE);
        }

        flipButton.setVisibility(cameraHelper.getCameraCount() > 1 ?
                View.VISIBLE : View.GONE);

        if (filtersLayout.getChildCount() > 0) {
            filtersButton.setVisibility(View.VISIBLE);
        }

        okButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);

        galleryButton.setVisibility(View.VISIBLE);
        shutterButton.setVisibility(View.VISIBLE);

        for (int i = 0; i < filtersLayout.getChildCount(); i++) {
            filtersLayout.getChildAt(i).setEnabled(true);
        }

        preview.setReviewing(false);

        // After a pause the camera was released, so it is reopened; otherwise the open camera is
        // reattached.
        if (camera != null) {
            preview.setCamera(camera);
        } else {
            startCamera();
        }

        // Discarding the shot lets onResume open the camera again on the next resume.
        pictureData = null;
    }

    /**
     * Posts to the UI thread because saveJpeg runs inside the background task. The dialog cannot
     * be cancelled, and its OK reattaches the camera to the preview.
     */
    private void showSaveError() {
        CameraActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CameraActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.could_not_save_picture)
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        preview.setCamera(camera);
                                    }
                                }).create().show();
            }
        });
    }

    /**
     * Static, so it holds the activity only through the field set in onResume and cleared in
     * onPause.
     */
    static class OrientationListener implements SensorEventListener {
        private CameraActivity activity;

        private OrientationListener() {
        }

        public void setActivity(CameraActivity activity) {
            this.activity = activity;
        }

        public void clearActivity() {
            this.activity = null;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (activity != null) {
                activity.updateOrientation(event);
            }
        }
    }

    private void updateOrientation(SensorEvent event) {
        // Angle of gravity in the screen plane, in degrees from -180 to 180, computed from the x
        // and y accelerations.
        float angle = (float) (Math.atan2(event.values[0], event.values[1]) * 180 / Math.PI);
        float magnitude = (float) Math.sqrt(event.values[0] * event.values[0]
                + event.values[1] * event.values[1]);

        // Readings with magnitude 1 or less, such as a phone lying flat, keep the previous
        // orientation. Otherwise -45 to 45 degrees gives 0, 45 to 135 gives 1, -135 to -45 gives
        // 3, and beyond ±135 gives 2. Example: x=9.8, y=0 gives 90 degrees, so orientation 1.
        if (magnitude > 1) {
            if (angle > 135 || angle < -135) {
                this.orientation = 2;
            } else if (angle < -45) {
                this.orientation = 3;
            } else if (angle < 45) {
                this.orientation = 0;
            } else {
                this.orientation = 1;
            }
        }
    }
}
