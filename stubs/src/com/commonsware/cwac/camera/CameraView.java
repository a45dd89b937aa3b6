/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): a camera preview over android.hardware.Camera.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the preview of the host's camera between onResume and onPause; takePicture hands the
 * picture to the host.
 */
public class CameraView extends ViewGroup implements SurfaceHolder.Callback {

	private final SurfaceView surface;
	private CameraHost host;
	private Camera camera;
	private Camera.CameraInfo info = new Camera.CameraInfo();
	private boolean surfaceReady;
	private boolean previewing;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new SurfaceView(context);
		addView(surface);
		surface.getHolder().addCallback(this);
	}

	public void setHost(CameraHost host) {
		this.host = host;
	}

	/** Opens the host's camera; a failure goes to host.onCameraFail. */
	public void onResume() {
		if (camera != null) {
			return;
		}
		int cameraId = host.getCameraId();
		if (cameraId < 0) {
			host.onCameraFail(new CameraHost.FailureReason(CameraHost.FailureReason.Reason.NO_CAMERAS_REPORTED, null));
			return;
		}
		try {
			camera = Camera.open(cameraId);
			Camera.getCameraInfo(cameraId, info);
			Camera.Parameters params = camera.getParameters();
			params.setRecordingHint(host.getRecordingHint() != CameraHost.RecordingHint.STILL_ONLY);
			camera.setParameters(params);
		} catch (RuntimeException e) {
			onPause();
			host.onCameraFail(new CameraHost.FailureReason(CameraHost.FailureReason.Reason.UNKNOWN, e));
			return;
		}
		startPreview();
	}

	/** Stops the preview and releases the camera. */
	public void onPause() {
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * The focus result reaches nobody in this stub, since the callback body is empty; cwac-camera
	 * passes the autofocus outcome on to the host.
	 */
	public void autoFocus() {
		if (previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
				}
			});
		}
	}

	/**
	 * Takes a picture with the parameters the host adjusts; the host gets it decoded (needBitmap,
	 * no larger than its getMaxNeededSize) and/or as JPEG bytes (needByteArray).
	 */
	public void takePicture(boolean needBitmap, boolean needByteArray) {
		if (!previewing) {
			throw new IllegalStateException("The camera preview is not running");
		}
		final PictureTransaction xact = new PictureTransaction(needBitmap, needByteArray);
		camera.setParameters(host.adjustPictureParameters(xact, camera.getParameters()));
		previewing = false;
		camera.takePicture(host.getShutterCallback(), null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, Camera taken) {
				if (taken == camera) {
					startPreview();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						savePicture(xact, data);
					}
				}).start();
			}
		});
	}

	private void savePicture(PictureTransaction xact, byte[] data) {
		if (xact.needBitmap) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int maxSide = Math.max(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (maxSide / options.inSampleSize > host.getMaxNeededSize()) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				host.saveImage(xact, bitmap);
			}
		}
		if (xact.needByteArray) {
			host.saveImage(xact, data);
		}
	}

	/** Starts the preview once both the camera and the surface are there. */
	private void startPreview() {
		if (camera == null || !surfaceReady || getWidth() == 0) {
			return;
		}
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		try {
			int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			int orientation = CameraUtils.getDisplayOrientation(info, rotation);
			camera.setDisplayOrientation(orientation);
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = choosePreviewSize(params, orientation % 180 == 0 ? getWidth() : getHeight(),
					orientation % 180 == 0 ? getHeight() : getWidth());
			if (size != null) {
				params.setPreviewSize(size.width, size.height);
				camera.setParameters(params);
			}
			camera.setPreviewDisplay(surface.getHolder());
			camera.startPreview();
			previewing = true;
		} catch (IOException | RuntimeException e) {
			host.onCameraFail(new CameraHost.FailureReason(CameraHost.FailureReason.Reason.UNKNOWN, e));
		}
	}

	/** The supported preview size nearest the view's aspect ratio, the larger one on a tie. */
	private Camera.Size choosePreviewSize(Camera.Parameters params, int width, int height) {
		Camera.Size best = null;
		float ratio = (float) width / height;
		if (params.getSupportedPreviewSizes() == null) {
			return null;
		}
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			float diff = Math.abs((float) size.width / size.height - ratio);
			float bestDiff = best == null ? Float.MAX_VALUE : Math.abs((float) best.width / best.height - ratio);
			if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		return best;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		surface.layout(0, 0, r - l, b - t);
		if (changed) {
			startPreview();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		surface.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}
}
