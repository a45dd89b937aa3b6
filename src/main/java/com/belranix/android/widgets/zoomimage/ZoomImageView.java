/*
 * Shows a bitmap scaled to fit the view and lets the user pinch-zoom and drag it, with one Matrix
 * shared by the touch handler, the scale listener and the layout code. fitToView runs from
 * onMeasure once the size is known and no soft keyboard seems to shrink the view. It sets the fit
 * scale, the centering offsets and the minTranslate limits, and onScale recomputes those limits
 * whenever the zoom changes. onTouchEvent passes each event to the ScaleGestureDetector first,
 * then pans in touch mode 1 while clamping translation between -minTranslate and 0. It records
 * hitLeft/hitRight so a gallery listener can tell whether a swipe reached an edge.
 */
package com.belranix.android.widgets.zoomimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import unnamed.AppUtils;
import unnamed.PhotoGallery;
import unnamed.DebugLog;

@SuppressLint("NewApi")
public class ZoomImageView extends ImageView {

	/**
	 * Called after each drag step so the surrounding gallery can adjust its scroll.
	 */
	private PhotoGallery.GallerySlideListener listener;
	/**
	 * Scratch buffer for Matrix.getValues, where index 2 is the X translation and index 5 the Y
	 * translation.
	 */
	float[] matrixValues;
	/**
	 * Margins that center the fitted image; offsetY is also raised by 20dp and floored at zero.
	 */
	float offsetX, offsetY;
	/**
	 * View size in pixels, taken from the measure specs in fitToView.
	 */
	float viewWidth, viewHeight;
	/**
	 * Drags and zoom-outs keep each translation between -minTranslate and 0.
	 */
	float minTranslateX, minTranslateY;
	// w and h of the image as scaled down to fit the view
	float imageWidth, imageHeight;
	
	/**
	 * Raw bitmap size, recorded in setImageBitmap and used for the fit scale.
	 */
	float bitmapWidth, bitmapHeight;
	
	/**
	 * Reports pinches to ScaleListener.
	 */
	ScaleGestureDetector scaleDetector;
	Context context;
	
	/**
	 * hitLeft/hitRight are set when a drag is clamped at that edge and cleared when the finger
	 * moves away from it; movedLeft/movedRight follow the same pattern in checkEdgesOnMove.
	 */
	private boolean hitLeft, hitRight, movedLeft,movedRight;
	private boolean dragging;
	/**
	 * Set by onScaleBegin so that a pinch ending in ACTION_UP is not taken as a tap.
	 */
	private boolean scaledSinceDown;
	
	//touch stuff
	Matrix matrix = new Matrix();
	/**
	 * 0 means idle, 1 a one-finger pan after ACTION_DOWN, 2 a pinch after onScaleBegin.
	 */
	int touchMode = 0;
	/**
	 * Previous move position, used to compute pan deltas.
	 */
	PointF lastPoint = new PointF();
	/**
	 * Press position, used for tap detection.
	 */
	PointF downPoint = new PointF();
	
	/**
	 * Zoom is relative to the fit scale, so 1 means the whole image just fits the view.
	 */
	float minZoom = 1f;
	float maxZoom = 3f; 
	
	float currentZoom = minZoom;
	/**
	 * While false, onMeasure refits the image; setImageBitmap clears it and only setMeasured sets
	 * it.
	 */
	private boolean measured = false;
	/**
	 * Pixels beyond the action bar height that isKeyboardVisible tolerates before it assumes a
	 * keyboard.
	 */
	private final int keyboardThreshold = 100;
	protected int actionBarSize = 0;
	/**
	 * When set, the next move resets lastPoint to the finger so the first delta is zero.
	 */
	private boolean resetLast = false;
	/**
	 * Separate previous-position tracker for checkEdgesOnMove, so it does not disturb lastPoint.
	 */
	private PointF startPoint = new PointF();
	
	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		DebugLog.logVerbose("belranix", "init ZoomImageView");
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// fitToView replaces this with setScale, which resets the whole matrix.
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		// MATRIX scale type draws with exactly this matrix, so each change must be pushed with
		// setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		
		  // If the theme lacks android:actionBarSize it stays 0 and the keyboard check uses only
		  // the fixed threshold.
		  if( actionBarSize == 0){
	            final TypedValue mTypedValue = new TypedValue();
	            // First: try with android:actionBarSize
	            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true)) {
	                actionBarSize = TypedValue.complexToDimensionPixelSize(mTypedValue.data,
	                        getResources().getDisplayMetrics());
	                
	             
	            }
		  }
	}
	
	public void setShouldResetLast(boolean shouldReset){
		this.resetLast = shouldReset;
		
	}
	
