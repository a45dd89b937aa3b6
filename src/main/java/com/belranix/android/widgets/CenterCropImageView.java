/*
 * Scales its drawable to cover the padded content area, like center crop, but can align the
 * overflow to the start, center or end. Whenever the view has a drawable and a non-zero size, the
 * drawable's intrinsic size goes into scaleWidth and scaleHeight. applyCenterCrop then sets a
 * scale-and-translate image matrix from those values. This runs on size changes and when an image
 * is set after layout.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branovan.android.R;

public class CenterCropImageView extends ImageView {

	/**
	 * These stay -1 until a drawable is measured on a laid-out view.
	 */
	private int scaleWidth = -1;
	private int scaleHeight = -1;
	private int centerCropPosition = 0;

	public CenterCropImageView(Context context) {
		super(context);
	}

	public CenterCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

	public CenterCropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CenterCropImageView, 0, 0);

		try {
			// Reads the first attribute of the styleable; the default 0 centers the image.
			setCenterCropPosition(a.getInteger(0, 0));
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			System.gc();
		} finally {
			a.recycle();
		}
	}

	public void setScaleWidth(int scaleWidth) {
		this.scaleWidth = scaleWidth;
	}

	public void setScaleHeight(int scaleHeight) {
		this.scaleHeight = scaleHeight;
	}

	public void setCenterCropPosition(int position) {
		centerCropPosition = position;
	}

	private void applyCenterCrop() {
		setScaleType(ScaleType.MATRIX);
		int imageWidth = scaleWidth;
		int imageHeight = scaleHeight;
		float scale;
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float scaledWidth = 0;
		float scaledHeight = 0;
		float translationX = 0;
		float translationY = 0;

		// Cross-multiplying compares aspect ratios without dividing. When the image is wider than
		// the area, the image is fitted to the height and the overflow is horizontal.
		if (imageWidth * availableHeight > availableWidth * imageHeight) {
			scale = (float) availableHeight / (float) imageHeight;
			scaledWidth = imageWidth * scale;
			// Example: a 200x100 image in a 100x100 area gives scale 1 and width 200. The shift is
			// -100 times the factor: -50 when centered, 0 at the start, -100 at the end.
			translationX = (availableWidth - scaledWidth) * getTranslationSize();
		} else {
			scale = (float) availableWidth / (float) imageWidth;
			scaledHeight = imageHeight * scale;
			translationY = (availableHeight - scaledHeight) * getTranslationSize();
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The translation is truncated to whole pixels.
		matrix.postTranslate((int) translationX, (int) translationY);

		setImageMatrix(matrix);
	}

	// 1 aligns to the start, 2 to the end, anything else centers
	private float getTranslationSize() {
		float translationSize = 0.5f;
		switch (centerCropPosition) {
		case 1:
			translationSize = 0.0f;
			break;
		case 2:
			translationSize = 1.0f;
			break;
		default:
			break;
		}

		return translationSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Skipping zero sizes avoids a zero scale.
		if (getDrawable() != null && w > 0 && h > 0) {
			setScaleWidth(getDrawable().getIntrinsicWidth());
			setScaleHeight(getDrawable().getIntrinsicHeight());
			applyCenterCrop();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Covers images set after layout; before layout, onSizeChanged applies the crop instead.
		cropLaidOutDrawable();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		cropLaidOutDrawable();
	}

	private void cropLaidOutDrawable() {
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			setScaleWidth(drawable.getIntrinsicWidth());
			setScaleHeight(drawable.getIntrinsicHeight());
			applyCenterCrop();
		}
	}

}
