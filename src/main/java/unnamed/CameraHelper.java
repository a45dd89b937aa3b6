package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import java.io.File;

/**
 * Provides a common wrapper for the android Camera class.
 */
@SuppressLint("NewApi")
public class CameraHelper
{
	public int getCameraCount()
	{
		int cameraCount = Camera.getNumberOfCameras();

		return cameraCount;
	}

	/**
	 * Opens the camera with the given id, throws an exception if camera isn't there
	 */
	public Camera openCamera(int cameraId)
	{
		Camera camera = Camera.open(cameraId);

		return camera;
	}

	/**
	 * Returns true when the given camera faces the back.
	 */
	public boolean isBackCamera(int cameraId)
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public File getPicturesDirectory()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Sets the preview rotation to match the display and returns the degrees applied, 0 to 270.
	 * Front example: sensor 270, display 0 gives 270, then (360-270)%360 = 90. Back example:
	 * sensor 90, display 270 gives (90-270+360)%360 = 180.
	 */
	public int setCameraDisplayOrientation(int cameraId, Camera camera, Activity activity)
	{
		int result = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		// An unrecognized rotation value leaves degrees at 0.
		switch (rotation)
		{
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

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		}
		else
		{ // back-facing
			// Adding 360 keeps the left operand non-negative, because Java's % keeps the sign of
			// the dividend.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);

		return result;
	}
}
