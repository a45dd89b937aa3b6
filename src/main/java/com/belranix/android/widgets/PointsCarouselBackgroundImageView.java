/*
 * ImageView that, once constructed, paints a fixed colour resource as its background and shows a
 * fixed carousel drawable over it.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branovan.android.R;

public class PointsCarouselBackgroundImageView extends ImageView {

	public PointsCarouselBackgroundImageView(Context context) {
		super(context);
		init(context, null, 0);
	}
	public PointsCarouselBackgroundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context, attrs, 0);
	}
	public PointsCarouselBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	protected void init(Context context, AttributeSet attrs, int defStyle) {
        setBackgroundColor(context.getResources().getColor(R.color.belranix_blue));
        // Running out of memory while decoding the large drawable is caught instead of crashing:
        // the trace is printed, a collection is requested, and the view keeps only its background
        // colour.
        try {
            setImageResource(R.drawable.pointspackages_carousel_bg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
	}
}
