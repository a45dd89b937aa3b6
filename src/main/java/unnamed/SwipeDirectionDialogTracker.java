/*
 * Same tracker and preferences, but the swipe hints use direction-specific decline and accept
 * strings.
 */
package unnamed;

import com.branovan.android.R;

public class SwipeDirectionDialogTracker extends SwipeDialogTracker {

	@Override
	public int getDenySwipeMessage() {
		return R.string.interested_decline_swipe_left_message_desc;
	}

	@Override
	public int getAcceptSwipeMessage() {
		return R.string.interested_accept_swipe_right_message_desc;
	}

	
}
