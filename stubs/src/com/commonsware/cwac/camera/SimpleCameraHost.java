/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): a CameraHost with defaults, for the app to override.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

/** Opens the back camera (or the front one when useFrontFacingCamera says so) and saves nothing. */
public class SimpleCameraHost implements CameraHost {

	private int cameraId = -1;
	private final DeviceProfile profile = new DeviceProfile();

	public SimpleCameraHost(Context context) {
	}

	/** Sets the camera to open; -1 chooses again by useFrontFacingCamera. */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	/** The chosen camera: the first with the wanted facing, else the first one, else -1. */
	@Override
	public int getCameraId() {
		if (cameraId < 0) {
			int facing = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (cameraId < 0 || info.facing == facing) {
					cameraId = i;
				}
				if (info.facing == facing) {
					break;
				}
			}
		}
		return cameraId;
	}

	public DeviceProfile getDeviceProfile() {
		return profile;
	}

	public boolean useFrontFacingCamera() {
		return false;
	}

	@Override
	public RecordingHint getRecordingHint() {
		return RecordingHint.ANY;
	}

	@Override
	public void onCameraFail(FailureReason reason) {
		Log.e("CameraHost", "camera failed: " + reason.getReason() + " " + reason);
	}

	@Override
	public Camera.ShutterCallback getShutterCallback() {
		return null;
	}

	@Override
	public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
		return parameters;
	}

	@Override
	public int getMaxNeededSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void saveImage(PictureTransaction xact, Bitmap bitmap) {
	}

	@Override
	public void saveImage(PictureTransaction xact, byte[] image) {
	}
}
