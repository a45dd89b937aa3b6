/*
 * Forwards crop-view touches to a multi-touch or single-touch listener, chosen by whether
 * MultiTouchCropListener's static check passed when this class was initialized.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class CropTouchHandler implements View.OnTouchListener {

	private static boolean multiTouchSupported;
	View.OnTouchListener delegate;
	static {
		try {
			MultiTouchCropListener.ensureLoaded();
			multiTouchSupported = true;
		} catch(Throwable t) {
			DebugLog.logVerbose("app","exif not available");
			multiTouchSupported = false;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The delegate is created on the first touch and reused, so its per-gesture state persists
		// between events.
		if( delegate==null ) {
			if( multiTouchSupported ) {
				delegate = new MultiTouchCropListener();
			} else {
				delegate = new SingleTouchCropListener();
			}
		}
		
		return delegate.onTouch(v, event);
	}
}
