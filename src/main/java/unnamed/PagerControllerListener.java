/*
 * Callback a profile card uses to ask the pager to move toward it.
 */
package unnamed;

import com.belranix.android.widgets.chatrequests.ProfileSwipeView;

public interface PagerControllerListener {
	public void onPagerSwipe(ProfileSwipeView which);
}
