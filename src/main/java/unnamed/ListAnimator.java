/*
 * Static entry points that run a ListInsertAnimation, defaulting to 300 ms and no preserved items.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.ListView;

public class ListAnimator
{
	/**
	 * prepareViews is called after positions are recorded and before the next draw.
	 * createAnimation may return null, which leaves unmatched rows unanimated.
	 */
	public static interface AnimationDelegate extends AnimationFinishedCallback
	{
		void prepareViews();

		// return the animation to be applied
		Animation createAnimation();

		boolean shouldSlideInNewItems();
	}

	interface AnimationFinishedCallback
	{
		void onFinished();
	}

	public static void animate(ListView listView, AnimationDelegate callbacks)
	{
		animate(listView, callbacks, 300);
	}

	public static void animate(ListView listView, AnimationDelegate callbacks, int durationMillis)
	{
		animate(listView, callbacks, durationMillis, 0);
	}

	public static void animate(ListView listView, AnimationDelegate callbacks, int durationMillis, int preservedItemsCount)
	{
		new ListInsertAnimation(listView, callbacks, durationMillis, preservedItemsCount).animate();
	}
}
