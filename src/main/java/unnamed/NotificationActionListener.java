/*
 * Drives a notifications section: a swipe-to-refresh list of notifications loaded page by page
 * into the shared NotificationCache, an ad loader attached to the list, an optional
 * cross-promotion header, and a header of up to five recent chat partners. onCreate must run
 * first, because it builds the views, adapter and paged list that the resume, pause, receiver and
 * refresh paths use. While resumed, broadcasts about new notifications, feature plans and messages
 * update the list, header and adapter. On pause, unread notifications are marked read and a zero
 * count is broadcast. It also runs feature-unlock server calls for list items and reports each
 * outcome to analytics.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NotificationActionListener extends CompoundFeature implements SwipeRefreshLayout.OnRefreshListener, ActivityTaskHost, Executable {
	/**
	 * Set in onCreate and null before it. Dialogs, broadcasts and unlock actions use it.
	 */
	private FeatureActivity host;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private NotificationListAdapter adapter;
	private PagedAsyncList<AppNotification> pagedList;
	/**
	 * Set only through setRefreshing or refreshAll. While it is true, new recent items slide in
	 * and a positive incoming count is cleared at once.
	 */
	private boolean refreshing = false;
	private NotificationsHeader headerController = null;
	private View slideView;
	
    /**
     * Configured once in the constructor. Its resume, stop and pause calls follow this feature's
     * lifecycle.
     */
    private final AdManager adLoader;
	
	private Runnable clearRunnable = new Runnable() {
		public void run() {
			NotificationApi.markNotificationsRead();
		}
	};
	
	/**
	 * Redraws the existing rows when a feature plan finishes loading; the list contents stay the
	 * same.
	 */
	private BroadcastReceiver adapterRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private NewNotificationsReceiver newNotificationsReceiver = new NewNotificationsReceiver();
	
	private int pageSize;
	// stuff for the recent users
	private static ArrayList<User> recentUsers = null;
	/**
	 * Set by reloadNotifications and consumed by refreshUsers, which then drops recentUsers so
	 * they are fetched again.
	 */
	private static boolean reloadPending = false;
	private Activity activity;
	private final boolean titleEnabled;
	private boolean showDistance;

	private ListAnimator.AnimationDelegate animationCallback = new ListAnimator.AnimationDelegate() {
		@Override
		public void onFinished() {
		}
		
		@Override
		public void prepareViews() {
			
		}
		
		@Override
		public Animation createAnimation() {
			// Each row moves in from one full row width to the right while it fades from
			// transparent to opaque; both parts run over 300 ms.
			Animation slide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
			AnimationSet aniset = new AnimationSet(false);
			aniset.addAnimation(slide);
			aniset.addAnimation(fade);
			aniset.setDuration(300);
			
			return aniset;
		}		
		
		@Override
		public boolean shouldSlideInNewItems() {
			return false;
		}
	};
	
	/**
	 * c must be an Activity or the cast throws. The ad unit, style, start position and spacing
	 * come from the server config current at construction.
	 */
	public NotificationActionListener(Context c, boolean showTitle, boolean showDistance) {
		this.activity = (Activity)c;
		this.titleEnabled = showTitle;
		this.showDistance = showDistance;
		adLoader = new AdManager()
		.setActivity(activity).setAdUnitId(ServerConfigManager.getCurrentConfig().getNativeAdUnitId())
		.setStyleName(ServerConfigManager.getCurrentConfig().getNativeAdStyleName())
		.setStartPosition(ServerConfigManager.getCurrentConfig().getNativeAdStartPosition())
		.setItemOffset(ServerConfigManager.getCurrentConfig().getNativeAdItemOffset())
		.setLayoutId(R.layout.native_ad_layout_meet_people)
		.setFallbackEnabled(false)
		.setNativeEnabled(true);
	}
	
	public View getSlideView(ViewGroup vg)
	{
		// Inflated only on the first call and then cached, so later calls return the same view
		// whatever parent is passed.
		if (slideView == null) {
			slideView = LayoutInflater.from(activity).inflate(R.layout.notifications_slide_layout, vg, false);
		}
		return slideView;
	}
	
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		// The context must be a FeatureActivity, or this cast throws.
		host = (FeatureActivity)context;
		
		// Always 10; see getPageSize.
		this.pageSize = getPageSize(host);
		View view = getSlideView(null);
		adapter = new NotificationListAdapter(host, this, showDistance);
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.notifications_list_wrapper);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView)refreshLayout.findViewById(R.id.notifications_list);
	
		ViewGroup stickyHeaderContainer = (ViewGroup)view.findViewById(R.id.notifications_sticky_header_container);

		// cross-promotion header
		if (shouldShowXpromo()) {
			addXpromoHeader(host, listView, stickyHeaderContainer);
		} 

		pagedList = new PagedAsyncList<AppNotification>(R.id.notifications_list, adapter).setServerCall(new PagedListSource<Void, Void, AppNotification>() {

			@Override
			public BaseResultArrayList<AppNotification> loadPage(int page, int pageSize, Void... args) {
				// The page number is not used. The request is built from pageSize and the current
				// cache size, and because the results are added to the cache before returning, the
				// next call sends a larger cache size.
				BaseResultArrayList<AppNotification> notifications = NotificationCache.filterExisting(GeneralRestCalls.getNotificationsHistory(pageSize, NotificationCache.count()), false);
				NotificationCache.addNotifications(notifications);

				Collections.sort(notifications, NotificationCache.getTimeComparator());
				return notifications;
			}

			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onItemsLoaded(List<AppNotification> notificationsList) {
				// Stops the swipe spinner as soon as any page arrives.
				refreshLayout.setRefreshing(false);
			}	
		}).setPageSize(pageSize).setEmptyText(R.string.no_notifications_yet);
		  pagedList.setBackgroundRes(R.color.white);
		  pagedList.setEmptyColorRes(R.color.white);
		  addListener(pagedList);
		  pagedList.setupList(view, false);
		
		adLoader.setAdapterWithAds(listView, adapter);
		
		headerController = new NotificationsHeader(view.findViewById(R.id.notifications_header_wrapper));
		headerController.setTitleClickable(isTitleClickable());
		
		View header = view.findViewById(R.id.notifications_title);
		// With the title disabled, its view is removed from the layout with GONE.
		if (titleEnabled) {
			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} else {
			header.setVisibility(View.GONE);
		} 
	}
	
	private boolean shouldShowXpromo() {
		// Needs both the server flag and MeetMeHelper reporting the promoted app as not installed.
		return ServerConfigManager.getCurrentConfig().isXpromoEnabled() && MeetMeHelper.isMeetMeNotInstalled();
	}
	
	private void addXpromoHeader(Context context, ListView listView, ViewGroup stickyHeaderContainer) {
		View xpromoView = View.inflate(context, R.layout.meetme_xpromo_notifications, null);
		TextView promoTextView = (TextView)xpromoView.findViewById(R.id.meetme_xpromo_notifications_text);
		promoTextView.setText(AppUtils.getFormattedString(R.string.love_belranix_try_meetme));
		
		// A sticky promo goes into the separate container instead of the list, so it does not
		// scroll away with the rows.
		if (ServerConfigManager.getCurrentConfig().isXpromoHeaderSticky()) {
			stickyHeaderContainer.addView(xpromoView);
		} else {
			listView.addHeaderView(xpromoView);
		}
		
		xpromoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is read from the config at click time, so a config change after
				// creation is still used.
				final String address = MeetMeHelper.replaceBelranixId(ServerConfigManager.getCurrentConfig().getXpromoUrl());
				AppUtils.openViewIntent(v.getContext(), address);
			}
		});
	}


	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		adLoader.onPause();
	}
	
	/**
	 * The running load is cancelled before restarting so its results do not mix in. With clear
	 * true the cache is reset first, so loadPage starts again from an empty cache and the spinner
	 * is shown. In every case the recent users are marked for refetch and refreshed.
	 */
	private void reloadNotifications(boolean clear) {
		if (pagedList != null) {
			if (clear)
				NotificationCache.reset(false);
			pagedList.cancelLoad();
			pagedList.startLoad(clear);
			refreshLayout.setRefreshing(clear);
		}
		
		setReloadPending(true);
		refreshUsers();
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// Hides any spinner left from before the pause and cancels a pending load before choosing
		// how to refill the list.
		refreshLayout.setRefreshing(false);
		pagedList.cancelLoad();
		// When the cache reports ready, a full clearing reload runs; otherwise the list is
		// refilled from the cached sorted notifications and then the recent items.
		if (NotificationCache.isReady()) {
			reloadNotifications(true);
		} else {
			pagedList.addItems(NotificationCache.getSortedNotifications(), pagedList);
			pagedList.addItems(NotificationCache.getRecent(), pagedList);
		}
		context.registerReceiver(newNotificationsReceiver, new IntentFilter("com.belranix.android.NEW_NOTIFICATIONS"));
		context.registerReceiver(adapterRefreshReceiver, new IntentFilter("com.belranix.android.FEATURES_PLAN_LOADED"));

		IntentFilter intent = new IntentFilter();
        intent.addAction("com.belranix.android.NEW_MESSAGES");
        intent.addAction("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
        // messageReceiver is declared further down, but field initializers all run at
        // construction, so it is set by now.
        context.registerReceiver(messageReceiver, intent);
        
        // refresh the recent users UI
        refreshUsers();
        adLoader.onResume((Activity)context);
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		context.unregisterReceiver(newNotificationsReceiver);
		context.unregisterReceiver(adapterRefreshReceiver);
		context.unregisterReceiver(messageReceiver);
		adLoader.onStop((Activity)context);


		// Clears only when something could be unread: cached items, recent items, or a non-zero
		// unread count.
		if (NotificationCache.count() > 0 || NotificationCache.getRecent().size() > 0 || NotificationCache.getNewNotificationCount() > 0) {
			clearNewNotifications();
		}
	}

	/**
	 * A positive count with at least that many recent items merges them into the list, for example
	 * count 3 with 5 recent. With fewer, such as count 3 with 1 recent, a full reload runs unless
	 * listView is missing or a refresh is already spinning. A zero count still merges any leftover
	 * recent items. isInitialCount is not read.
	 */
	public void handleNotificationCount(int notificationCount, boolean isInitialCount) {
		// If we havent loaded the most recent notifications, reload
		if (notificationCount > 0) {
			if (NotificationCache.getRecent().size() >= notificationCount) {
				refreshNotificationsList();
			} else if (listView != null && !refreshLayout.isRefreshing()) {
				reloadNotifications(true);
			}
		} else if (NotificationCache.getRecent().size() > 0) {
			refreshNotificationsList();
		}
		
		// clearNewNotifications calls back here with 0, which only merges and cannot reach this
		// clear again.
		if (notificationCount > 0 && isRefreshing())
			clearNewNotifications();
	}
	
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * Sets refreshing after starting the user refresh; nothing here sets it back to false.
	 */
	public void refreshAll() {
		refreshUsers();
		setRefreshing(true);
	}	
	
	private void refreshUsers() {
		// Consumes the pending flag once, so only the first refresh after a reload fetches again.
		if (isReloadPending()) {
			// need to clear and reload recentUsers
			recentUsers = null;
			setReloadPending(false);
		}

		if (recentUsers != null) {
			// already got users on a previous refresh, so just load the page with these
			updateRecentUsers();
		} else {
			new RecentUsersLoader().execute();
		}
	}
	
	class RecentUsersLoader extends AsyncTask<Void, Void, List<User>> {

		// load the last 5 chats.
		final int limit = 5;
		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> users = ChatRestCalls.getChats(limit, 0);
			return users;
		}

		@Override
		protected void onPostExecute(List<User> users) {
			// A null result still leaves a non-null empty list, so later refreshes skip the fetch
			// until a reload is marked pending.
			if (users != null) {
				recentUsers = new ArrayList<User>(users);
				cacheUsers(users);
				cacheLastMessages(users);
			} else {
				recentUsers = new ArrayList<User>();
			}

			updateRecentUsers();
		}

		private void cacheUsers(List<User> usersLastMessage) {
			// cache a copy of the users
			for (Iterator<User> i = usersLastMessage.iterator(); i.hasNext();) {
				User userLastMessage = i.next();
				// Ids -1 and 0 are skipped. Other users are added to AppController only when
				// unknown, and then the stored user receives this last message.
				if (userLastMessage.getId() != -1 && userLastMessage.getId() != 0) {
					if (AppController.getUser(userLastMessage.getId()) == null) {
						AppController.addUser(userLastMessage, true);
					}
					// make sure to set the last message
					AppController.getUser(userLastMessage.getId()).setLastMessage(userLastMessage.getLastMessage());
				}
			}
		}

		private void cacheLastMessages(List<User> users) {
			if (users != null) {
				for (Iterator<User> i = users.iterator(); i.hasNext();) {
					// make sure to log last message
					User userLastMessage = i.next();
					if (userLastMessage.getLastMessage() != null) {
						// Stores each non-null last message in MessagesCache, so updateRecentUsers
						// can find these users through getCachedUserIds.
						MessagesCache
								.getInstance()
								.addMessage(userLastMessage.getLastMessage(), false, Message.ADDED_FROM_LAST_MESSAGE_CALL);
					}
				}
			}
		}
	}
	
	
	private BroadcastReceiver messageReceiver = new SyncReceiver(this);

	/**
	 * Discards the loaded users and rebuilds the list from MessagesCache user ids. Each known,
	 * unblocked user with a last message goes before the first entry with an older or missing
	 * message, newest first; for example, adding 20 to 30, 10 gives 30, 20, 10. An equal timestamp
	 * goes after. Users are appended only while there are fewer than five, and the list is then
	 * trimmed to five.
	 */
	private void updateRecentUsers() {
		if (recentUsers == null)
			return;

		// Update the recent users from the MessagesCache.
		Set<Long> recentUserIds = MessagesCache.getInstance().getCachedUserIds();
		recentUsers.clear();
		for (Iterator<Long> i = recentUserIds.iterator(); i.hasNext();) {
			long userId = i.next();
			User user = AppController.getUser(userId);
			if (user != null && !user.isBlocked() && user.getLastMessage() != null) {
				boolean inserted = false;
				if (recentUsers.size() == 0) {
					recentUsers.add(user);
				} else {
					// Add the entry in the correct location.
					for (int index = 0; index < recentUsers.size(); index++) {
						if (user.getLastMessage() != null
								&& (recentUsers.get(index).getLastMessage() == null || user.getLastMessage()
										.getTimestamp() > recentUsers.get(index).getLastMessage().getTimestamp())) {
							inserted = true;
							recentUsers.add(index, user);
							break;
						}
					}
					// add at the end
					if (!inserted && recentUsers.size() < 5) {
						recentUsers.add(user);
					}
				}
			}
		}

		if (recentUsers != null) {
			while (recentUsers.size() > 5) {
				recentUsers.remove(recentUsers.size() - 1);
			}
		}
		
		// headerController is created in onCreate, so this path needs onCreate to have run.
		headerController.setRecentUsers(recentUsers, this);
	}

	/**
	 * Sets the unread count to 0, then broadcasts a count of 0 so badges in other features update. The
	 * recent items are cleared last, after handleNotificationCount(0, true) has merged them into
	 * the list.
	 */
	private void clearNewNotifications() {
		// Marks items read on a separate thread without waiting, so the local reset below does not
		// wait for the server.
		new Thread(clearRunnable).start();
		if (NotificationCache.getNewNotificationCount() > 0) {
			NotificationCache.setNewNotificationCount(0);
			handleNotificationCount(0, true);
		}
		Intent i = new Intent("com.belranix.android.NEW_NOTIFICATIONS");
	    i.putExtra("NewNotificationsCount", 0);
	    host.sendBroadcast(i);
	    
	    NotificationCache.clearRecent();
	}

	/**
	 * Filters the recent items with filterExisting, stores them in the cache, sorts them by time
	 * and adds them to the list, then removes duplicates by key and then by order. While
	 * refreshing, the added rows animate over 300 ms.
	 */
	private void refreshNotificationsList() {
		BaseResultArrayList<AppNotification> recent = NotificationCache.filterExisting(NotificationCache.getRecent(), true);
		NotificationCache.addNotifications(recent);
		Collections.sort(recent, NotificationCache.getTimeComparator());
		pagedList.addItems(recent, pagedList, true);
		pagedList.removeDuplicates(NotificationCache.getKeyComparator());
		pagedList.removeDuplicates(NotificationCache.getOrderComparator());
		
		if (isRefreshing()) 
			ListAnimator.animate(listView, animationCallback, 300, recent.size());
	}
	
	/**
	 * Ignores the context and always returns 10.
	 */
	public static int getPageSize(Context context) {
		return 10;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		// Reacts only to request code 9982 with RESULT_OK. The pending points are cleared after
		// the task starts, so a repeated result does not unlock twice.
		if (requestCode == 9982 && resultCode == Activity.RESULT_OK) {
			if (PointsLauncher.pendingPoints != null) {
				createUnlockTask(PointsLauncher.pendingPoints, null).execute();
				PointsLauncher.pendingPoints = null;
			}
			
		}
	}
	
	public UnlockFeatureTask createUnlockTask(PointsOptions pushItem, NotificationListAdapter.NotificationViewHolder holder) {
		return new UnlockFeatureTask(pushItem, holder);
	}
	
	/**
	 * viewHolder is null when started from onActivityResult, so every use of the holder is
	 * null-checked.
	 */
	public class UnlockFeatureTask extends AsyncTask<Void, Void, SoapObject> {
		PointsOptions pushItem;
		NotificationListAdapter.NotificationViewHolder viewHolder;
		
		public UnlockFeatureTask(PointsOptions pushItem, NotificationListAdapter.NotificationViewHolder viewHolder) {
			this.pushItem = pushItem;
			this.viewHolder = viewHolder;
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			return SoapCalls.unlockFeature(pushItem.getFeaturePlan().getFeatureId());
		}

		@Override
		protected void onPostExecute(SoapObject soapObject) {
			// soap object is null on error and status code is less than 0 on error
			boolean unlocked = soapObject != null && Integer.parseInt(soapObject.getProperty("statusCode").toString()) >= 0;
			
			if (viewHolder != null)
				viewHolder.unlockProgress.setVisibility(View.INVISIBLE);
			if (unlocked) { // unlock successful
				// The local point balance drops by the plan's price and the feature is recorded
				// before the item's action runs, so the action already sees it unlocked.
				UserService.getCurrentUser().setPoints(UserService.getCurrentUser().getPoints() - pushItem.getFeaturePlan().getPoints());
				UserService.getCurrentUser().addUnlockedFeature(pushItem.getFeaturePlan().getFeatureId());
				FeaturePlanManager.refreshUnlockedFeatures();
				sendPushEvent(pushItem, true);
				pushItem.performActionFrom(host, pushItem.getListName());
			} else {
				
				sendPushEvent(pushItem, false);

				if (viewHolder != null)
					viewHolder.unlockButton.setVisibility(View.VISIBLE);

				AlertDialog.Builder builder = new AlertDialog.Builder(host);
				builder.setTitle(R.string.unlock_feature_failed);
				
				// A null response shows the communication-error text; otherwise the server's
				// description goes into the message.
				if (soapObject == null) {
					builder.setMessage(R.string.unlock_feature_failed_communication_error);
				} else {
					String description = soapObject.getProperty("description").toString();
					builder.setMessage(host.getString(R.string.unlock_feature_failed_error, description));
				}

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * A JSONException is printed, and the event is still sent with whatever fields were set before
	 * it.
	 */
	public void sendPushEvent(PointsOptions pushItem, boolean success) {
		JSONObject data = AnalyticsJsonBuilder.buildBaseMessage();

		try {
			data.put("pushtype", pushItem.getType().getId());
			data.put("unlock", success ? 1 : 0);
			data.put("points", pushItem.getFeaturePlan().getPoints());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("push.android.list.button", data);
	}

	class NewNotificationsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which only merges leftover recent items.
			int notificationCount = intent.getIntExtra("NewNotificationsCount", 0);
			handleNotificationCount(notificationCount, false);
		}
	}

	@Override
	public void onRefresh() {
		// A swipe always runs a full clearing reload.
		reloadNotifications(true);
	}

	@Override
	public void onNewMessagesReceived() {
		refreshNow();
	}
	
	public void refreshNow() {
		refreshUsers();
	}
	
	/**
	 * Static, so the next refreshUsers on any instance fetches from the server.
	 */
	public static void clearCachedUsers() {
		recentUsers = null;
	}
	
	public boolean isTitleClickable() {
		// Clickable only when the server config allows it and the title was enabled at
		// construction.
		return ServerConfigManager.getCurrentConfig().isNotificationsTitleClickable() && titleEnabled;
	}
	
	public static boolean isReloadPending() {
		return reloadPending;
	}

	public static void setReloadPending(boolean reloadPending) {
		NotificationActionListener.reloadPending = reloadPending;
	}
}
