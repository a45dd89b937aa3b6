/*
 * Draws one bitmap stretched into the view's bounds minus an inset, using cached source and
 * destination rectangles that are resized whenever the bitmap or the view size changes. A null or
 * recycled bitmap draws nothing. setImage stores the bitmap and schedules a redraw, and subclasses
 * set inset.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomImageView extends View
{

	private Bitmap image;
	Paint drawPaint;
	Rect srcRect;
	Rect dstRect;

	protected int inset = 0;

	/**
	 * Shared by all instances; subclasses convert it from dp to pixels to get their inset.
	 */
	public static int baseScale = 1;

	public CustomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomImageView(Context context)
	{
		super(context);
	}

	private Paint getDrawPaint()
	{
		if (drawPaint == null)
		{
			drawPaint = new Paint();
			drawPaint.setAntiAlias(true);
			drawPaint.setFilterBitmap(true);
			drawPaint.setDither(true);
		}
		return drawPaint;
	}

	private Rect getSrcRect()
	{
		if (srcRect == null)
		{
			if (getImage() != null && !getImage().isRecycled())
			{
				// With no usable bitmap the rect starts empty and is resized below once a bitmap
				// is present.
				srcRect = new Rect(0, 0, getImage().getWidth(), getImage().getHeight());
			}
			else
			{
				srcRect = new Rect(0, 0, 0, 0);
			}
		}

		if (getImage() != null && !getImage().isRecycled())
		{
			if (srcRect.height() != getImage().getHeight() || srcRect.width() != getImage().getWidth())
			{
				srcRect.set(0, 0, getImage().getWidth(), getImage().getHeight());
			}
		}

		return srcRect;
	}

	private Rect getDstRect()
	{
		if (dstRect == null)
		{
			// Top is inset twice while bottom is not inset, so the height equals getHeight() -
			// 2*inset, as the check below expects; e.g. a 100x100 view with inset 2 gives (2, 4,
			// 98, 100), which is 96x96.
			dstRect = new Rect(inset, inset * 2, getWidth() - inset, getHeight());
		}

		if (dstRect.height() != getHeight() - inset * 2 || dstRect.width() != getWidth() - inset * 2)
		{
			dstRect.set(inset, inset * 2, getWidth() - inset, getHeight());
		}
		return dstRect;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (getImage() != null && !getImage().isRecycled())
		{
			canvas.drawBitmap(getImage(), getSrcRect(), getDstRect(), getDrawPaint());
		}
	}

	public Bitmap getImage()
	{
		return image;
	}

	public void setImage(Bitmap image)
	{
		this.image = image;
		this.invalidate();
	}

}
