package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.branovan.android.R;

import java.util.WeakHashMap;

/***
 * This will render and insert MRECs.
 */
public class MrecAdAdapter extends AdRowAdapter {
	
	/***
	 * MrecAdInfo tracks when an ad view was attached and its position.
	 */
	class MrecAdInfo {
		public int position;
		public long timeMillis = 0;

		public MrecAdInfo(long millis) {
			this.timeMillis = millis;
		}
	}

	/**
	 * Keyed by the recycled row view. An entry disappears once its row is garbage collected.
	 */
	private final WeakHashMap<View, MrecAdAdapter.MrecAdInfo> adInfoByView = new WeakHashMap<View, MrecAdAdapter.MrecAdInfo>();
	FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	boolean childHidden;

	public MrecAdAdapter(Activity activity, ListAdapter wrappedAdapter, int firstIndex, int interval, int maxAds, int insertOffset) {
		super(activity, wrappedAdapter, firstIndex, interval, maxAds, insertOffset);
		adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	}

	/**
	 * Refreshes the list and resumes the MREC manager.
	 */
	@Override
	public void onResume(Context applicationContext) {
		// The context must be an Activity despite the parameter name, or the cast throws.
		this.notifyDataSetChanged();
		MrecAdManager.getInstance().onResume((Activity) applicationContext);
	}

	/** Add given ad view to parent view */
	private void attachAdView(ViewGroup parentView, View adView) {
		DebugLog.logVerbose("appmrec", "attaching ad view " + adView + " to parent " + parentView);
		// The ad goes in at index 0, ahead of any other children of the placeholder, and
		// makeVisible then shows its descendants.
		parentView.addView(adView, 0, adLayoutParams);
		this.makeVisible(parentView);
		parentView.requestLayout();
	}

	/** Pauses the MREC manager. */
	@Override
	public void onPause(Context applicationContext) {
		MrecAdManager.getInstance().onPause((Activity) applicationContext);
	}

	@Override
	protected View getInsertView(int position, View view, ViewGroup parent) {
		
		DebugLog.logVerbose("appmrec", "getAdView() size: " + wrappedAdapter.getCount() + " position: " + position);
		DebugLog.logVerbose("appmrecunnecessary", "getAdView() size: " + wrappedAdapter.getCount() + " position: " + position);
		
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.mrec_cache_banner, null);
		}
		ViewGroup mrecPlaceHolder = (ViewGroup) view.findViewById(R.id.ad_placeholder);
		boolean replaceAd = false;

		// Look for the MRECView and the view listener
		MoPubView adView = (MoPubView) mrecPlaceHolder.findViewById(R.id.mrec_cache_ad);

		if (adView == null) {
			replaceAd = true;
		} else if (!replaceAd && needsReplace(view, position)) {
			// Remove the view if it needs to be replaced
			mrecPlaceHolder.removeView(adView);
			replaceAd = true;
		}

		// Replace the MREC with a new MREC from the cache if needs to replace
		if (replaceAd) {
			// getAdView may return null. The row is then returned with no ad and no recorded time,
			// so the next bind finds no ad view and asks again.
			adView = MrecAdManager.getInstance().getAdView(activity, position); // This sends us to the mrec manager to get a view!
			if (adView != null) { // The cache managed to produce a new mrec
				adView.setIsInListView(true);
				attachAdView(mrecPlaceHolder, adView); // Puts the view into the placeholder
				AdTargeting.applyMoPubTargeting(adView);

				// Remember when the view was attached.
				MrecAdInfo info = new MrecAdInfo(System.currentTimeMillis());
				info.position = position;
				adInfoByView.put(view, info);
			} else {
				DebugLog.logVerbose("appmrec", "MrecCache did not produce a next ad view");
			}
		}
		return view;
	}

	/**
	 * A row is replaced if it has never been seen, always after 10 s, and after 1 s only if its
	 * position differs from the stored one. For example, 5 s at the same position keeps the ad,
	 * while 5 s at another position replaces it.
	 */
	private boolean needsReplace(View view, int position) {
		boolean needsReplace = false;
		if (adInfoByView.containsKey(view)) {
			// Check if the ad is stale, obsolete, or in a new position.
			MrecAdInfo info = adInfoByView.get(view);
			if (info != null) {
				long elapsed = System.currentTimeMillis() - info.timeMillis;
				boolean timedout = elapsed > 10000L; // Forcibly replace it if too much time has elapsed
				boolean insadaptestressed = (elapsed > 1000L);
				boolean moved = info.position != position; // Replace it if it has gotten out of sync
				needsReplace = timedout || (insadaptestressed && moved);

				if (needsReplace) {
					DebugLog.logVerbose("appmrec", "needsReplace? yes, timeouts? " + timedout + " " + insadaptestressed + " position? " + moved);
				} else {
					DebugLog.logVerbose("appmrec", "needsReplace? no, timeout " + (System.currentTimeMillis() - info.timeMillis));
				}
			} else {
				DebugLog.logVerbose("appmrec", "needsReplace? yes info=null ");
				needsReplace = true;
			}
		} else {
			// Never seen the view before (it's new).
			needsReplace = true;
			DebugLog.logVerbose("appmrec", "needsReplace? yes, we still don't have it");
		}
		return needsReplace;
	}
	
	/** Clears ad view mapping and calls the super to remove its own */
	@Override
	public void reset() {
		super.reset();
		adInfoByView.clear();
	}
	
	/***
	 * Makes every descendant visible, except TextViews whose text starts
	 * with "v.child".
	 */
	public void makeVisible(ViewGroup parent) {
		// Iterate children
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (TextView.class.isInstance(parent.getChildAt(i))) {
				// Set childHidden = true if the TextView has text "v.child"
				childHidden = ((TextView) parent.getChildAt(i)).getText().toString().startsWith("v.child");
			} else {
				childHidden = false;
			}

			// In case !childHidden, set the visibility:
			if (!childHidden) {
				try {
					parent.getChildAt(i).setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					DebugLog.logError("apperror", "trying to make view visible", e);
				}
			}
			
			// Recursion. Note that Views can be ViewGroups.
			if (parent.getChildAt(i) instanceof ViewGroup) {
				makeVisible((ViewGroup) parent.getChildAt(i));
			}
		}
	}
}
