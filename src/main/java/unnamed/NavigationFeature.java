/*
 * Keeps the notifications bell and the optional chats button in the host activity's action bar up
 * to date: it inflates their menu items, wires their clicks, and writes unread counts into each
 * item's badge. When the notification cache is flagged for refresh at creation, a background task
 * fetches the count and arms a one-time bell ring. Between onResume and onPause two receivers
 * listen for notification and message broadcasts. The menu items and bell icon are set only in
 * onCreateOptionsMenu, so badge and ring updates before the menu exists do nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.Chats;
import com.belranix.android.activities.NotificationsActivity;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

public class NavigationFeature extends CompoundFeature implements ActivityTaskHost, Executable {
	/**
	 * The constructor's context, cast to FeatureActivity. It inflates menus, starts activities,
	 * plays the bell sound and answers isMainScreen.
	 */
	private FeatureActivity host;
	private MenuItem chatsItem;
	/**
	 * Both items stay null until onCreateOptionsMenu runs. chatsItem also stays null when the
	 * chats menu is not inflated, as on the Chats screen.
	 */
	private MenuItem notificationsItem;
	
	/**
	 * The first ImageView found inside the notifications action view. It is the target of the ring
	 * animations.
	 */
	private ImageView bellIcon;
	private Animation ringAnimation;
	private Animation ringEndAnimation;
	private Animation ringStartAnimation;
	/**
	 * Armed in onCreate when a refresh is needed and cleared once the ring has played, so each
	 * arming rings at most once.
	 */
	private boolean ringPending = false;

	private Runnable clearRunnable = new Runnable() {
		public void run() {
			NotificationApi.markNotificationsRead();
		}
	};
	private MenuRefreshReceiver countReceiver = new MenuRefreshReceiver();
	private SyncReceiver messageReceiver = new SyncReceiver(this);

	public NavigationFeature(Context context) { 
		// Throws ClassCastException if the context is not a FeatureActivity.
		this.host = (FeatureActivity) context;
	}
	
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		if (NotificationCache.isNeedsRefresh()) {
			new ClearCountTask().execute();
			// Set right after the fetch starts, so even a count already cached can ring on resume
			// before the task finishes.
			ringPending = true;
		}
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		
		// Rereads the cache on every resume, because broadcasts sent while paused are not
		// delivered to these receivers.
		updateBellRing();
		updateCounters();
		context.registerReceiver(countReceiver, new IntentFilter("com.belranix.android.NEW_NOTIFICATIONS"));

		IntentFilter intent = new IntentFilter();
        intent.addAction("com.belranix.android.NEW_MESSAGES");
        intent.addAction("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
        context.registerReceiver(messageReceiver, intent);
	}
	
	@Override
	public void onPause(Context context) {
		super.onPause(context);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when onPause runs without a matching onResume; that case is
		// ignored.
		try {
			context.unregisterReceiver(countReceiver);
		} catch (IllegalArgumentException ex) {
			// receiver was not registered
		}
		
		try {
			context.unregisterReceiver(messageReceiver);
		} catch (IllegalArgumentException ex) {
			// receiver was not registered
		}
	}

	/**
	 * Needs the menu item and bellIcon to exist. It is called from onResume, onCreateOptionsMenu,
	 * count broadcasts and ClearCountTask, so the ring plays on the first call that finds a
	 * positive unread count. ringPending then stops it from playing again.
	 */
	private void updateBellRing() {
		if (notificationsItem != null && bellIcon != null) {
			int count = NotificationCache.getNewNotificationCount();
			updateNotificationsCounter(notificationsItem);
			
			if (count > 0 && ringPending) {
				prepareRingAnimations();
				bellIcon.startAnimation(ringStartAnimation);
				AppUtils.playNotificationSound(host, R.raw.notification_bell);

				ringPending = false;
			}
		}
	}
	
	/**
	 * Writes only one badge. The chats badge is written when the chats button is enabled and
	 * exists; otherwise the notifications badge is written. If chats are enabled but chatsItem is
	 * null, as in the Chats activity, the notifications badge is updated without adding messages.
	 */
	private void updateCounters() {
		if (shouldShowChats(host) && chatsItem != null) {
			updateChatsCounter(chatsItem);
		} else {
			updateNotificationsCounter(notificationsItem);
		}
	}
	
	/**
	 * Loads the three animations once, on the first ring, and chains them: start, then ringing,
	 * then end. Each one is started from the previous one's onAnimationEnd.
	 */
	private void prepareRingAnimations() {
		if (ringAnimation == null) {
			ringAnimation = AnimationUtils.loadAnimation(host, R.anim.ringing);
			ringEndAnimation = AnimationUtils.loadAnimation(host, R.anim.ringing_end);
			ringStartAnimation = AnimationUtils.loadAnimation(host, R.anim.ringing_start);
			ringAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					bellIcon.startAnimation(ringEndAnimation);
				}
			});
			ringStartAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					bellIcon.startAnimation(ringAnimation);
				}
			});
		}
	}

	private void updateChatsCounter(MenuItem item) {
		if (item != null) {
			// The chats badge shows the total unread message count from MessagesCache.
			setCounterBadge(item, MessagesCache.getInstance().getTotalUnreadCount());
		}
	}
	
	public void updateNotificationsCounter(MenuItem item) {
		if (item != null) {
			// Example: an unread count of 3 with 5 recent items gives 5. Unread messages are added only
			// when the chats button is not shown and the host does not hide the chats count.
			int count = Math.max(NotificationCache.getNewNotificationCount(), NotificationCache.getRecent().size());
			if (!shouldShowChats(host) && !host.isMainScreen())
				count += MessagesCache.getInstance().getTotalNewMessageCount();
			setCounterBadge(item, count);
		}
	}

	/**
	 * The item's action view must contain a TextView with id menu_counter. A count of 150 shows as
	 * "99". Zero or less hides the counter with INVISIBLE, so it keeps its layout space.
	 */
	private void setCounterBadge(MenuItem item, int count) {
		if (item != null) {
			final MenuItem menuItem = item;
			View icon = MenuItemCompat.getActionView(menuItem);
			TextView counter = (TextView) icon.findViewById(R.id.menu_counter);
			if (count > 0) {
				counter.setText(count > 99 ? "99" : String.valueOf(count));
				counter.setVisibility(View.VISIBLE);
			} else {
				counter.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Searches depth first. It returns the view itself if it is an ImageView, otherwise the first
	 * ImageView among its descendants in child order, or null if there is none.
	 */
	private ImageView findBellIcon(View view) {
		if (view instanceof ImageView)
			return (ImageView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = findBellIcon(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public boolean isChatsActivity(Context context) {
		// Compares the exact class, so a subclass of Chats does not match.
		return Chats.class.equals(context.getClass());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = host.getMenuInflater();
	    // The notifications menu is always inflated. The chats menu is added only when the chats
	    // button is enabled and the host is not the Chats screen itself.
	    inflater.inflate(R.menu.notifications, menu);
	    
	    if (shouldShowChats(host) && !isChatsActivity(host)) {
	    	inflater.inflate(R.menu.chats, menu);
			
			chatsItem = menu.findItem(R.id.menu_chats);

			if (chatsItem != null) {
				View chatsButton = MenuItemCompat.getActionView(chatsItem);
				if (chatsButton != null) {
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rechecks the clicked view's own context, so tapping the button while
							// already on Chats starts nothing.
							if (isChatsActivity(v.getContext()) == false) {
								Intent intent = AppUtils.createChatsIntent(v.getContext());
								v.getContext().startActivity(intent);
							} 
						}
					};
					
					chatsButton.setOnClickListener(onClickListener);
					chatsButton.setLongClickable(true);
					chatsButton.setOnLongClickListener(AppUtils.createLongClickToastListener(host, chatsItem.getTitle().toString(), chatsButton));
				}
			}
	    }

		notificationsItem = menu.findItem(R.id.menu_notifications);
		
		if (notificationsItem != null) {
			View notificationsButton = MenuItemCompat.getActionView(notificationsItem);
			if (notificationsButton != null) {
				bellIcon = findBellIcon(notificationsButton);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (host instanceof FeatureActivity)
							host.closeDrawerIfOpen();
						
						// The notifications screen opens only when the server config enables it;
						// otherwise the click just closes the drawer.
						if (ServerConfigManager.getCurrentConfig().isNotificationsActivityEnabled()) {
							Intent i = new Intent(host, NotificationsActivity.class);
							host.startActivity(i);
						}
					}
				};
				
				notificationsButton.setOnClickListener(onClickListener);
				notificationsButton.setLongClickable(true);
				notificationsButton.setOnLongClickListener(AppUtils.createLongClickToastListener(host, notificationsItem.getTitle().toString(), notificationsButton));
			}
		}
		
		// Runs after the items and bell icon are found, so a ring armed in onCreate can play now.
		updateBellRing();
		updateCounters();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onNewMessagesReceived() {
		updateCounters();
	}
	
	public void refreshCounters() {
		updateCounters();
	}
	
	public boolean shouldShowChats(Context context) {
		return AppUtils.shouldShowChatsButton(context);
	}
	
	class MenuRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the broadcast's count extra and rereads the cache through updateBellRing.
			updateBellRing();
		}
	}
	
	/**
	 * Stores the fetched unread count in the cache, clears the needs-refresh flag, and then
	 * tries the bell ring.
	 */
	class ClearCountTask extends AsyncTask< Void, Void, Integer > {

		@Override
		protected Integer doInBackground(Void... params) {
			return SoapCalls.getNewNotificationCount();
		}

		@Override
		protected void onPostExecute(Integer result) {
			NotificationCache.setNewNotificationCount(result);
			// Clearing the flag stops later onCreate calls from starting another fetch until
			// something sets it again.
			NotificationCache.setNeedsRefresh(false);
			updateBellRing();
		}
	}
}
