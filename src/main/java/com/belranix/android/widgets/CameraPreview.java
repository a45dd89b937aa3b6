/*
 * Shows a Camera preview in a SurfaceView and sizes itself to the preview's aspect ratio.
 * attachHolder registers the surface callbacks. setCamera then starts the preview on that holder,
 * and surfaceChanged restarts it unless reviewing is set. After each start, the preview size and
 * the rotation from setPreviewRotation give the aspect ratio that onMeasure uses to fit inside the
 * space offered. Destroying the surface stops the preview and drops the camera reference.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import unnamed.DebugLog;

public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder holder = null;
	private Camera camera;
	private float aspectRatio;
	private int previewRotation;
	private boolean reviewing;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void attachHolder() {
		if (holder == null) {
			holder = getHolder();
			// Push buffers are required for camera preview surfaces on older Android releases;
			// newer releases ignore this setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(this);
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			if (holder != null) {
				camera.setPreviewDisplay(holder);
			}

			else {
				// This is caught by the RuntimeException handler below, so calling setCamera
				// before attachHolder only logs the error and leaves the preview off.
				throw new NullPointerException();
			}
			camera.startPreview();
			Camera.Size size = camera.getParameters().getPreviewSize();
			// A rotation of 90 or 270 swaps the sides. Example: a 640x480 preview at 90 gives 480
			// / 640 = 0.75.
			if (previewRotation == 90 || previewRotation == 270) {
				aspectRatio = (float) size.height / size.width;
			} else {
				aspectRatio = (float) size.width / size.height;
			}
			requestLayout();
		} catch (RuntimeException ex) {
			DebugLog.logDebug("belranix",
					"Error setting camera preview: " + ex.getMessage());
		} catch (IOException ex) {
			DebugLog.logDebug("belranix",
					"Error setting camera preview: " + ex.getMessage());
		}

	}

	public void setCamera(Camera camera) {
		try {
			reviewing = false;
			this.camera = camera;
			requestLayout();
			startPreview(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// ignore
			}
		}
		// Only the preview is stopped and the reference cleared; Camera.release is not called
		// here.
		camera = null;
	}

	public void setPreviewRotation(int rotation) {
		this.previewRotation = rotation;
	}

	public void setReviewing(boolean reviewing) {
		this.reviewing = reviewing;
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Skipped while reviewing is set, so a surface change then does not restart the preview.
		if (camera != null && holder.getSurface() != null && !reviewing) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// ignore
			}

			startPreview(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		if (aspectRatio > 0) {
			// Example: a 1080x1920 space with ratio 0.75 gives 1080 / 0.75 = 1440, which is at
			// most 1920, so the view measures 1080x1440. With no ratio yet, the full spec sizes
			// are used.
			if (width / aspectRatio <= height) {
				height = (int) (width / aspectRatio);
			} else
				width = (int) (height * aspectRatio);
		}
		setMeasuredDimension(width, height);
	}
}
