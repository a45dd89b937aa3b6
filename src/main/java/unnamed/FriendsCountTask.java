/*
 * Counts pending friend requests in the background through ContactRestCalls. On delivery it stores
 * the count in AppController.pendingFriendsCount and shows or hides the menu item's counter.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.List;

public class FriendsCountTask extends CancelableTask<Void, Integer, Integer> {

	private ChatsMenuItem menuItem;

	public FriendsCountTask(ActivityTaskHost callback,
			ChatsMenuItem menuItem) {
		super(callback);

		this.menuItem = menuItem;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		return countPendingFriends(params);
	}

	@Override
	public void onResultDelivered(Integer result) {

		onCountLoaded(result);
	}

	protected Integer countPendingFriends(Void... params) {
		List<User> friends = ContactRestCalls.getPendingFriends();

		// -1 marks a failed fetch, and onCountLoaded ignores it, leaving the stored count and the
		// counter unchanged.
		if (friends != null)
			return Integer.valueOf(friends.size());
		else
			return Integer.valueOf(-1);
	}

	protected void onCountLoaded(Integer result) {

		if (result.intValue() >= 0) {
			AppController.pendingFriendsCount = Integer.valueOf(result);

			// For example, 3 shows the counter with "3", and 0 hides it.
			if (result.intValue() > 0) {
				menuItem.setCounterText(Integer.toString(result.intValue()));
				menuItem.setCounterVisible(true);
			} else {
				menuItem.setCounterVisible(false);
			}
		}
	}

}
