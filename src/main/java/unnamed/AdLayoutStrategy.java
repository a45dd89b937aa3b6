/*
 * Contract for the banner's show animation. BannerAdFeature sets the holder, start and refresh
 * delays, a 50 dp offset, the end action, the listener and the position corrector through these
 * setters, then calls startAnimation.
 */
package unnamed;

import android.view.View;

public interface AdLayoutStrategy {

	void stopAnimation();

	void setOffset(int offset);

	void setStartDelay(long delay);

	void setAdHolder(View adView);

	void setAnimationListener(AdAnimationListener animationListener);

	void setEndAction(Runnable runnable);

	void setPositionCorrector(AdSlot adPositioner);

	void setNeedsPositionCorrection(boolean needsPositionCorrection);

	void setViewsToTranslate(View... viewsToTranslate);

	void startAnimation();

	void setDelay(long delay);

	void setAnimateOtherViews(boolean animateOtherViews);

}
