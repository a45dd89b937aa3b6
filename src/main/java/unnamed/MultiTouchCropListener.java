/*
 * Moves the crop rectangle of a CropImageView with one finger and resizes it with a two-finger
 * pinch. touchPoints keeps the last finger positions between events. lastMultiTouchTime blocks
 * one-finger dragging for 200 ms after any two-finger event, so lifting one finger of a pinch does
 * not make the rectangle jump. The static initializer throws below API level 5, and
 * CropTouchHandler catches that through ensureLoaded.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belranix.android.utils.image.crop.CropImageView;

public class MultiTouchCropListener implements View.OnTouchListener {
	static {
		try {
			DebugLog.logVerbose("TEST","SDK_INT" + android.os.Build.VERSION.SDK_INT);
			// SDK 5 is only a rough check for multi-touch support
			if (android.os.Build.VERSION.SDK_INT < 5)
				throw new RuntimeException("multi touch not available");
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	public static void ensureLoaded() {}
	
	private Point[] touchPoints = new Point[2]; 
	private long lastMultiTouchTime = 0;
	private int touchDelayMs = 200;
	private long touchDownTime;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		if( event.getPointerCount()==1 ) {
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				touchPoints[0] = new Point((int) event.getX(0), (int) event.getY(0));
				touchDownTime = System.currentTimeMillis();
			} else if( event.getAction() == MotionEvent.ACTION_UP ) {
				touchPoints[0] = null;
				touchPoints[1] = null;
			} else if( System.currentTimeMillis() - lastMultiTouchTime > touchDelayMs && System.currentTimeMillis() - touchDownTime > touchDelayMs) {
				CropImageView cropImageView = (CropImageView) v;
				Rect cropRect = cropImageView.getCropRect();
				
				int deltaX = (int) event.getX() - touchPoints[0].x;
				int deltaY = (int) event.getY() - touchPoints[0].y;
				touchPoints[0].x = (int) event.getX();
				touchPoints[0].y = (int) event.getY();
				
				cropRect.left += deltaX;
				cropRect.top += deltaY;
				cropRect.right += deltaX;
				cropRect.bottom += deltaY;
				
				cropImageView.setCropRect(cropRect);
			}
		} else if( event.getPointerCount()==2 ) {
			long nowTime = System.currentTimeMillis();
			lastMultiTouchTime = nowTime;

			// The masked action is compared so that a second finger's down event is recognized
			// whatever pointer index the action carries.
			if( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ) {

				touchPoints[1] = new Point((int) event.getX(1), (int) event.getY(1));
			} else if( event.getAction() == MotionEvent.ACTION_UP ) {
				touchPoints[0] = null;
				touchPoints[1] = null;
			} else {
				if( touchPoints[1]==null ) {
					touchPoints[1] = new Point((int) event.getX(1), (int) event.getY(1));
				}
				// The distance is measured between the previous points and again between the
				// current ones; the difference is the pinch amount.
				double touch0Dist = distance(touchPoints[0], touchPoints[1]);
				
				touchPoints[0] = new Point((int) event.getX(0), (int) event.getY(0));
				touchPoints[1] = new Point((int) event.getX(1), (int) event.getY(1));
				double touch1Dist = distance(touchPoints[0], touchPoints[1]);
				
				
				if( touch0Dist > 0 && touch1Dist > 0 ) {
					double distDiff = touch1Dist - touch0Dist;

					
					CropImageView cropImageView = (CropImageView) v;
					Rect cropRect = cropImageView.getCropRect();

					if( distDiff < 0) {
						// keep the crop rect at least 50 wide when shrinking
						if(cropRect.width() + distDiff < 50) {
							distDiff = 50 - cropRect.width();
						}
					}
					
 
					double newWidth = distDiff + cropRect.width();

					// inflateSize equals distDiff, and half of it is applied to every side, so
					// width and height change by about the same amount. With width 300 and a
					// change of -50, each side moves in by 25.
					double inflateSize = newWidth - cropRect.width();

					cropRect.left -= ((int) inflateSize)/2;
					cropRect.right += ((int) inflateSize)/2;
					
					 
					cropRect.top -= ((int) inflateSize)/2;
					cropRect.bottom += ((int) inflateSize)/2;
					
					cropImageView.setCropRect(cropRect);
					
				}
			}
		}
		
		return true;
	}
	
	private double distance(Point p1, Point p2) {
		return Math.sqrt( Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2) );
	}
	
}
