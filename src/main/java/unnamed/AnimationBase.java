/*
 * Holds the shared settings for ad layout animations: the setters store the target view, timings,
 * offset, end action, position corrector, extra views to shift and listener in protected fields.
 * Subclasses read these fields when their animation starts. Nothing here starts or stops an
 * animation.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimationBase implements AdLayoutStrategy {

	protected View view;
	protected long delay;
	protected long startDelay;
	protected int dpOffset;
	protected Runnable endAction;
	protected AdSlot callback;
	protected final List<View> extraViews = new ArrayList<View>();
	/**
	 * Defaults to true, so extra views and the view above ads move unless a caller turns this off.
	 */
	protected boolean animateChildren = true;
	protected boolean adjustForAd = false;
	protected AdAnimationListener listener;

	@Override
	public void setAdHolder(View view) {
		this.view = view;
	}

	@Override
	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}

	@Override
	public void setDelay(long delay) {
		this.delay = delay;
	}

	@Override
	public void setOffset(int dpOffset) {
		this.dpOffset = dpOffset;
	}

	@Override
	public void setEndAction(Runnable action) {
		this.endAction = action;
	}

	@Override
	public void setPositionCorrector(AdSlot callback) {
		this.callback = callback;
	}

	@Override
	public void setNeedsPositionCorrection(boolean corrrection) {
		this.adjustForAd = corrrection;
	}

	@Override
	public void setViewsToTranslate(View... views) {
		extraViews.clear();
		if (views != null) {
			for (View view:views) {
				if (view != null) {
					extraViews.add(view);
				}
			}
		}
	}

	@Override
	public void setAnimateOtherViews(boolean animate) {
		animateChildren = animate;
	}

	@Override
	public void setAnimationListener(AdAnimationListener listener) {
		this.listener = listener;
	}

}
