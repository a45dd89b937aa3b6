/*
 * Counts down ticks and, once the count reaches zero and the optional condition allows, asks
 * MrecAdInflater for an ad view, adds it to a container in the activity and fades and slides it
 * in. A successful show restarts the countdown at resetValue. A blocked or failed attempt leaves
 * the countdown at or below zero, so every later tick tries again. The activity is held through a
 * WeakReference, and hideAd closes the ads through the inflater.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class AdRotator implements TickListener {

	private MrecAdInflater adInflater;

	/**
	 * Ticks left before the next attempt. reset sets it to intervalCount, and a successful show
	 * sets it to resetValue.
	 */
	private int countdown;
	private int intervalCount;
	private int containerId;
	private int resetValue;
	private WeakReference<Activity> activityRef;
	private ShowCondition condition;

	public interface ShowCondition {
		boolean check();
	}
	
	ViewGroup container;

	public AdRotator(MrecAdInflater adInflater, Activity activity, int intervalCount, int resetValue, int containerId) {
		this.adInflater = adInflater;
		this.activityRef = new WeakReference<Activity>(activity);
		this.intervalCount = intervalCount;
		this.resetValue = resetValue;
		this.containerId = containerId;
		
		container = (ViewGroup) activity.findViewById(containerId);

		reset();
	}

	public void tick() {
		// With intervalCount 3, ticks take it to 2, 1 and 0, and the third tick tries to show. If
		// that fails it drops to -1, -2 and so on, which still passes the check below.
		countdown--;

		if (countdown <= 0) {
			if (canShow() && showAd()) { 
				countdown = resetValue;
			}
		}
	}

	@Override
	public void onTick(int tickCount) {
		tick();
	}

	public void setCondition(ShowCondition condition) {
		this.condition = condition;
	}

	public void reset() {
		countdown = intervalCount; 
	}

	private boolean canShow() {
		// A null condition always allows showing.
		return (condition != null) ? condition.check() : true;
	}

	private boolean showAd() {
		boolean successful = false;
		Activity activity = activityRef.get();

		if (activity != null) {
			View adView = adInflater.inflateAd(activity);
			if (adView != null) {

				// Looked up again on every show, so the field holds the latest lookup rather than
				// the one from the constructor.
				container = (ViewGroup) activity.findViewById(containerId);
				
				if (container != null) {
					// add the banner to the specified container
					container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

					// start invisible and offset 
					adView.setAlpha(0);
					// Starting one container width to the right makes translationX(0) slide it in
					// from the right edge.
					adView.setTranslationX(container.getWidth());

					// animate it in
					adView.animate().setDuration(200).alpha(1).start();
					// Both calls use the view's animator with a 200 ms duration, so the fade and
					// the slide run together.
					adView.animate().setDuration(200).translationX(0).start();
					container.bringToFront();

					successful = true;
				}
			}
		}

		return successful;
	}

	public void hideAd() {
		Activity activity = activityRef.get();
		if (activity != null) {
			adInflater.closeAllAds(activity);
		}
	}
}
