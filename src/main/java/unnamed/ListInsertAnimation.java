/*
 * Animates a ListView across a data change. animate records the visible rows' tops, lets the
 * delegate change the data, and on the next pre-draw picks an animation for each child. Rows that
 * were visible slide from their old top; new rows slide in or run the delegate's delayed
 * animation. When preserved items are set, the rest of the list is pushed down from above. Only
 * the first translated row carries the finish callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

class ListInsertAnimation extends ListAnimationBase
{

	private int preservedCount = 0;
	private ListAnimator.AnimationDelegate callbacks;

	public ListInsertAnimation(ListView listView, ListAnimator.AnimationDelegate callbacks, int durationMillis, int preservedCount)
    {
		super(listView, callbacks, durationMillis);
		this.callbacks = callbacks;
		this.preservedCount = preservedCount;
	}

	public void animate()
	{
		recordPositions();
		callbacks.prepareViews();
        
		final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {

            @Override
            public boolean onPreDraw()
            {
                // The listener removes itself so this pass runs once, and oldTops is cleared at
                // the end for the next call.
                if (observer.isAlive())
                {
                	observer.removeOnPreDrawListener(this);
                }

                int firstViewPosition = listView.getFirstVisiblePosition();
				int animatedHeight = 0;

				// the preserved items are pushed out by the height they occupy
				if (preservedCount > 0) {
					// For example, with two preserved items of heights 100 and 80, animatedHeight
					// is -180, so each later row starts 180 px above its place and slides down.
					for (int i = 0; i < Math.min(preservedCount, listView.getChildCount()); i++) {
						animatedHeight -= listView.getChildAt(i).getHeight();
					}
				}

                int headerCount = listView.getHeaderViewsCount();
                if (listView.isStackFromBottom())
                {
                    headerCount = listView.getFooterViewsCount();
                }
                boolean shouldAnimateTranslation = true;

                // The first headerCount children are skipped; in stack-from-bottom mode the footer
                // count is used as that count instead of the header count.
                for (int i = headerCount; i < listView.getChildCount(); i++)
                {
                    final View child = listView.getChildAt(i);
                    int newTop = child.getTop();
					Integer oldTop = getPreviousTop(firstViewPosition, i, child, newTop);
					if (animatedHeight != 0 && i >= preservedCount) {
						translateView(child, 0, 0, animatedHeight, 0,
								shouldAnimateTranslation);
						shouldAnimateTranslation = false;
					} else if (preservedCount != 0 && i < preservedCount) {
						animateDelayed(child);
					} else if (oldTop != null) {
						int oldHeight = oldTop;
						int delta = oldHeight - newTop;
						if (delta != 0) {
							translateView(child, 0, 0, delta, 0, shouldAnimateTranslation);
							shouldAnimateTranslation = false;
						}
					} else if (callbacks.shouldSlideInNewItems()) {
						slideIn(child);
					} else if (callbacks.createAnimation() != null) {
						animateDelayed(child);
					}
				}

				oldTops.clear();
                return true;
            }
        });
	}

	private void animateDelayed(final View view)
	{
		final Animation animation = callbacks.createAnimation();
		if (animation == null)
		{
			return;
		}
		final long oldDuration = animation.getDuration();
		final Interpolator interpolator = animation.getInterpolator();

		// For example, a 200 ms delegate animation with a 300 ms list duration becomes 500 ms long
		// with startFraction 0.4. It holds its first frame for 200 ms, then plays through the
		// original interpolator over the last 300 ms.
		final long totalDuration = oldDuration + duration;
		final float startFraction = (float) oldDuration / totalDuration;

		animation.setDuration(totalDuration);
		animation.setInterpolator(new Interpolator()
		{
			@Override
			public float getInterpolation(float p)
			{
				return p < startFraction ? 0 : interpolator.getInterpolation((p - startFraction)
						/ (1 - startFraction));
			}
		});

		view.startAnimation(animation);
	}
    
    private void slideIn(View v)
    {
    	TranslateAnimation anim = new TranslateAnimation(0, 0, v.getHeight(), 0);
		anim.setDuration(duration);
		v.startAnimation(anim);
    }
}
