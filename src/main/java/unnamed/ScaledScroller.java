/*
 * A Scroller whose timed scrolls last durationScale times the requested duration; the default of
 * 1.0 leaves them unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
	private double durationScale = 1.0;

	public ScaledScroller(Context context, Interpolator interpolator){
		super(context, interpolator);
	}

	public void setDurationScale(double scale){
		durationScale = scale;
	}

	/**
	 * The product is truncated: 250 ms at scale 0.5 runs 125 ms, and 333 ms at 0.5 runs 166 ms.
	 */
	@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration){
			// Scale the requested duration
			super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
		}
}
