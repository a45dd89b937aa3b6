/*
 * Shows its drawable scaled to fill the view width through the image matrix, then draws everything
 * shifted up by a third of the view height, so an upper band of the image falls outside the view.
 * setFrame recomputes the scale on every frame change, which only has an effect while the MATRIX
 * scale type set in the constructor stays in place.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropStartImageView extends ImageView
{

	public CropStartImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initScaleType();
	}
	
	private void initScaleType()
	{
		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Integer division: a 300 px tall view draws its content 100 px higher.
		canvas.translate(0f, -(this.getHeight()/3));

		super.onDraw(canvas);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		// Scale the image to the view width, anchored at the top-left corner
		Matrix m = getImageMatrix();
		if (getDrawable() != null)
		{
			// Example: a 720 px wide frame and a 360 px wide drawable give scale 2, applied to
			// both axes to keep the aspect ratio.
			float scale = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
			m.setScale(scale, scale, 0, 0);
			setImageMatrix(m);
		}
		
		return super.setFrame(l, t, r, b);

	}

}
