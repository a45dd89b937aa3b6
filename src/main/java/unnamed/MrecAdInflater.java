/*
 * Builds a dismissible ad view. It gets a MoPubView from MrecAdManager, inflates the given layout,
 * puts the ad into the layout's container and wires the close button to remove the view. When
 * hideActionBar is set and the action bar is showing, it is hidden on inflate and shown again when
 * that ad is closed. closeAllAds keeps clicking close buttons found in the activity until none is
 * left.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mopub.mobileads.MoPubView;
import com.branovan.android.R;

public class MrecAdInflater {
	private int layoutId;
	private boolean hideActionBar;
	
	public MrecAdInflater(int layoutId, boolean hideActionBar) {
		this.layoutId = layoutId;
		this.hideActionBar = hideActionBar;
	}
	
	public View inflateAd(final Activity activity) {
		View inflatedView = null;
		
		MoPubView adView = loadAd(activity);
		// With no ad available it returns null without inflating or touching the action bar.
		if (adView != null) {

			// hide the action bar if requested and remember whether we did
			boolean actionBarHidden = false; 
			if (hideActionBar) {
				ActionBar actionBar = activity.getActionBar();
				if (actionBar != null && actionBar.isShowing()) {
					actionBarHidden = true;
					actionBar.hide();					
				}
			}

			// inflate the ad layout and add the ad object
			final View inflated = LayoutInflater.from(activity).inflate(layoutId, null, false);
			// Captures whether this call hid the bar, so only this ad's close restores it.
			final boolean wasHidden = actionBarHidden;
			// The layout must contain both the close button and the container ids, or the calls on
			// the null views below throw.
			final Button button = (Button) inflated.findViewById(R.id.mrec_ad_close_ad_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeAd(inflated, wasHidden);	
				}
			});
			ViewGroup container = (ViewGroup) inflated.findViewById(R.id.mrec_ad_container);
			container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			inflatedView = inflated;
		}

		return inflatedView;
	}
	
	private void closeAd(View inflated, boolean showActionBar) {
		// remove the ad and close the container
		ViewGroup parent = (ViewGroup)inflated.getParent();
		if (parent != null) {
			parent.removeView(inflated);
		}
		if (showActionBar) {
			// restore the action bar if we hid it
			Activity activity = (Activity) inflated.getContext();
			ActionBar bar = activity.getActionBar();
			if (bar != null) {
				bar.show();
			}
		}
	}
	
	private MoPubView loadAd(Activity activity) {
		return MrecAdManager.getInstance().getAd(activity);
	}

	public void closeAllAds(Activity activity) {
		// Each click removes one inflated view from its parent, so the next lookup finds another
		// button or null, which ends the loop.
		while (true) {
			Button button = ((Button) activity.findViewById(R.id.mrec_ad_close_ad_button));
			if (button != null) {
				button.callOnClick();
			} else {
				break;
			}
		}
	}
}
