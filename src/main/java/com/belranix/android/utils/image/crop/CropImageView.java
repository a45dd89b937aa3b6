package com.belranix.android.utils.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap scaled to fit, centred, with a square red crop outline kept inside the visible
 * image.
 */
public class CropImageView extends ImageView {
	
	private boolean cropVisible=false;
	private Paint paint = new Paint();
	private Rect cropRect, displayRect;
	private int offsetX=0, offsetY=0; // where the image is in the view
	private int imageWidth=0, imageHeight=0; // the size of the displayed bitmap
	private int displayWidth=0, displayHeight=0; // how big the image appears on the screen
	private int originalWidth=0; 

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
	}
	

	
	/**
	 * The rectangle is in view coordinates. It is ignored until a bitmap and a view size have
	 * produced displayRect.
	 */
	public void setCropRect(Rect imageRect) {
		if (displayRect==null) {
			return;
		}
		//only deal with integers.
		int x=imageRect.left;
		int y=imageRect.top;
		// the crop area is a square with the side of the selected width
		int width=imageRect.width();
		
		//Adjust size based on relative sizes of the selected area and the entire viewable area
		if (width > Math.abs(this.displayRect.width())) {
			width=Math.abs(this.displayRect.width());
			x=displayRect.left;
		} else {
			//Adjust position based on viewable area
			x=Math.min(Math.max(displayRect.left, imageRect.left), displayRect.right - width);
		}
		if (width > this.displayRect.height()) {
			width=displayRect.height();
			y=displayRect.top;
		} else {
			//Adjust position based on viewable area
			y=Math.min(Math.max(displayRect.top, imageRect.top), displayRect.bottom - width);
		}

		//reset the crop paint area to be smaller
		if (cropRect != null)
			invalidateCropRect();
		// The old outline was invalidated first so that its pixels get redrawn and erased.
		cropRect = new Rect(x, y, x + width, y + width);
		invalidateCropRect();

		cropVisible = true;
	}

	private void invalidateCropRect() {
		// The 2-pixel margin covers the half of the 3-pixel stroke drawn outside the edges.
		this.invalidate(cropRect.left-2, cropRect.top-2, cropRect.right+2, cropRect.bottom+2);
		
	}

	public Rect getCropRect() {
		if (cropRect==null) {
			// Before any crop is set, callers get an empty rectangle rather than null. Otherwise
			// they get a copy.
			return new Rect(0,0,0,0);
		}
		return new Rect(cropRect);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropVisible) {
			// cropVisible only becomes true after cropRect is assigned, so this never draws a null
			// rectangle.
			canvas.drawRect(cropRect, paint);
		}
	}
	
	
	@Override
	public void setImageBitmap(Bitmap b) {
		super.setImageBitmap(b);
		if (b==null || b.getWidth()<=0 || b.getHeight()<=0) {
			this.displayRect = new Rect(0,0,0,0);
			offsetX=0;
			offsetY=0;
			displayHeight=0;
			displayWidth=0;
			originalWidth=0;
			imageWidth=0;
			imageHeight=0;
			cropVisible=false;
		} else {
			this.imageHeight=b.getHeight();
			this.imageWidth=b.getWidth();
		}
		updateDisplayRect();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDisplayRect();
	}
	
	
	private void updateDisplayRect() {
		
		// Skipping zero sizes avoids dividing by zero below. A later size change or bitmap
		// retries.
		if (imageHeight<=0 || imageWidth<=0 ||  getHeight()<=0) {
			return;
		}
		originalWidth=imageWidth;
		offsetX=0;
		offsetY=0;
		//This checks how the image is being scaled
		if ((float)getWidth() / getHeight() >= (float)imageWidth / imageHeight) {
			//we're using height as the scaling here
			displayHeight = getHeight();
			displayWidth = (int)(imageWidth *((float)getHeight()/imageHeight));
			//this assumes we're scaling to accomodate the height only
			offsetX=(getWidth()-displayWidth)/2;
		} else {
			//scaling based on full width
			displayWidth = getWidth();
			displayHeight = (int)(imageHeight*((float)getWidth()/imageWidth));
			offsetY=(getHeight()-displayHeight)/2;
		}
		
		displayRect = new Rect(offsetX, offsetY, offsetX+displayWidth, offsetY+displayHeight);
		//reset the selection area to be the displayable area
		setCropRect(displayRect);
	}
	
	public Rect getSelectedRectangle() {
		Rect resRect = null;		
		if (displayWidth > 0) {
		    // This maps view coordinates back to bitmap pixels. With originalWidth 200 and
		    // displayWidth 400, scale is 0.5, so crop left 100 at offset 0 gives 50.
		    float scale = (float)originalWidth / (float)displayWidth;  
			resRect = new Rect((int)(((float)(cropRect.left - offsetX)) * scale), 
				(int)(((float)(cropRect.top - offsetY)) * scale), 
						(int)(((float)(cropRect.right - offsetX)) * scale), 
				(int)(((float)(cropRect.bottom - offsetY)) * scale));
		} else {
			resRect = new Rect(0, 0, 0, 0);
		}
		
		return resRect;		
	}

}
