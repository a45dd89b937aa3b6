/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): rotation arithmetic.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.view.Surface;

public class CameraUtils {

	/** Degrees into 0..359, e.g. -90 gives 270. */
	public static int normalise(int degrees) {
		return ((degrees % 360) + 360) % 360;
	}

	/**
	 * The JPEG rotation (for Camera.Parameters.setRotation) for a display rotation (a Surface
	 * constant), plus extra degrees of turning the display does not show.
	 */
	public static int getAppropriateOrientation(Camera.CameraInfo info, int displayRotation, int extraDegrees) {
		int degrees = displayRotation * 90;
		if (displayRotation < Surface.ROTATION_0 || displayRotation > Surface.ROTATION_270) {
			degrees = 0;
		}
		int base = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? info.orientation + degrees
				: info.orientation - degrees;
		return normalise(base + extraDegrees);
	}

	/** The rotation for Camera.setDisplayOrientation so the preview shows upright. */
	static int getDisplayOrientation(Camera.CameraInfo info, int displayRotation) {
		int degrees = normalise(displayRotation * 90);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front preview is mirrored.
			return normalise(360 - (info.orientation + degrees));
		}
		return normalise(info.orientation - degrees);
	}
}
