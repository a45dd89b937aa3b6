/*
 * PagerAdapter that inflates one ProfileSwipeView per user and keeps a weak view-to-user map. The
 * map lets it find a page's view, or a view's position, without holding detached views alive.
 * Positions are found by user identity in the list, so getItemPosition lets the pager keep pages
 * whose user is still present and drop the ones removed. Every change to the user list calls
 * notifyDataSetChanged. Only the focused page gets the adapter's swipingEnabled setting; the
 * others are disabled, and pager swipes from cards are forwarded to the registered controller.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.connector.User;
import com.belranix.android.widgets.chatrequests.ProfileSwipeView;
import com.belranix.android.widgets.swipeviews.SwipeView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adapter for swipable profile views.
 */
public class ProfileSwipeAdapter extends PagerAdapter implements PagerControllerListener {

	private final List<User> users = new ArrayList<User>();
	private SwipeView.SwipedListener swipedListener;
	private ProfileSwipeView.OpenProfileListener openProfileListener;
	private ChatPositionListener swipeUpDownListener;
	private PagerControllerListener pagerListener;
	/**
	 * Keys are held weakly; destroyItem also removes entries explicitly.
	 */
	private Map<View, User> viewUsers = new WeakHashMap<View, User>();
	private CardAdapter dialogContentProvider;
	private boolean swipingEnabled = false;
	private ProfileSwipeView.Type type = ProfileSwipeView.Type.CHAT_REQUESTS;
	private int padding;
	private Activity activity;

	public ProfileSwipeAdapter(Activity activity, List<User> users) {
		// Runs before activity is set; it only copies the list and notifies, so no view is
		// inflated yet.
		addUsers(users);
		this.activity = activity;
	}

	public void setSwipedListener(SwipeView.SwipedListener swipedListener) {
		this.swipedListener = swipedListener;
	}

	public void setOpenProfileListener(ProfileSwipeView.OpenProfileListener openProfileListener) {
		this.openProfileListener = openProfileListener;
	}

	@Override
	public void destroyItem(final ViewGroup collection, final int position, final Object object) {
		SwipeView v = (SwipeView) object;
		collection.removeView(v);
		// Clearing the tag means a late swipe on this view yields no user id.
		v.setTag(null);
		viewUsers.remove(v);
	}

	@Override
	public Object instantiateItem(final ViewGroup collection, final int position) {

		Log.v("skouttest", "instantiateItem: " + position + " " + getCount());
		ProfileSwipeView swipeView = (ProfileSwipeView) activity.getLayoutInflater().inflate(
				R.layout.profile_request, null);
		
		swipeView.setSwipingEnabled(swipingEnabled);
		swipeView.setType(type);
		swipeView.setupViews();
		swipeView.setOpenProfileListener(openProfileListener);
		User u = users.get(position);
		// The tag carries the user id that the controller reads back on a swipe.
		swipeView.setTag(u.getId());
		swipeView.setUser(u);
		swipeView.setDialogContentProvider(dialogContentProvider);
		swipeView.setSwipedListener(swipedListener);
		swipeView.setPagerControllerListener(this);
		swipeView.setSwipeUpDownListener(swipeUpDownListener);
		// Padding is applied only when a page is created, so setPadding affects only pages created
		// later.
		swipeView.setPadding(padding, 0, padding, 0);
		
		viewUsers.put(swipeView, u);
		collection.addView(swipeView);
		return swipeView;
	}

	@Override
	public int getCount() {
		Log.v("skouttest", "getcount: " + users.size()); 
		return users.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	/**
	 * Scans linearly for the view showing the user object at pos, and returns null when that page
	 * is not instantiated.
	 */
	public ProfileSwipeView getViewForPosition(int pos) {
		if (pos < 0 || pos >= users.size())
			return null;

		User u = users.get(pos);
		for (Map.Entry<View, User> entry : viewUsers.entrySet()) {
			if (entry.getValue() == u) {
				return (ProfileSwipeView) entry.getKey();
			}
		}
		return null;
	}
	
	/**
	 * E.g. after removeUser(1) on [a,b,c], c's view reports 1, and b's view, while still mapped,
	 * reports POSITION_NONE.
	 */
	@Override
	public int getItemPosition(Object object) {
		View v = (View) object;
		User u = viewUsers.get(v);
		if (u != null) {
			int position = users.indexOf(u);
			Log.v("skouttest", "position: " + position); 
			if (position >= 0)
				return position;
			return POSITION_NONE;
		}

		Log.v("skouttest", "position: -2"); 
		return POSITION_NONE;
	}

	/**
	 * Returns -1 for unknown views and for users no longer in the list.
	 */
	public int getPositionOfView(SwipeView view) {
		User u = viewUsers.get(view);
		if (u != null) {
			return users.indexOf(u);
		}

		return -1;
	}

	public void removeUser(int position) {
		users.remove(position);
		notifyDataSetChanged();
	}

	public void clearUsers() {
		users.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the end; to replace the list, clear it first, as the controller does.
	 */
	public void addUsers(List<User> newUses) {
		users.addAll(newUses);
		notifyDataSetChanged();

	}

	public void setPadding(int paddings) {
		padding = paddings;
	}

	public void setSwipingEnabled(boolean enabled) {
		swipingEnabled = enabled;
	}

	/**
	 * Disables every mapped view, then re-enables only the view at position with the adapter's
	 * setting.
	 */
	public void focusPage(int position) {

		Iterator<View> viewsIt = viewUsers.keySet().iterator();

		while (viewsIt.hasNext()) {
			ProfileSwipeView v = (ProfileSwipeView) viewsIt.next();
			v.setSwipingEnabled(false);
			v.setIsCentralPage(false);
		}

		ProfileSwipeView focused = getViewForPosition(position);
		if (focused != null) {
			focused.setSwipingEnabled(swipingEnabled);
			focused.setIsCentralPage(true);
		}
	}

	@Override
	public void onPagerSwipe(ProfileSwipeView which) {
		if (pagerListener != null) {
			pagerListener.onPagerSwipe(which);
		}
	}

	public void setPagerListener(PagerControllerListener pagerListener) {
		this.pagerListener = pagerListener;
	}

	public void setSwipeUpDownListener(ChatPositionListener swipeUpDownListener) {
		this.swipeUpDownListener = swipeUpDownListener;
	}

	/**
	 * Returns the live list; changing it directly skips notifyDataSetChanged.
	 */
	public List<User> getUsers() {
		return users;
	}

	public void setDialogContentProvider(CardAdapter dialogContentProvider) {
		this.dialogContentProvider = dialogContentProvider;
	}

	public ProfileSwipeView.Type getType() {
		return type;
	}

	/**
	 * Read per page in instantiateItem, and by the controller to decide whether to restore the
	 * current page.
	 */
	public void setType(ProfileSwipeView.Type type) {
		this.type = type;
	}
}
