/*
 * Callback contract for an ad slot: told when its ad animates, and asked for the view above the
 * ads.
 */
package unnamed;

import android.view.View;

public interface AdSlot {

	public void onAdAnimating();
	public View getViewAboveAds();
	
}
