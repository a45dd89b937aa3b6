/*
 * Runs a staggered pulsing-ring effect in which each ImageView registered through addViews
 * repeatedly grows from 1x to 5x while fading out. The host view given to the constructor fades in
 * or out around the whole effect. startPulse fades the host in, cancels any running pulses and
 * starts new ones, while fadeOutAndStop fades the host out and schedules stopAll for when that 750
 * ms fade ends. Animators are kept per view in a map so that stopAll can cancel them and clear
 * each image.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

public class CircleFadeAnimator {
	private final float minScale = 1.0F;
	private final float maxScale = 5.0F;
	private final long pulseDuration = 2500L;
	private final long staggerDelay = 500L;
	final List<ImageView> views;
	final WeakHashMap<View, ObjectAnimator[]> animatorsByView;
	ObjectAnimator fadeAnimator;
	private View view;
	private final Runnable stopAllRunnable = new Runnable() {
		@Override
		public void run() {
			stopAll();
		}
	};

	public CircleFadeAnimator(View view) {
		this.views = new ArrayList<>();
		this.animatorsByView = new WeakHashMap<>();
		this.view = view;
		this.initFadeAnimator();
	}

	private void initFadeAnimator() {
		this.fadeAnimator = ObjectAnimator.ofFloat(view, "alpha",
				new float[]{0.0F, 1.0F});
		this.fadeAnimator.setDuration(750L);
		this.fadeAnimator.setStartDelay(0L);
		this.fadeAnimator.setInterpolator(new DecelerateInterpolator());
	}

	public ObjectAnimator[] createPulseAnimators(View view, long startDelay) {
		ObjectAnimator[] animators = new ObjectAnimator[3];

		// Index 0 animates scaleX and index 1 animates scaleY, and both go from 1 to 5.
		for (int i = 0; i < 2; ++i) {
			animators[i] = ObjectAnimator.ofFloat(view, "scale" + (i == 0 ? "X" : "Y"),
					new float[]{1.0F, 5.0F});
		}

		animators[2] = ObjectAnimator.ofFloat(view, "alpha",
				new float[]{1.0F, 0.0F});

		for (int i = 0; i < animators.length; ++i) {
			animators[i].setDuration(pulseDuration);
			animators[i].setStartDelay(startDelay);
			animators[i].setInterpolator(new DecelerateInterpolator());
			// Repeat mode 1 restarts each cycle from the start values, and a count of -1 repeats
			// without end, so the pulses run until they are cancelled.
			animators[i].setRepeatMode(1);
			animators[i].setRepeatCount(-1);
		}

		animatorsByView.put(view, animators);
		return animators;
	}

	public void startPulse() {
		// A stop queued by an earlier fadeOutAndStop is dropped so that it cannot cancel the
		// pulses started below.
		this.view.removeCallbacks(this.stopAllRunnable);
		this.fadeIn();
		this.stopAll();

		for (int i = 0; i < this.views.size(); i++) {
			ImageView imageView = this.views.get(i);
			imageView.setImageResource(ResourceIds.drawable.gradientcircle);
			imageView.setScaleX(1.0F);
			imageView.setScaleY(1.0F);
			imageView.setAlpha(1.0F);
			// Start delays are 0, 500, 1000 ms and so on by list position, so with three views the
			// rings start half a second apart.
			ObjectAnimator[] animators = this.createPulseAnimators(imageView, (long) i * 500L);

			for (int i1 = 0; i1 < animators.length; i1++) {
				animators[i1].start();
			}
		}
	}

	public void addViews(ImageView... views) {
		this.views.addAll(Arrays.asList(views));
	}

	public void stopAll() {
		for (View view : this.animatorsByView.keySet()) {
			ObjectAnimator[] animators = this.animatorsByView.get(view);
			for (ObjectAnimator animator : animators) {
				animator.cancel();
			}
			((ImageView) view).setImageBitmap(null);
		}

	}

	public void fadeOutAndStop() {
		this.view.postDelayed(this.stopAllRunnable, 750L);
		this.fadeOut();
	}

	private void fadeOut() {
		this.fadeAnimator.cancel();
		// Starting from the current alpha lets a fade reverse midway without a jump; fadeIn does
		// the same.
		this.fadeAnimator.setFloatValues(new float[]{this.view.getAlpha(), 0.0F});
		this.fadeAnimator.start();
	}

	private void fadeIn() {
		this.fadeAnimator.cancel();
		this.fadeAnimator.setFloatValues(new float[]{this.view.getAlpha(), 1.0F});
		this.fadeAnimator.start();
	}
}
