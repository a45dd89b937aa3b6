package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades and height animations shared by several screens.
 */
public class ViewAnimations {

    /**
     * Animator.AnimatorListener with empty methods, to override only the ones needed.
     */
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) { }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    }

    /**
     * Fades the view's alpha in 300 ms: fadeIn to 1, fadeOut to 0.
     */
    public static ObjectAnimator createFadeInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(300);
        return animator;
    }

    public static void fadeIn(ObjectAnimator animator) {
        fadeTo(animator, 1f);
    }

    public static void fadeOut(ObjectAnimator animator) {
        fadeTo(animator, 0f);
    }

    /**
     * Stops the running fade and fades on from the view's current alpha, so it never jumps: a view at
     * 0.4 fades in from 0.4, and one already hidden stays hidden on fadeOut.
     */
    private static void fadeTo(ObjectAnimator animator, float alpha) {
        animator.cancel();
        animator.setFloatValues(((View) animator.getTarget()).getAlpha(), alpha);
        animator.start();
    }

    /**
     * Shows the view and grows it from no height to its wrap-content height.
     */
    public static void expand(final View view, int durationMs) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        animator.addUpdateListener(new HeightUpdater(view));
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewUtils.setViewHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        ViewUtils.setViewHeight(view, 0);
        view.setVisibility(View.VISIBLE);
        animator.setDuration(durationMs);
        animator.start();
    }

    /**
     * Shrinks the view to no height, then hides it (GONE).
     */
    public static void collapse(final View view, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(new HeightUpdater(view));
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                ViewUtils.setViewHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.setDuration(durationMs);
        animator.start();
    }

    private static class HeightUpdater implements ValueAnimator.AnimatorUpdateListener {

        private final View view;

        HeightUpdater(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewUtils.setViewHeight(view, (Integer) animation.getAnimatedValue());
        }
    }
}
