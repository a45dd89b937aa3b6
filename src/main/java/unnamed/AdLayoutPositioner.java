/*
 * Moves an ad view between two sibling views inside a RelativeLayout and can put all three back.
 * The setters record the views and copy their current RelativeLayout parameters, so they must run
 * before any positioning: those copies are what restoring reapplies. onAdAnimating or
 * applyPositionsWhileAnimating rewrites the relative rules so the ad sits between the two views.
 * restorePositions reapplies the saved copies and hides the ad. Both paths then post a layout
 * refresh on the shared parent, and disable turns later positioning and restoring into no-ops.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belranix.android.BaseConstants;

public class AdLayoutPositioner implements AdSlot {

	/**
	 * Snapshots taken by the setters; placeRelatively edits only fresh copies, so these stay
	 * unchanged and restorePositions can reapply them any number of times.
	 */
	ViewGroup.LayoutParams aboveParams;
	ViewGroup.LayoutParams belowParams;
	ViewGroup.LayoutParams adParams;
	
	private boolean animating = false;

	/**
	 * true builds the chain upward from viewBelowAds, false builds it downward from viewAboveAds.
	 */
	private boolean adAbove = true;

	private View viewBelowAds;

	private View viewAboveAds;

	private View adView;
	
	/**
	 * Set false by disable and never set back here, so from then on restorePositions and the apply
	 * methods do nothing.
	 */
	private boolean enabled = true;
	
	/**
	 * Puts the saved parameters back on each recorded view and hides the ad with GONE, then forces
	 * each parent to re-measure and redraw and posts one more layout pass. A view whose saved copy
	 * is null is skipped, except the ad, which is still hidden.
	 */
	public void restorePositions() {
		if (enabled) {
			Log.v("skoutadposition","applyPositionsWithNoAds()");
			if (viewAboveAds != null && aboveParams != null) {
				viewAboveAds.setLayoutParams(aboveParams);
				((ViewGroup)viewAboveAds.getParent()).forceLayout();
				((ViewGroup)viewAboveAds.getParent()).invalidate();
			}
			if (viewBelowAds != null && belowParams != null) {
				viewBelowAds.setLayoutParams(belowParams);
				((ViewGroup)viewBelowAds.getParent()).forceLayout();
				((ViewGroup)viewBelowAds.getParent()).invalidate();
			}
			if (adView != null) {
				adView.setVisibility(View.GONE);
				if (adParams != null) {
					adView.setLayoutParams(adParams);
				}
				((ViewGroup)adView.getParent()).forceLayout();
				((ViewGroup)adView.getParent()).invalidate();
			}
			requestParentLayout();
		}
	}
	
	/**
	 * Uses the parent of viewAboveAds, or of viewBelowAds if that is missing. The request is
	 * posted to that parent's queue so it runs after the current changes; with neither parent
	 * available nothing is posted.
	 */
	private void requestParentLayout() {
		// post a runnable to refresh the layout, since we did a lot of jumping around
		View parentOfChangedViews = null;
		if (viewAboveAds != null) {
			parentOfChangedViews = (View) viewAboveAds.getParent();
		}
		if (parentOfChangedViews == null && viewBelowAds != null) {
			parentOfChangedViews = (View) viewBelowAds.getParent();
		}
		if (parentOfChangedViews != null) {
			final View parent = parentOfChangedViews;
			parent.post(new Runnable() {
				@Override
				public void run() {
					parent.requestLayout();
					parent.forceLayout();
					parent.invalidate();
				}
			});
		}
	}
	
	/**
	 * Marks the ad as animating and at once applies the between-views layout, unless disabled.
	 */
	@Override
	public void onAdAnimating() {
		if (enabled) {
			Log.v("skoutadposition","applyPositionWhileAdAnimating()");
			animating = true;
			if (animating) {
				applyPositionsWhileAnimating();
			}

		}
	}
	
	/**
	 * Worked case: with adAbove true the ad goes ABOVE viewBelowAds and viewAboveAds goes ABOVE
	 * the ad, giving viewAboveAds, ad, viewBelowAds from top to bottom. With false the same order
	 * is built from the top using BELOW rules. A null view in either pair makes placeRelatively
	 * skip that pair.
	 */
	public void applyPositionsWhileAnimating() {
		if (enabled) {
			if (adAbove) {
				putAbove(adView, viewBelowAds);
				putAbove(viewAboveAds, adView);
			} else {
				putBelow(adView, viewAboveAds);
				putBelow(viewBelowAds, adView);
			}

			requestParentLayout();
		}
	}
	
	private void putAbove(View view, View viewBelow) {
		placeRelatively(view, viewBelow, RelativeLayout.ABOVE);
	}
	
	private void putBelow(View view, View viewAbove) {
		placeRelatively(view, viewAbove, RelativeLayout.BELOW);
	}
	
	/**
	 * Gives view a copy of its RelativeLayout parameters with the conflicting parent-edge
	 * alignment removed and a rule placing it relative to viewOther's id. A view without layout
	 * parameters is left as it is.
	 */
	private void placeRelatively(View view, View viewOther, int where) {
		if (view == null || viewOther == null) {
			return;
		}
		// Resource names are looked up only in test mode, just for this log line.
		if (BaseConstants.isTestMode()) { 
			Context ctx = view.getContext();
			Log.v("skoutadposition","putting " + ctx.getResources().getResourceEntryName(view.getId())
					 + (where == RelativeLayout.ABOVE ? " above " : " below ") + ctx.getResources().getResourceEntryName(viewOther.getId()));
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) return;
		// Editing a copy leaves unchanged the object the view holds now, which after
		// restorePositions is one of the saved snapshots.
		RelativeLayout.LayoutParams rlParams = copyLayoutParams((RelativeLayout.LayoutParams) params);
		//remove the rule that aligns it to top or bottom
		int rl = -1;
		if (where == RelativeLayout.ABOVE) {
			rl = RelativeLayout.ALIGN_PARENT_BOTTOM;
		} else if (where == RelativeLayout.BELOW) {
			rl = RelativeLayout.ALIGN_PARENT_TOP;
		}
		if (rl > -1) {
			rlParams.getRules()[rl] = 0;
		}
		rlParams.addRule(where, viewOther.getId());
		view.setLayoutParams(rlParams);
	}

	/**
	 * Copies width, height and every rule index, zeros included; margins and other fields are not
	 * carried over and keep the constructor defaults.
	 */
	public RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams inputParams) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(inputParams.width, inputParams.height);
		for (int i = 0; i < inputParams.getRules().length; i++) {
			params.addRule(i, inputParams.getRules()[i]);
		}
		return params;
	}
	
	/**
	 * Accepts the view only when its parameters are RelativeLayout ones; otherwise the view and
	 * its snapshot are both cleared, so restoring and positioning skip it.
	 */
	public void setViewAboveAds(View viewAboveAds) {
		if (viewAboveAds == null
				|| !RelativeLayout.LayoutParams.class.isInstance(viewAboveAds.getLayoutParams())) {
			this.viewAboveAds = null;
			this.aboveParams = null;
		} else {
			this.viewAboveAds = viewAboveAds;
			this.aboveParams = copyLayoutParams((RelativeLayout.LayoutParams) viewAboveAds.getLayoutParams());
		}
	}
	
	public void setViewBelowAds(View viewBelowAds) {
		if (viewBelowAds != null) {
			this.viewBelowAds = viewBelowAds;
			this.belowParams = copyLayoutParams((RelativeLayout.LayoutParams) viewBelowAds.getLayoutParams());
		} else {
			this.viewBelowAds = null;
			this.belowParams = null;
		}
	}
	
	public void setAdAbove(boolean adAbove) {
		this.adAbove = adAbove;
	}
	
	/**
	 * The snapshot is taken from whatever rules the ad view has at this moment.
	 */
	public void setAdView(View adView) {
		this.adView = adView;
		if (this.adView != null) {
			this.adParams = copyLayoutParams((RelativeLayout.LayoutParams) this.adView.getLayoutParams());
		}
		
	}
	
	@Override
	public View getViewAboveAds() {
		Log.v("skoutadposition","view above ads: " + (viewAboveAds == null ? "null" : viewAboveAds.getId()));
		return viewAboveAds;
	}

	public void disable() {
		this.enabled = false;
	}
	
}
