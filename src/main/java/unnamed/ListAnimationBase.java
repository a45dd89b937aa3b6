/*
 * Shared state for list animations that move rows from where they were to where they are after a
 * data change. recordPositions snapshots each visible child's top, keyed by stable adapter id.
 * After the change, getPreviousTop looks up a row's old top by the same id, and translateView
 * plays the offset back to zero, optionally firing the finish callback.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

public abstract class ListAnimationBase
{
	protected HashMap<Long, Integer> oldTops = new HashMap<Long, Integer>();
	protected ListView listView;
	protected ListAdapter adapter;
	protected int duration;
	protected ListAnimator.AnimationFinishedCallback listener;

	public ListAnimationBase(ListView listView, ListAnimator.AnimationFinishedCallback listener, int durationMillis)
	{
		this.listView = listView;
		adapter = listView.getAdapter();
        // Ids must stay tied to their items across the data change, or old and new positions can't
        // be matched. The adapter is read here, so it must be set before construction.
        if (!adapter.hasStableIds())
        {
        	throw new RuntimeException("The list adapter should have stable ids for the animation to work");
        }
		duration = durationMillis;
		this.listener= listener;
	}

	protected void translateView(View view, float fromX, float toX, float fromY, float toY,	boolean addListener)
	{
	    TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(duration);
		view.startAnimation(anim);
		
		if (addListener)
		{
			view.getAnimation().setAnimationListener(new EmptyAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					listener.onFinished();
			    }
			});
		}
	}

	/**
	 * Returns null for rows that weren't visible when positions were recorded; child and newTop
	 * are not used.
	 */
	protected Integer getPreviousTop(int firstVisiblePosition, int index, View child, int newTop)
	{
		long id = adapter.getItemId(firstVisiblePosition + index);
		return oldTops.get(id);
	}

	protected void recordPositions()
	{
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++)
		{
			View child = listView.getChildAt(i);
			long id = adapter.getItemId(firstVisiblePosition + i);
			oldTops.put(id, child.getTop());
		}
	}

	public static class EmptyAnimationListener implements Animation.AnimationListener
	{
		protected EmptyAnimationListener()
	    {
	    }
		
		@Override
		public void onAnimationEnd(Animation animation) { }
		@Override
		public void onAnimationRepeat(Animation animation)  {}
		@Override
		public void onAnimationStart(Animation animation) { }
	}
}
