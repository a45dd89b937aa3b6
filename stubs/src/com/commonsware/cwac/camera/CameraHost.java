/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): what a CameraView asks of the code that uses it.
 */
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/** Chooses the camera and settings for a CameraView and receives its pictures. */
public interface CameraHost {

	/** How the camera is to be used; STILL_ONLY tells it that no video is recorded. */
	enum RecordingHint {
		STILL_ONLY, ANY
	}

	/** Why the camera could not be opened. */
	class FailureReason {

		public enum Reason {
			NO_CAMERAS_REPORTED, UNKNOWN
		}

		private final Reason reason;
		private final Exception cause;

		FailureReason(Reason reason, Exception cause) {
			this.reason = reason;
			this.cause = cause;
		}

		public Reason getReason() {
			return reason;
		}

		@Override
		public String toString() {
			return cause != null ? String.valueOf(cause.getMessage()) : reason.name();
		}
	}

	/** The id of the camera to open, or -1 when the device has none. */
	int getCameraId();

	RecordingHint getRecordingHint();

	void onCameraFail(FailureReason reason);

	/** Called at the moment of capture; null for none. */
	Camera.ShutterCallback getShutterCallback();

	/** Changes the camera's parameters for the picture about to be taken. */
	Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters);

	/** The largest side the picture's bitmap needs; a larger picture is decoded scaled down. */
	int getMaxNeededSize();

	/** The picture, decoded (called off the main thread). */
	void saveImage(PictureTransaction xact, Bitmap bitmap);

	/** The picture's JPEG bytes (called off the main thread). */
	void saveImage(PictureTransaction xact, byte[] image);
}
