/*
 * Reveals the ad holder by growing its vertical scale from 0 to 1 with property animators,
 * optionally sliding the view above the ads and the extra views up by the offset. The end action
 * fires when the slide of the view above the ads ends if there is one, otherwise when the scale
 * ends, in both cases after translations are reset. A positive start delay keeps the holder
 * invisible until the posted start. The listener hears onAdHide when the animators start and
 * onAdShow at each reset.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScaleSlideAnimation extends AnimationBase implements AdLayoutStrategy {

	private ObjectAnimator scaleAnimator;
	private ObjectAnimator translateAnimator;
	private final List<ObjectAnimator> childAnimators = new ArrayList<ObjectAnimator>();
	private View translateTarget;

	@Override
	public void stopAnimation() {
		if (scaleAnimator != null) {
			// Listeners are removed before cancel, because cancelling an animator still delivers
			// onAnimationEnd and would run the end action.
			scaleAnimator.removeAllListeners();
			scaleAnimator.cancel();
			scaleAnimator = null;
		}
		if (translateAnimator != null) {
			translateAnimator.removeAllListeners();
			translateAnimator.cancel();
			translateAnimator = null;
		}
		resetTranslation();
	}

	@Override
	public void startAnimation() {
		if (view == null) {
			return;
		}
		scaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
		scaleAnimator.setDuration(delay);
		// Cleared so a slide animator from an earlier run does not decide where the end listener
		// goes.
		translateAnimator = null;
		if (animateChildren) {
			Runnable translateEnd = new Runnable() {

				@Override
				public void run() {
					translateTarget.setTranslationY(0);
					resetTranslation();
					endAction.run();
				}
			};
			//Find the correct view above ads...
			translateTarget = callback != null ?
					callback.getViewAboveAds():
					null;
			//Only animate if the view exists
			if(translateTarget != null){
				translateAnimator = ObjectAnimator.ofFloat(translateTarget, "translationY", 0, -1 * dpOffset);
				// The slide runs 15 ms longer than the scale, so its end, which runs the end
				// action, comes after the scale finishes.
				translateAnimator.setDuration(delay + 15);
				translateAnimator.addListener(createEndListener(translateEnd));
			}
			childAnimators.clear();
			for (int i = 0; i < extraViews.size(); ++i) {
				ObjectAnimator childAnimator = ObjectAnimator.ofFloat(extraViews.get(i), "translationY", 0, -1 * dpOffset);
				childAnimator.setDuration(delay);
				childAnimators.add(childAnimator);
			}
		}
		// The end listener goes on exactly one animator, the slide when it exists and the scale
		// otherwise, so the end action runs once per start.
		if (translateAnimator == null) {
			Runnable scaleEnd = new Runnable() {

				@Override
				public void run() {
					resetTranslation();
					endAction.run();
				}
			};
			//Add the listener to ONLY the scale animator.
			scaleAnimator.addListener(createEndListener(scaleEnd));
		}
		// The pivot sits the offset plus AppUtils.dpToPx(2) below the top, so the holder grows out
		// from that line.
		view.setPivotY(dpOffset + AppUtils.dpToPx(2));
		// Scale starts at 0, so the holder is collapsed before it becomes visible.
		view.setScaleY(0);
		if(adjustForAd) {
			Resources resources = view.getResources();
			// The holder is shifted by the chat media bar height, narrow or normal as the server
			// config selects, minus the ad height.
			int translateOffset = ServerConfigManager.getCurrentConfig().useNarrowChatMediaBar()?
				resources.getDimensionPixelSize(R.dimen.chat_media_bar_narrow_height):
				resources.getDimensionPixelSize(R.dimen.chat_media_bar_normal_height);
			translateOffset = translateOffset - resources.getDimensionPixelSize(R.dimen.ad_height);
        	view.setTranslationY(translateOffset);
		}

		if (startDelay > 0) {
			view.setVisibility(View.INVISIBLE);
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					// stopAnimation nulls the scale animator, so a stop during the delay cancels
					// this posted start.
					if (scaleAnimator != null) {
						showAndStart();
					}
				}
			}, startDelay);
		} else {
			showAndStart();
		}
	}

	/**
	 * Starts every prepared animator together and reports the ad as hidden to the listener.
	 */
	private void showAndStart() {
		view.setVisibility(View.VISIBLE);
		scaleAnimator.start();
		if (translateAnimator != null) {
			translateAnimator.start();
		}
		for (ObjectAnimator animator:childAnimators) {
			animator.start();
		}
		if(listener != null) {
			listener.onAdHide();
		}
	}

	@Override
	public void setEndAction(Runnable endAction) {
		this.endAction = endAction;
	}

	/**
	 * Only onAnimationEnd acts; start, repeat and cancel are ignored.
	 */
	private Animator.AnimatorListener createEndListener(final Runnable action) {
		return new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				action.run();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		};
	}

	/**
	 * Cancels and forgets the extra-view animators, zeroes every translation and reports onAdShow.
	 * It runs both at a natural end and on stop.
	 */
	private void resetTranslation() {
		if (view != null) {
			view.setTranslationY(0);
		}
		if(translateTarget != null){
			translateTarget.setTranslationY(0);
		}
		Iterator<ObjectAnimator> iter = childAnimators.iterator();
		while (iter.hasNext()) {
			iter.next().cancel();
		}
		childAnimators.clear();
		for (View extraView:extraViews) {
			extraView.setTranslationY(0);
		}
		if(listener != null) {
			listener.onAdShow();
		}
	}
}
