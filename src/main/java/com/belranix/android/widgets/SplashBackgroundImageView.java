/*
 * Shows a fixed background drawable in a center-cropping image view, reading only the crop
 * position from the first CenterCropImageView attribute, which defaults to 0.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.branovan.android.R;


public class SplashBackgroundImageView extends CenterCropImageView {

	public SplashBackgroundImageView(Context context) {
		super(context);
	}

	public SplashBackgroundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SplashBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CenterCropImageView, 0, 0);
		
		// If decoding the drawable runs out of memory, the error is printed and a collection is
		// requested, so construction finishes without throwing.
		try {
			setImageResource(R.drawable.funfunnel_background_image);
			
			setCenterCropPosition(a.getInteger(0, 0));
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} finally {
			// The typed array is recycled on every path, including after an out-of-memory error.
			a.recycle();
		}
	}

}
