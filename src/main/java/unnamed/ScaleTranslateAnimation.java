/*
 * Reveals the ad holder with view animations: a vertical scale from 0.01 to 1 pivoting at the
 * offset, delayed by startDelay and kept in its final state. A matching upward translate is
 * prepared for extraView, which carries the end listener when set; otherwise the scale carries it.
 * If the holder is already animating, no scale starts and the running animation gets the end
 * listener instead. stopAnimation resets both animations and detaches listeners from the animated
 * views.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class ScaleTranslateAnimation extends AnimationBase implements AdLayoutStrategy {

	private ScaleAnimation scaleAnim;
	private TranslateAnimation translateAnim;
	private View extraView;
	private View animatedView;

	@Override
	public void stopAnimation() {
		if (scaleAnim != null) {
			// Listeners are removed along with reset and clearAnimation, so a stopped animation
			// does not run the end action.
			scaleAnim.reset();
			scaleAnim.setAnimationListener(null);
			scaleAnim = null;
		}
		if (translateAnim != null) {
			translateAnim.reset();
			translateAnim.setAnimationListener(null);
			translateAnim = null;
		}
		if (animatedView != null) {
			if (animatedView.getAnimation() != null) {
				animatedView.getAnimation().setAnimationListener(null);
			}
			animatedView.clearAnimation();
			animatedView = null;
		}
		if (extraView != null) {
			if (extraView.getAnimation() != null) {
				extraView.getAnimation().setAnimationListener(null);
			}
			extraView.clearAnimation();
		}
	}

	@Override
	public void startAnimation() {
		if (view == null) {
			return;
		}
		scaleAnim = null;
		// The pivot values are absolute pixels: x at 0 and y at the offset, so the holder unfolds
		// from that line.
		scaleAnim = new ScaleAnimation(1f, 1f, 0.01f,  1f, 0, (float) dpOffset);
		scaleAnim.setFillAfter(true);
		scaleAnim.setDuration(delay);
		scaleAnim.setStartOffset(startDelay);
		translateAnim = null;
		// Moves up by the same offset the scale pivots on.
		translateAnim = new TranslateAnimation(0, 0, 0, -1 * dpOffset);
		translateAnim.setDuration(delay);
		translateAnim.setStartOffset(startDelay);
		Animation.AnimationListener endAnimListener = createEndListener();
		if (extraView != null) {
			startTranslate(translateAnim, endAnimListener);
		} else {
			scaleAnim.setAnimationListener(endAnimListener);
		}
		if (view.getAnimation() != null) {
			DebugLog.logVerbose("adplacement", "view has already animation, no scale then");
			view.getAnimation().setAnimationListener(createEndListener());
		} else {
			view.startAnimation(scaleAnim);
			if (callback != null) {
				// The position corrector hears of the animation only when a new scale actually
				// starts.
				callback.onAdAnimating();
			}
			// Remembered so stopAnimation can clear it and detach its listener.
			animatedView = view;
		}
	}

	/**
	 * The end listener is set on the translateAnim field, which startAnimation passes in as
	 * translate.
	 */
	private void startTranslate(TranslateAnimation translate, Animation.AnimationListener endAnimListener) {
		View childView =  extraView;
		translateAnim.setAnimationListener(endAnimListener);
		// a view that is already animating only gets the animation set, not started
		if (!(childView instanceof ListView)) {
			if (childView.getAnimation() != null) {
				childView.setAnimation(translate);
			} else {
				childView.startAnimation(translate);
			}

		}
	}

	private Animation.AnimationListener createEndListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs the end action when the animation carrying this listener ends.
				endAction.run();
			}
		};
	}
}
