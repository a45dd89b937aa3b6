/*
 * Wraps a single full-size image view, choosing ZoomImageView when the pinch listener class can be
 * loaded and a plain ImageView otherwise.
 */
package com.belranix.android.widgets.zoomimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class ZoomImageWrapper extends FrameLayout {

	/**
	 * Decided once, when the class loads.
	 */
	private static boolean supported = false;

	private ImageView imageView;

	static {
		// Catches Throwable because a missing class fails with a linkage Error rather than an
		// Exception.
		try {
			new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			};
			supported = true;
		} catch (Throwable t) {
			supported = false;
		}
	}

	public ZoomImageWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageView();
	}

	public ZoomImageWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initImageView();
	}

	private void initImageView() {
		if (supported) {
			imageView = new ZoomImageView(getContext());
		} else {
			imageView = new ImageView(getContext());
		}

		// The image view fills the frame.
		FrameLayout.LayoutParams vlp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(imageView, vlp);
	}

	public ImageView getImageView() {
		return imageView;
	}

}
