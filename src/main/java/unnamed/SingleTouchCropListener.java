/*
 * Moves a CropImageView's crop rectangle so its center follows a single finger, once the touch has
 * lasted more than 100 ms.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belranix.android.utils.image.crop.CropImageView;

public class SingleTouchCropListener implements View.OnTouchListener {

	private long touchDownTime;
	private long lastMoveTime = 0;
	private int moveDelayMs = 100;
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			touchDownTime = System.currentTimeMillis();
		} else if( event.getAction() == MotionEvent.ACTION_UP ) {
			// noop
		} else if( System.currentTimeMillis() - lastMoveTime > moveDelayMs
				&& System.currentTimeMillis() - touchDownTime > moveDelayMs ) {
			CropImageView cropImageView = (CropImageView) v;
			Rect cropRect = cropImageView.getCropRect();
			int rectCenterX = cropRect.left + (cropRect.width()/2);
			int rectCenterY = cropRect.top + (cropRect.height()/2);
			
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			// The rect keeps its size and shifts so its center lands on the touch point; e.g. a
			// rect spanning x 100 to 300 has center 200, so a touch at 250 moves it to 150 to 350.
			int deltaX = x - rectCenterX;
			int deltaY = y - rectCenterY;
			
			cropRect.left += deltaX;
			cropRect.top += deltaY;
			cropRect.right += deltaX;
			cropRect.bottom += deltaY;
			
			DebugLog.logVerbose("TEST","delta: " +  deltaX + " "  + deltaY); 
			
			cropImageView.setCropRect(cropRect);
		}

		return true;
	}
}