/**
 * Pans horizontally by distanceX with drag-style edge clamping and only updates the matrix.
 * Example: transX -50, minTranslateX 200, distanceX 80 gives 30 > 0, so the delta becomes 50, the
 * image stops at 0 and hitLeft is set.
 */
public void translateClamped(int distanceX){
		
		float deltaX = distanceX;
		float deltaY = 0;
		matrix.getValues(matrixValues);
		float currentTransX = matrixValues[2];
		float currentTransY = matrixValues[5];
		
		// Zoomed size in pixels, compared against the view to decide which axes may move.
		int currW = Math.round(imageWidth * currentZoom);
		int currH = Math.round(imageHeight * currentZoom);
		
		if (currW < viewWidth) {
			// image narrower than the view: no horizontal movement
			deltaX = 0;
			// deltaY is 0 here, so this only pulls back an image already outside the vertical
			// range.
			if (currentTransY + deltaY > 0)
				deltaY = -currentTransY;
			else if (currentTransY + deltaY < -minTranslateY) {
				deltaY = -(currentTransY + minTranslateY);
			}
		} else if (currH < viewHeight) {
			if (currentTransX + deltaX > 0) {
				deltaX = -currentTransX;
				hitLeft = true;
			} else if (currentTransX + deltaX < -minTranslateX) {
				deltaX = -(currentTransX + minTranslateX);
				hitRight = true;
			}
		} else {
			if (currentTransX + deltaX > 0) {
				deltaX = -currentTransX;
				hitLeft = true;
			} else if (currentTransX + deltaX < -minTranslateX) {
				deltaX = -(currentTransX + minTranslateX);
				hitRight = true;
			}
			if (currentTransY + deltaY > 0)
				deltaY = -currentTransY;
			else if (currentTransY + deltaY < -minTranslateY) {
				deltaY = -(currentTransY + minTranslateY);
			}
		}
		
		matrix.postTranslate(deltaX, deltaY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Becomes false only when a drag hits a horizontal edge while the image exceeds the view
		// on both axes, reporting the event as not consumed.
		boolean ignored = true;
		float deltaX = 0, deltaY = 0;
		// The detector sees each event first, so onScaleBegin can switch to mode 2 before the move
		// branch checks for mode 1.
		scaleDetector.onTouchEvent(event);
		matrix.getValues(matrixValues);
		float currentTransX = matrixValues[2];
		float currentTransY = matrixValues[5];

		PointF current = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(event.getX(), event.getY());
			startPoint.set(lastPoint);
			downPoint.set(lastPoint);
			touchMode = 1;
			scaledSinceDown = false;
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			dragging = false;
			// With no pinch, under 30 pixels of travel on each axis counts as a tap; down at
			// (100,100) and up at (120,110) gives 20 and 10, so performClick runs.
			int xDiff = (int) Math.abs(current.x - downPoint.x);
			int yDiff = (int) Math.abs(current.y - downPoint.y);
			if (!scaledSinceDown && xDiff < 30 && yDiff < 30) {
				performClick();
			}
		// ACTION_UP falls through to here.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {	
				
				if(resetLast)
				{
					lastPoint.set(current);
					resetLast = false;
				}
				deltaX = current.x - lastPoint.x;
				deltaY = current.y - lastPoint.y;
				// Moving away from an edge clears that edge's flag; the clamping below may set it
				// again.
				if(Float.compare(deltaX, 0) < 0){
					hitLeft = false;
				}
				else if(Float.compare(deltaX, 0) > 0){
					hitRight = false;
				}
				int currW = Math.round(imageWidth * currentZoom);
				int currH = Math.round(imageHeight * currentZoom);
				
				if(currW < viewWidth)
				{
					// only vertical movement
					deltaX = 0;
					if(currentTransY + deltaY > 0)
						deltaY = -currentTransY;
					else if(currentTransY + deltaY < -minTranslateY){
						deltaY =  -(currentTransY + minTranslateY);
					}
				}
				else if(currH < viewHeight)
				{
					// only horizontal movement
					deltaY = 0;
					if(currentTransX + deltaX > 0){
						deltaX = -currentTransX;
						hitLeft = true;
					}else if(currentTransX + deltaX < -minTranslateX){
						deltaX = -(currentTransX + minTranslateX);
						hitRight = true;
					}
				}
				else
				{
					// Example: transX -10 and delta +25 gives 15 > 0, so delta becomes 10, the
					// image lands at 0 and hitLeft is set.
					if(currentTransX + deltaX > 0){
						deltaX = -currentTransX;
						hitLeft = true;
						ignored =false;
					}	else if(currentTransX + deltaX < -minTranslateX){
						deltaX = -(currentTransX + minTranslateX);
						hitRight = true;
						ignored = false;
					}
					if(currentTransY + deltaY > 0)
						deltaY = -currentTransY;
					else if(currentTransY + deltaY < -minTranslateY){
						deltaY = -(currentTransY + minTranslateY);
					}
				}
				// Post-translation shifts the image without touching its scale.
				matrix.postTranslate(deltaX, deltaY);
				lastPoint.set(current.x, current.y);
				// The listener runs after every pan step, even a fully clamped one.
				if(listener !=null)
					listener.adjustZoomScroll();
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			break;
		}

		// The matrix is pushed on every event, including down and up.
		setImageMatrix(matrix);
		invalidate();
		return ignored;
	}
	
	/**
	 * Sets movedLeft/movedRight from the move since the previous call without moving the image;
	 * the adjusted deltaX stays local and only X is checked.
	 */
	public void checkEdgesOnMove(MotionEvent event) {
		
		float deltaX = 0;
		matrix.getValues(matrixValues);
		float currentTransX = matrixValues[2];
		PointF current = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {	
				deltaX = current.x - startPoint.x;
				if(Float.compare(deltaX, 0) < 0){
					movedLeft = false;
				}
				else if(Float.compare(deltaX, 0) > 0){
					movedRight = false;
				}
				int currW = Math.round(imageWidth * currentZoom);
				int currH = Math.round(imageHeight * currentZoom);
				
				// An image narrower than the view leaves the flags as they are.
				if(currW < viewWidth)
				{
				
				}
				else if(currH < viewHeight)
				{
					if(currentTransX + deltaX > 0){
						deltaX = -currentTransX;
						movedLeft = true;
					}else if(deltaX + currentTransX < -minTranslateX){
						deltaX = -(currentTransX + minTranslateX);
						movedRight = true;
					}
				}
				else
				{
					if(currentTransX + deltaX > 0){
						movedLeft = true;
					}	else if(currentTransX + deltaX < -minTranslateX){
						movedRight = true;
					}
				}
				startPoint.set(current);
			}
			break;

		}
	}
	
	/**
	 * Applies pinch zoom to the shared matrix, holding currentZoom within minZoom..maxZoom.
	 */
	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			DebugLog.logVerbose("skoutzoom", "ZoomImageView: onScaleBegin");
			touchMode = 2;
			scaledSinceDown = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			DebugLog.logVerbose("skoutzoom", "ZoomImageView: onScale");
			// Each event's factor is limited to 0.85..1.15.
			float scaleFactor = (float) Math.min(Math.max(.85f, detector.getScaleFactor()), 1.15);
			float origScale = currentZoom;
			currentZoom *= scaleFactor;
			// Example: zoom 2.8 times 1.15 is 3.22, so zoom becomes 3 and the factor 3/2.8 ≈
			// 1.071, landing exactly on maxZoom.
			if (currentZoom > maxZoom) {
				currentZoom = maxZoom;
				scaleFactor = maxZoom / origScale;
			} else if (currentZoom < minZoom) {
				currentZoom = minZoom;
				scaleFactor = minZoom / origScale;
			}
			
			// Same limit formulas as fitToView, using the new zoom.
			minTranslateX = ((viewWidth * currentZoom) - viewWidth) - (2 * offsetX * currentZoom);
			minTranslateY = (imageHeight * currentZoom) - viewHeight;
			
			// While either zoomed dimension still fits the view, scaling is centered on the view;
			// otherwise it follows the pinch focus.
			if (imageWidth * currentZoom <= viewWidth || imageHeight
					* currentZoom <= viewHeight) {
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
				DebugLog.logVerbose("skoutzoom", "scale: " + scaleFactor + " bmWidth: " + bitmapWidth + " height: " + viewHeight);
				// Translation is corrected only when shrinking.
				if(scaleFactor < 1){
					matrix.getValues(matrixValues);
					float currentTransX = matrixValues[2];
					float currentTransY = matrixValues[5];
					if(scaleFactor < 1){
						// A narrow image has only Y corrected; otherwise only X.
						if (Math.round(imageWidth * currentZoom) < viewWidth) {
							if (currentTransY  < -minTranslateY) {
								matrix.postTranslate(0, -(currentTransY + minTranslateY));
							} else if (currentTransY > 0){
								matrix.postTranslate(0, -currentTransY);
							}
	
						} else {
							if (currentTransX  < -minTranslateX) {
								matrix.postTranslate(-(currentTransX + minTranslateX), 0);
							} else if (currentTransX > 0){
								matrix.postTranslate(-currentTransX, 0);
							}
						}
					}
				}
			} else {
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
				DebugLog.logVerbose("skoutzoom", "scale: " + scaleFactor + " bmWidth: " + bitmapWidth + " height: " + viewHeight);
				matrix.getValues(matrixValues);
				float currentTransX = matrixValues[2];
				float currentTransY = matrixValues[5];
				if (scaleFactor < 1) {
					if (currentTransX < -minTranslateX) {
						matrix.postTranslate(-(currentTransX + minTranslateX), 0);
					} else if (currentTransX > 0) {
						matrix.postTranslate(-currentTransX, 0);
					}
					if (currentTransY < -minTranslateY)
						matrix.postTranslate(0, -(currentTransY + minTranslateY));
					else if(currentTransY  > 0)
						matrix.postTranslate(0, -currentTransY);
				}
			}
			invalidate();
			return true;
		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The next onMeasure refits for the new bitmap; a null bitmap keeps the old sizes.
		measured = false;
		super.setImageBitmap(bm);
		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
		}
	}
	
	/**
	 * Takes effect at the next onScale.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isMeasured() || isKeyboardVisible(widthMeasureSpec, heightMeasureSpec)) {
			return;
		}
		fitToView(widthMeasureSpec, heightMeasureSpec);
	}

	
	/**
	 * Subtracts this view's offered height from the display height below the visible frame's top;
	 * a gap over actionBarSize plus 100 counts as a keyboard. Example: display 1920, top 75,
	 * content 1500, bar 168 gives 345 > 268, so true. The context must be an Activity.
	 */
	private boolean isKeyboardVisible(int widthMeasureSpec, int heightMeasureSpec){
		int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
		Activity activity = (Activity)getContext();
		Rect r = new Rect();
		Window w = activity.getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		int top = r.top;
	
		
		Display display = activity.getWindowManager().getDefaultDisplay();	
		int totalHeight = display.getHeight() - top;
		
		int rawHeight = totalHeight - contentHeight;
		
		
		if(rawHeight > keyboardThreshold + actionBarSize) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Example: a 1080x1500 view and a 2000x1000 bitmap give scales 0.54 and 1.5, so 0.54 is used,
	 * offsetX 0 and offsetY (1500-540)/2 = 480 minus 20dp.
	 */
	public void fitToView(int widthMeasureSpec, int heightMeasureSpec) {
		
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		
		
		//Scale the image to fit view.
		float scaleX = viewWidth / bitmapWidth;
		float scaleY = viewHeight / bitmapHeight;
		float scale = Math.min(scaleX, scaleY);
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		// A refit always returns to the unzoomed state.
		currentZoom = minZoom;
		Activity activity = (Activity)getContext();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		
		
		offsetY = viewHeight - scale * bitmapHeight;
		offsetX = viewWidth - scale * bitmapWidth;
		offsetY /= 2;
		offsetY = offsetY - AppUtils.dpToPxWithContext(20, getContext());
		if(offsetY < 0){
			offsetY = 0;
		}
		offsetX /= 2;
		matrix.postTranslate(offsetX, offsetY);
		
		
		// Equals scale times bitmapWidth.
		imageWidth = viewWidth - (2 * offsetX);
		imageHeight = scale * bitmapHeight;
		
		minTranslateX = ((viewWidth * currentZoom) - viewWidth) - (2 * offsetX * currentZoom);
		minTranslateY = (imageHeight * currentZoom) - viewHeight;
		
		setImageMatrix(matrix);
	}

	public boolean isZooming() {
		return touchMode == 2;
	}
	
	/**
	 * True only after a pinch zoomed past the fit scale, until the next fit.
	 */
	public boolean isZoomedIn(){
		return Float.compare(currentZoom, minZoom) > 0;
	}

	public boolean isHitLeft() {
		return hitLeft;
	}
	
	public boolean isHitRight() {
		return hitRight;
	}
	
	public boolean isMeasured() {
		return measured;
	}

	public void setMeasured(boolean measured) {
		this.measured = measured;
	}

	public boolean isMovedLeft() {
		return movedLeft;
	}

	public boolean isMovedRight() {
		return movedRight;
	}

	public PhotoGallery.GallerySlideListener getLst() {
		return listener;
	}

	public void setLst(PhotoGallery.GallerySlideListener listener) {
		this.listener = listener;
	}
		
	
}
