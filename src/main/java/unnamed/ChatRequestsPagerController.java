/*
 * Drives a ViewPager of chat-request profile cards. A forward or backward swipe on a card reports
 * accept or decline with the card's user id. It then slides the neighbouring cards into the gap,
 * removes the card from the adapter and re-attaches the adapter. Refreshes from the shared
 * PagedResults cache are put off while a swipe is running or the pager is being dragged, using the
 * idle, dragging and refreshPending flags, and run once the scroll state returns to idle. After
 * each adapter rebuild, page-selected handling is posted to the pager so that focus and the
 * page-changed callback follow the new contents.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.belranix.android.connector.User;
import com.belranix.android.widgets.chatrequests.ProfileSwipeView;
import com.belranix.android.widgets.swipeviews.SwipeView;

public class ChatRequestsPagerController implements ViewPager.OnPageChangeListener, SwipeView.SwipedListener, PagerControllerListener {

	Context context;
	private ViewPager pager;
	private ProfileSwipeAdapter adapter;
	private ChatRequestCallbacks listener;
	/**
	 * False from the start of a card swipe until its removal finishes; refreshIfIdle defers any
	 * refresh while it is false.
	 */
	private boolean idle = true;
	/**
	 * Set when a refresh was asked for while busy; onPageScrollStateChanged consumes it when
	 * scrolling returns to idle.
	 */
	private boolean refreshPending = false;
	private boolean dragging = false;
	PagedResults<User> cache;
	/**
	 * Its absolute value is taken from the pager width to get how far neighbouring cards slide in
	 * animateSwipe.
	 */
	private int swipeOffset;
	private String logTag = "skoutchatrequests";

	/**
	 * Optional; if set, it is told the position of each swiped card that is not the last one.
	 */
	private TickListener adView;


	public ChatRequestsPagerController(Context context, ViewPager pager, ProfileSwipeAdapter adapter,
			ChatRequestCallbacks listener, PagedResults<User> cache) {
		super();

		this.context = context;
		this.pager = pager;
		this.adapter = adapter;
		this.listener = listener;
		this.cache = cache;
		// Registers this object for page changes and for card swipes, which the adapter forwards
		// to onPagerSwipe.
		pager.setOnPageChangeListener(this);
		adapter.setPagerListener(this);
	}

	public ChatRequestsPagerController setSwipeOffset(int swipeOffset) {
		this.swipeOffset = swipeOffset;
		return this;
	}

	public ChatRequestsPagerController setAdView(TickListener listener) {
		adView = listener;
		return this;
	}

	@Override
	public void onSwipedBackward(SwipeView which) {
		idle = false;

		int position = adapter.getPositionOfView(which);
		long userId = -1;
		try {
			// The adapter stores the user id in the view's tag. A missing or non-Long tag leaves
			// -1, so nothing is reported, but the card is still removed.
			userId = (Long) which.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userId > 0) {
			listener.onRequestDeclined(userId);
		}
		onSwiped(position);
	}

	@Override
	public void onSwipedForward(SwipeView which) {
		DebugLog.logVerbose(logTag, "onSwipedIn");
		idle = false;

		int position = adapter.getPositionOfView(which);
		long userId = -1;
		try {
			userId = (Long) which.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userId > 0) {
			listener.onRequestAccepted(userId);
		}
		onSwiped(position);
	}

	@Override
	public void onSwipeFinished(final SwipeView which) {

	}

	private void onSwiped(final int position) {
		// Only a single remaining card at position 0 ends the list; it is not deleted here, and
		// idle is restored at once.
		if (position == 0 && adapter.getCount() == 1) {

			// The user has swiped through all the requests.
			listener.onLastRequestSwiped(position);
			idle = true;
		}
		else {

			// Deletion and the return to idle wait until the neighbour animation ends.
			Runnable onFinished = new Runnable() {
				public void run() {
					deleteItem(position);
					idle = true;
				}
			};

			// Cards normally close the gap from the following side with direction 1; when the last
			// card is swiped, the earlier ones move instead. E.g. count 5, position 4:
			// swipeForward is false, so positions 3 and 2 animate with direction -1.
			boolean swipeForward = position != adapter.getCount() - 1;
			animateSwipe(position, onFinished, swipeForward ? 1 : -1, swipeForward);

			if (adView != null) {
				adView.onTick(position);
			}
		}
	}

	private void animateSwipe(final int position, final Runnable onFinished, final int direction,
			boolean swipeForward) {

		int nextPosition;
		int afterNextPosition;
		if (swipeForward) {
			nextPosition = position + 1;
			afterNextPosition = position + 2;
		}
		else {
			nextPosition = position - 1;
			afterNextPosition = position - 2;
		}

		// onFinished runs only from this view's animation end, posted 30 ms later.
		final SwipeView nextView = adapter.getViewForPosition(nextPosition);
		// E.g. a pager width of 720 and a swipeOffset of -60 give a distance of 660.
		int distance = pager.getWidth() - Math.abs(swipeOffset);
		if (nextView != null) {
			Log.v("skouttest", "onDelete! : " + nextPosition);

			nextView.animateTranslation(0, distance * direction, new Runnable() {
				public void run() {
					nextView.postDelayed(onFinished, 30);
				}
			});
		}

		final SwipeView afterNextView = adapter.getViewForPosition(afterNextPosition);
		if (afterNextView != null) {
			// The card after next starts from its current translation and gets no completion
			// callback.
			afterNextView.animateTranslation(afterNextView.getTranslationX(), distance * direction, null);
		}
	}

	private void deleteItem(int position) {
		// Positions outside the adapter's current range are ignored.
		if (position >= adapter.getCount() || position < 0)
			return;

		DebugLog.logVerbose(logTag, "deleting " + position);
		adapter.removeUser(position);

		// Removing the last card moves back one page: with count 3, deleting position 2 leaves
		// count 2, so page 1 is shown.
		updateAdapter(position >= adapter.getCount() ? adapter.getCount() - 1 : position, false);
	}

	/**
	 * Re-attaches the adapter so the pager rebuilds its pages. With fromCache, the user list is
	 * replaced by the cache contents, and the position is remapped through cache.indexOf to where
	 * the previously shown user now sits.
	 */
	private void updateAdapter(int position, boolean fromCache) {
		DebugLog.logVerbose(logTag, "updateAdapter: " + position + " refresh from cache: " + fromCache);
		int oldPosition = position;

		if (fromCache) {
			DebugLog.logVerbose(logTag, "updateAdapter: get from cache");
			// Read before clearing, because getUserIdAt looks up the live view for that position.
			long oldUserId = getUserIdAt(position);
			// Detaching first keeps the pager from reading the adapter while it is emptied and
			// refilled.
			pager.setAdapter(null);
			adapter.clearUsers();
			adapter.addUsers(cache.getItems());
			// Find position of the user id on the new adapter
			if (oldUserId != -1) {
				position = findPosition(oldUserId);
				DebugLog.logVerbose("skoutchatrequests", "finding new position: " + position);
			}
		}
		else {
			// Force adapter to be re-populated.
			pager.setAdapter(null);
		}
		DebugLog.logVerbose("skoutchatrequests", "updateAdapter: " + position + " old: " + oldPosition);
		pager.setAdapter(adapter);

		// Only the chat-request type restores the page; other types are announced as page 0
		// without moving the pager.
		if (adapter.getType() == ProfileSwipeView.Type.CHAT_REQUESTS) {
			// Make sure the page is set, delete on swipe..
			pager.setCurrentItem(position, false);
			notifyAfterChange(position);
		}
		else {
			// Always show the first item.
			notifyAfterChange(0);
		}

	}

	/**
	 * Returns -1 when no view exists for the position, including positions out of range.
	 */
	public long getUserIdAt(int position) {
		ProfileSwipeView v = adapter.getViewForPosition(position);
		return (v != null) ? v.getUserId() : -1L;
	}

	private int findPosition(long userId) {
		return cache.indexOf(userId);
	}

	public boolean isIdle() {
		return idle;
	}

	/**
	 * Only the flag check is synchronized; the rebuild runs outside the lock.
	 */
	public void refreshIfIdle() {
		boolean refreshNow = false;

		synchronized (this) {
			if (dragging || !idle) {
				DebugLog.logVerbose(logTag, "refresh later...");
				refreshPending = true;
			}
			else {
				refreshNow = true;
			}
		}

		if (refreshNow) {
			DebugLog.logVerbose(logTag, "refresh now");
			updateAdapter(pager.getCurrentItem(), true);
			pager.setCurrentItem(pager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		if (listener != null) {
			listener.onPageChanged(position);
		}

		// Also reached through notifyAfterChange after each rebuild, so focus follows the new
		// adapter contents.
		adapter.focusPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// Any state other than idle counts as dragging; returning to idle runs a refresh that
		// refreshIfIdle put off.
		if (state == ViewPager.SCROLL_STATE_IDLE) {

			boolean doRefresh = false;

			synchronized (this) {
				dragging = false;
				if (refreshPending) {
					doRefresh = refreshPending;
					refreshPending = false;
				}
			}

			if (doRefresh) {
				updateAdapter(pager.getCurrentItem(), true);
			}

		}
		else {
			synchronized (this) {
				dragging = true;
			}
		}

		DebugLog.logVerbose("skoutchatrequests", "scroll: " + state + " scrolling: " + dragging);

	}

	@Override
	public void onPagerSwipe(ProfileSwipeView which) {
		// Moves at most one page toward the card that asked, never past either end: current 2,
		// desired 4 and count 5 go to page 3.
		int current = pager.getCurrentItem();
		int desired = adapter.getPositionOfView(which);

		DebugLog.logVerbose("chatrequests", "current pos: " + current + " desired pos: " + desired);

		if (desired > current && current < adapter.getCount() - 1) {
			pager.setCurrentItem(current + 1);
		}
		else if (desired < current && current > 0) {
			pager.setCurrentItem(current - 1);
		}
	}

	public void notifyAfterChange(final int position) {

		// Posted to the pager's queue, so it runs after the current rebuild call has returned.
		pager.post(new Runnable() {
			
			@Override
			public void run() {
				DebugLog.logVerbose(logTag, "doAfterAdapterChange " + position);
				onPageSelected(position);
			}
		});

	}
}
