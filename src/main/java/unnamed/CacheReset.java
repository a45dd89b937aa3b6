/*
 * Drives a paged list of chat conversations inside a FeatureActivity. It loads pages of users from
 * the server, or from the message cache when offline, and merges them into the shared chatUsers
 * list behind ChatListAdapter. The list is redrawn on resume, on reconnect and when
 * onNewMessagesReceived is called. A pending chat-requests header sits above the list or inside
 * it, depending on server config, and native ads are applied through AdManager. Rows swiped left
 * reveal a delete button; deleted rows animate out, are held in pendingUsers so reloads skip them,
 * and are then sent to the server from background threads. The host must call onCreate before the
 * other lifecycle methods, because it builds the views, adapter and connectivity receiver they
 * use.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.belranix.android.activities.ChatRequests;
import com.belranix.android.activities.Contacts;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.services.ChatService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.caches.BaseMessagesCache;
import com.branovan.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh, list scrolling and connectivity, so those
 * callbacks feed straight into the paging and header logic below.
 */
public class CacheReset extends EmptyFeature implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, ProfilesListener, ViewFeature, ActivityTaskHost,
		Executable, ConnectivityReceiver.ConnectivityListener {

	private View rootView;
	private FeatureActivity activity;
	private ConnectivityReceiver connectivityReceiver;

	private ActionMode actionMode;
	// touch slop for immediate scroll
	private int touchSlop;
	/**
	 * Both fling bounds are read in SwipeTouchListener's constructor; ACTION_UP treats a
	 * horizontal speed between them as a fling.
	 */
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * The platform's short animation time, set in SwipeTouchListener's constructor and shared by
	 * every swipe, fade and collapse animation here.
	 */
	private long animDuration;

	// swipe stuff
	private View swipeRow;
	/**
	 * Raw screen coordinates of the ACTION_DOWN that started the current row gesture; reset to 0
	 * on ACTION_UP.
	 */
	private float downX;
	private float downY;
	/**
	 * List position of the touched row, handed to SwipeButtonListener so a later delete knows
	 * which row it targets; INVALID_POSITION once the gesture ends.
	 */
	private int downPosition;
	/**
	 * Obtained only when ACTION_DOWN lands on a chat row; while it is null, ACTION_MOVE is
	 * ignored, so null also means "no row gesture in progress".
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Set once vertical movement passes touchSlop before any horizontal swipe started; after that
	 * the rest of the gesture is left to the list's own scrolling.
	 */
	private boolean scrollingVertically;
	/**
	 * -1 until the first onResume stamps the current time. onPause stamps it again, and onResume
	 * reloads when the message cache reports a later update than this value.
	 */
	private long lastUpdateTime = -1;
	/**
	 * Rows shown by the adapter. Code here that touches it from a background thread or a handler
	 * locks on the list itself, so structural changes follow the same lock.
	 */
	private final ChatUserList chatUsers = new ChatUserList(this);
	/**
	 * Maps a user id to that user and a flag. mergeUsers sets the flag to true for newly added
	 * users when asked, and each finished ChatPageTask rebuilds the map with false on another
	 * thread, so every access locks on the map.
	 */
	private HashMap<Long, Pair<User, Boolean>> userFlags = new HashMap<Long, Pair<User, Boolean>>();
	/**
	 * Runs UserFetchRunnable lookups for users missing from UserCache; once onDestroy shuts it
	 * down, refreshChatsFromCache stops submitting work.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Taken from the server result's hasMore flag; while true, getMoreUsers starts no further
	 * pages. clearAdapter resets it.
	 */
	private boolean isEndOfList = false;
	/**
	 * Count of users received from pages so far. addDeletedUsers lowers it for removed rows above
	 * it, and loadMoreIfNeeded compares the last visible position with listOffset - pageSize.
	 */
	private int listOffset = 0;
	/**
	 * Sent together with pageSize as the two parameters of each LoadChatsTask.
	 */
	private long pageCursor = 0;
	// peers seen typing (from onUserTypingChanged); each one counts
	// until its timeout expires
	private List<ChatEntry> typingUsers = new LinkedList<ChatEntry>();
	/**
	 * Cleared on every resume; onPause sends a copy of its contents as ad impressions from a
	 * background thread.
	 */
	List<Long> trackedIds = new ArrayList<Long>();
	/**
	 * Static, so it is shared by every instance; reset() sets it so the next onStart clears the
	 * list and forces a load.
	 */
	private static boolean sFirstLoad = true;

	/**
	 * Rows per page request. ChatPageTask doubles it for the first page, so an empty list asks for
	 * 80 users.
	 */
	private final int pageSize = 40;
	/**
	 * Static override that lets the next loadMoreIfNeeded start a page regardless of scroll
	 * position; it is cleared as soon as a page load has been requested.
	 */
	private static boolean sShouldLoadMore = true;

	private boolean optionsMenuEnabled = true;
	private UserHandler userHandler = new UserHandler(this);
	/**
	 * Registered in onStart for the two message actions and unregistered in onStop.
	 */
	private SyncReceiver syncReceiver = new SyncReceiver(this);
	/**
	 * Limits the tooltip to one attempt per instance; the preference written in
	 * showRequestsTooltip limits it to once overall.
	 */
	private boolean tooltipShown = false;

	/**
	 * Tapping the requests header sends two analytics events carrying the pending request count
	 * and then opens the ChatRequests screen.
	 */
	View.OnClickListener requestsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DebugLog.logVerbose("chatrequests", "click button!");
			trackEvent("inbox.request.open");
			EventLogger
					.getInstance()
					.logEvent(
							"Chats - Request Open",
							new String[] {
									"request_count",
									""
											+ ChatRequestsCache.getInstance()
													.getPendingCount() });
			Intent chatRequestsIntent = new Intent(activity, ChatRequests.class);
			activity.startActivity(chatRequestsIntent);
		}
	};

	// list view items
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private View footerProgress;

	/**
	 * Inflated once; updateHeaderPlacement puts it either in stickyHeaderWrapper or in
	 * listHeaderWrapper, never in both.
	 */
	private View requestsHeader;
	/**
	 * Starts GONE; refreshHeader, onResume and the requests-loaded callback set it VISIBLE only
	 * when requests are pending and the device is online.
	 */
	private View requestsHeaderHolder;
	private LinearLayout stickyHeaderWrapper;
	/**
	 * Added to the list as its single header view; getHeaderCount relies on there being exactly
	 * one.
	 */
	private LinearLayout listHeaderWrapper;
	private ChatListAdapter adapter;
	/**
	 * Non-null while a page is loading, which is what keeps getMoreUsers from starting a second
	 * page; ChatPageTask clears it when it finishes.
	 */
	private ChatPageTask chatPageTask;
	private LoadChatsTask loadChatsTask;
	private EmptyChatsView emptyChatsView;

	private AdManager adManager;

	public CacheReset(FeatureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Inflates the layout on first call and then returns the same view on every later call.
	 */
	@Override
	public View getView() {
		if (rootView == null) {
			rootView = activity.getLayoutInflater().inflate(R.layout.chats,
					null);
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			Context context) {
	}

	/**
	 * Builds the view tree, adapter, ad manager and gesture listeners. Later lifecycle calls
	 * dereference listView, adapter and connectivityReceiver, so this must run first.
	 */
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		// save the context (in this case the activity)
		this.activity = (FeatureActivity) context;
		// create the connectivity receiver by passing ourselves
		connectivityReceiver = new ConnectivityReceiver(this, context);

		stickyHeaderWrapper = (LinearLayout) findViewById(R.id.requests_header_wrapper);
		listHeaderWrapper = new LinearLayout(context);
		listHeaderWrapper.setOrientation(LinearLayout.VERTICAL);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_list_wrapper);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.chat_list);
		// Header and footer are added before setAdapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter; updateAdapter casts to that type.
		listView.addHeaderView(listHeaderWrapper);
		createRequestsHeader(context);
		updateHeaderPlacement();
		LinearLayout footerView = (LinearLayout) LayoutInflater
				.from(activity).inflate(R.layout.chats_footer, null);
		footerProgress = footerView.findViewById(R.id.progress);
		// The footer holds only the paging spinner and is added as not selectable.
		listView.addFooterView(footerView, null, false);
		adapter = new ChatListAdapter(this, chatUsers, activity);
		// chatUsers keeps a reference to the adapter it feeds.
		chatUsers.setAdapter(adapter);
		listView.setAdapter(adapter);
		// Ad placement values all come from the current server config.
		adManager = new AdManager()
				.setActivity((Activity) context)
				.setAdUnitId(ServerConfigManager.getCurrentConfig().getAdUnitId())
				.setNativeEnabled(ServerConfigManager.getCurrentConfig()
						.isNativeEnabled())
				.setRepeatInterval(ServerConfigManager.getCurrentConfig().getAdSlotCount())
				.setStartPosition(ServerConfigManager.getCurrentConfig().getStartPosition())
				.setItemOffset(ServerConfigManager.getCurrentConfig()
						.getItemOffset())
				.setLayoutId(R.layout.native_ad_layout_small)
				.setFixedPosition(ServerConfigManager.getCurrentConfig().getFixedPosition())
				.setRepeatInterval(ServerConfigManager.getCurrentConfig().getRepeatInterval())
				.setFallbackEnabled(ServerConfigManager.getCurrentConfig()
						.isFallbackEnabled());
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new ItemClickListener());
		// SwipeTouchListener's constructor also fills touchSlop, the fling bounds and animDuration
		// on this instance.
		listView.setOnTouchListener(new SwipeTouchListener(listView));

		emptyChatsView = new EmptyChatsView(
				(ViewGroup) findViewById(R.id.empty_chats_holder));

		// Forces the first idle scroll or resume to request a page even though nothing has been
		// scrolled.
		sShouldLoadMore = true;
	}

	/**
	 * Posted to the list's message queue so it runs after the pending layout pass, when
	 * requestsHeader has a position to anchor the tooltip to.
	 */
	private void showRequestsTooltip() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (!tooltipShown && hasPendingRequests()) {
					Activity activity = (Activity) listView.getContext();

					// The preference is written after the first display, so the tooltip appears at
					// most once; tooltipShown is still set when the preference is already true,
					// which skips the check for the rest of this instance.
					if (!PrefsHelper.getBoolean("tooltips", "chat_requests_tooltip", false)) {
						ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout);
						TextView textView = new TextView(activity);
						textView.setGravity(Gravity.CENTER_HORIZONTAL);
						textView.setText(R.string.chat_requests_tooltip);
						textView.setTextColor(Color.WHITE);

						ToolTip toolTip = new ToolTip()
								.withContentView(textView)
								.withColor(Color.DKGRAY).withoutShadow();

						ToolTipView myToolTipView = toolTipRelativeLayout
								.showToolTipForView(toolTip, requestsHeader);
						myToolTipView.setYOffset(activity.getResources()
								.getDimensionPixelOffset(
										R.dimen.chat_requests_tooltip_y_offset));

						myToolTipView
								.setOnToolTipViewClickedListener(null);

						PrefsHelper.putBoolean("tooltips", "chat_requests_tooltip", true);
					}

					tooltipShown = true;
				}
			}
		});
	}

	/**
	 * Records the placement in hasStickyHeader so updateStickyHeader can detect a config change
	 * later. The header must have no parent when this runs, since adding a view that already has a
	 * parent throws IllegalStateException; updateStickyHeader empties the old wrapper first.
	 */
	private void updateHeaderPlacement() {
		hasStickyHeader = shouldUseStickyHeader();
		if (hasStickyHeader) {
			DebugLog.logVerbose("chatrequests", "add sticky header views...");
			stickyHeaderWrapper.addView(requestsHeader);
		} else {
			DebugLog.logVerbose("chatrequests", "add listview header views...");
			listHeaderWrapper.addView(requestsHeader);
		}
	}

	/**
	 * Inflated without a parent; updateHeaderPlacement attaches it later. The holder starts GONE
	 * until requests are known.
	 */
	private void createRequestsHeader(Context context) {
		requestsHeader = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.requests_header, null);
		requestsHeaderHolder = requestsHeader
				.findViewById(R.id.requests_header_holder);
		requestsHeaderHolder.setOnClickListener(requestsClickListener);
		requestsHeaderHolder.setVisibility(View.GONE);
	}

	/**
	 * isOnline comes from the connectivity callbacks and from NetworkHelper in onResume.
	 */
	private boolean hasPendingRequests() {
		return hasRequestsToShow() && isOnline;
	}

	private boolean shouldUseStickyHeader() {
		return ServerConfigManager.getCurrentConfig().isStickyHeaderEnabled();
	}

	private boolean hasRequestsToShow() {
		return ChatRequestsCache.getInstance().getPendingCount() > 0;
	}

	private void openSingleChat(Context context, User user) {
		if (user != null) {
			EventLogger.getInstance().logEvent("Chats - Single Chat Clicked", new String[0]);
			// Logged before opening; nothing happens for a null user.
			AppUtils.openIcebreakerOrChat((FeatureActivity) context, user.getId(), 44);
		}
	}

	/* ************************* List scrolling ****************************** */

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}

	/**
	 * Checks for the next page only when scrolling settles or a fling starts, not on every scroll
	 * frame.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				|| scrollState == SCROLL_STATE_FLING) {
			loadMoreIfNeeded();
		}
	}

	/**
	 * Loads when forced by sShouldLoadMore or when the last visible position reaches within one
	 * page of listOffset. Example: with listOffset 80 and pageSize 40, a page is requested once
	 * position 40 or later is visible.
	 */
	private void loadMoreIfNeeded() {
		DebugLog
				.logVerbose(
						"skoutchats",
						"getMoreUsersIfNeeded() shouldCallForMoreUsers:"
								+ sShouldLoadMore
								+ " offset: "
								+ listOffset
								+ " last:"
								+ listView.getLastVisiblePosition()
								+ " isEndOfList: " + isEndOfList);
		if (listView != null && (sShouldLoadMore || (listView.getLastVisiblePosition() >= (listOffset - pageSize)))) {
			getMoreUsers(false);
			sShouldLoadMore = false;
		}
	}

	/**
	 * When a page cannot start, because the list is complete or a page task is still pending, the
	 * refresh spinner is stopped here so pull-to-refresh does not spin forever. A cancelled task
	 * counts as finished.
	 */
	private void getMoreUsers(boolean isRefresh) {
		DebugLog.logVerbose("skoutchats", "getMoreUsers()");
		if (!isEndOfList
				&& (chatPageTask == null || chatPageTask.isCancelled())) {
			DebugLog.logVerbose("skoutchats", "getMoreUsers() starting task");
			chatPageTask = new ChatPageTask(isRefresh);
			chatPageTask.execute();
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		refreshChats(true);
	}

	/**
	 * Clears rows and paging state first so the new page starts from the top. The ads are
	 * refreshed, and loadChatPage reloads the chat requests alongside the chats.
	 */
	private void refreshChats(boolean isRefresh) {
		clearAdapter();
		refreshLayout.setRefreshing(true);
		getMoreUsers(isRefresh);
		if (adManager != null) {
			adManager.refreshAds(listView);
		}
		loadChatPage();
	}

	/**
	 * Resets the paging cursor as well as the rows: lastMessageId 0 makes the next getChats call
	 * start from the newest chats.
	 */
	public void clearAdapter() {
		DebugLog.logVerbose("skoutchats", "clearAdapter");
		listOffset = 0;
		lastMessageId = 0;
		isEndOfList = false;
		synchronized (chatUsers) {
			chatUsers.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * INVISIBLE rather than GONE keeps the footer height stable. The spinner also stays hidden
	 * while a filter is active or the list is complete.
	 */
	void setLoadingVisible(boolean visible) {
		if (visible && !chatUsers.hasFilterText() && !isEndOfList) {
			footerProgress.setVisibility(View.VISIBLE);
		} else {
			footerProgress.setVisibility(View.INVISIBLE);
		}
	}

	private boolean hasStickyHeader;

	/**
	 * Only shows and fills the header; hiding it when no requests remain is done by
	 * onDisconnected, onResume and the requests-loaded callback. The display analytics fire only
	 * on the GONE to VISIBLE transition, not on every refresh.
	 */
	private void refreshHeader() {
		int pendingCount = ChatRequestsCache.getInstance()
				.getPendingCount();
		DebugLog.logVerbose("skoutchatrequests", "refreshing the header");
		if (hasPendingRequests()) {
			if (requestsHeaderHolder.getVisibility() == View.GONE) {
				trackEvent("inbox.request.display");
				EventLogger
						.getInstance()
						.logEvent(
								"Chats - Request Display",
								new String[] {
										"request_count",
										""
												+ ChatRequestsCache.getInstance()
														.getPendingCount(),
										"rejection_policy",
										ServerConfigManager.getCurrentConfig()
												.getRejectionPolicy() });
			}
			requestsHeaderHolder.setVisibility(View.VISIBLE);
			DebugLog.logVerbose("skoutchatrequests", "header -> visible");
			TextView requestsCount = (TextView) requestsHeaderHolder
					.findViewById(R.id.requests_header_counter);
			TextView requestsText = (TextView) requestsHeaderHolder
					.findViewById(R.id.requests_header_counter_text);
			requestsCount.setText(pendingCount + "");
			// The plural form follows pendingCount, so a count of 1 and a count of 5 get different
			// wording.
			requestsText.setText(AppController.getCtx().getResources()
					.getQuantityString(R.plurals.chat_requests, pendingCount));
			showRequestsTooltip();
		}
	}

	/**
	 * Id of the last message of the last user in the previous page; ChatPageTask sends it to
	 * getChats as the paging cursor and advances it after each page.
	 */
	private long lastMessageId = 0;

	/**
	 * For each cached user id, takes the newest message and updates that user's row. Users missing
	 * from UserCache are fetched in the background when fetchIfExpired allows it and arrive later
	 * through UserHandler. Blocked users are removed, and users with a pending chat request or a
	 * pending delete are not re-added.
	 */
	private void refreshChatsFromCache(Collection<Long> userIds,
			boolean fetchIfExpired) {
		// the message cache contains a sorted set of messages
		// for each user; the last one is the user's last message
		for (long userId : userIds) {
			TreeSet<Message> messages = MessagesCache.getInstance()
					.getMessagesOrLoad(userId, false);
			if (messages == null || messages.isEmpty() || messages.last() == null) {
				continue;
			}
			Message message = messages.last();
			User user = UserCache.getInstance().getUser(userId);
			if (user == null) {
				// hit the rest call to populate the user
				if (fetchIfExpired && !executor.isShutdown()) {
					// The fetched user reaches the list later through UserHandler, not in this
					// pass.
					executor.execute(new UserFetchRunnable(userId, userHandler));
				}
			} else {
				synchronized (chatUsers) {
					if (user.isBlocked()) {
						for (User u : chatUsers) {
							if (user.getId() == u.getId()) {
								chatUsers.removeUser(user);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						// remove the user, update the message
						// and re-add to force proper update
						user.setLastMessage(message);
						// The old entry is matched by id, not by reference, because the cached
						// User may be a different object for the same person.
						Iterator<User> removeIt = chatUsers.iterator();
						while (removeIt.hasNext()) {
							User removed = removeIt.next();
							if (removed != null
									&& removed.getId() == user.getId()) {
								removeIt.remove();
								break;
							}
						}
						if (!isPendingDelete(user)) {
							if (!ChatRequestsCache.getInstance().hasRequest(user)) {
								chatUsers.addUser(user);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
		// drop users that have been blocked meanwhile
		synchronized (chatUsers) {
			// Blocked users are collected first and removed afterwards, since removing from
			// chatUsers while iterating over it would throw ConcurrentModificationException.
			ArrayList<User> pendingRemove = new ArrayList<User>();

			for (User u : this.chatUsers) {
				User userInCache = AppController.getUser(u.getId());
				if (userInCache != null && userInCache.isBlocked()) {
					pendingRemove.add(u);
				}
			}

			if (pendingRemove.size() > 0) {
				for (User u : pendingRemove) {
					chatUsers.removeUser(u);
					adapter.remove(u);
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds rows from the cache, allowing background fetches of unknown users, then updates the
	 * requests header.
	 */
	private void reloadChats() {
		refreshList(true);
		refreshHeader();
	}

	/**
	 * Closes any open swipe without animation before rows change, so a revealed delete button is
	 * not left on a row that now shows another user.
	 */
	private void refreshList(boolean isRefresh) {
		closeOpenSwipe(false);
		refreshHeader();
		refreshChatsFromCache(MessagesCache.getInstance().getCachedUserIds(),
				isRefresh);
		if (chatUsers.hasFilterText()) {
			chatUsers.applyFilter();
		} else {
			adapter.notifyDataSetChanged();
			if (chatUsers.size() == 0) {
				// An empty list shows the empty-chats view only when chat requests were never
				// loaded (last update 0) and no refresh is running; once requests have loaded, it
				// is hidden. invalidateOptionsMenu makes the edit item follow the empty view's
				// visibility.
				if (ChatRequestsCache.getInstance().getLastUpdated() == 0) {
					if (!refreshLayout.isRefreshing()) {
						emptyChatsView.show();
						activity.invalidateOptionsMenu();
					}
				} else {
					emptyChatsView.hide();
					activity.invalidateOptionsMenu();
				}
			} else {
				emptyChatsView.hide();
				activity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Merges a server page into the list. Ids -1 and 0 are skipped, the user is registered in
	 * AppController if unknown, and the shared copy gets the page's last message. Any existing row
	 * with the same id is replaced. Users pending deletion are left out, and with flagNew a
	 * successfully added user is flagged true in userFlags.
	 */
	private void mergeUsers(List<User> users, boolean flagNew) {
		synchronized (chatUsers) {
			for (User user : users) {
				if (user.getId() != -1 && user.getId() != 0) {
					if (AppController.getUser(user.getId()) == null) {
						AppController.addUser(user, true);
					}

					AppController.getUser(user.getId()).setLastMessage(
							user.getLastMessage());
					Iterator<User> removeIt = chatUsers.iterator();
					while (removeIt.hasNext()) {
						User removed = removeIt.next();
						if (removed != null
								&& removed.getId() == user.getId()) {
							removeIt.remove();
							adapter.notifyDataSetChanged();
							break;
						}
					}
					if (!isPendingDelete(user)) {
						if (chatUsers.addUser(user) && flagNew) {
							synchronized (userFlags) {
								userFlags.put(user.getId(),
										new Pair<User, Boolean>(user, true));
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/* ********************************************************************* */

	// implement lifecycle methods
	@Override
	public void onNewMessagesReceived() {
		// The cache timestamp is bumped before the reload.
		MessagesCache.getInstance().updateTimestamp();
		reloadChats();
	}

	/**
	 * The receiver is registered here and unregistered in onStop, so new-message broadcasts are
	 * only handled while the screen is started.
	 */
	@Override
	public void onStart(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belranix.android.NEW_MESSAGES");
		intentFilter.addAction("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
		activity.registerReceiver(syncReceiver, intentFilter);
		// sFirstLoad is static and shared by every instance. The first start, or the first after
		// reset, clears the list and forces one load.
		if (sFirstLoad) {
			clearAdapter();
			sFirstLoad = false;
			sShouldLoadMore = true;
		}
	}

	@Override
	public void onStop(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// caught so onStop cannot fail.
		try {
			activity.unregisterReceiver(syncReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isOnline;

	/**
	 * After reconnecting, rows and paging restart from the top, and setLoaded(false) makes
	 * ensureUserList reload the chat requests.
	 */
	@Override
	public void onConnected() {
		isOnline = true;
		clearAdapter();
		sShouldLoadMore = true;
		loadMoreIfNeeded();
		refreshHeader();
		ChatRequestsCache.getInstance().setLoaded(false);
		ensureUserList();
	}

	@Override
	public void onDataRefresh() {

	}

	/**
	 * Asks AdManager whether ads may be shown with the configured ad slot count.
	 */
	private boolean shouldShowAds() {
		return AdManager.canShowAds(ServerConfigManager.getInstance().getConfig()
				.getAdSlotCount());
	}

	/**
	 * Requests need the network, so the header is hidden at once; isOnline also makes
	 * hasPendingRequests false until reconnect.
	 */
	@Override
	public void onDisconnected() {
		isOnline = false;
		if (requestsHeaderHolder != null) {
			requestsHeaderHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-registers for connectivity, swaps between the plain and ad adapters, and reloads only
	 * when the message cache changed since the last pause or unread messages exist. Example:
	 * paused at time 1000 with a cache update at 1500, the list reloads and lastUpdateTime becomes
	 * 1500.
	 */
	@Override
	public void onResume(Context context) {
		connectivityReceiver.register();

		updateAdapter();

		if (lastUpdateTime == -1) {
			lastUpdateTime = System.currentTimeMillis();
		}

		DebugLog
				.logVerbose(
						"skoutchats",
						"should update chats: "
								+ (lastUpdateTime - getCacheTimestamp()) + " "
								+ (getCacheTimestamp() > lastUpdateTime));

		boolean updateChats = false;

		if ((MessagesCache.getInstance().getLastUpdateTime() > lastUpdateTime)
				|| MessagesCache.getInstance().getTotalNewMessageCount() > 0) {
			updateChats = true;
			lastUpdateTime = MessagesCache.getInstance().getLastUpdateTime();
		}

		// This uses the isOnline value from before this resume; the refreshHeader call at the end
		// sees the value read below.
		if (requestsHeaderHolder != null) {
			requestsHeaderHolder.setVisibility(hasPendingRequests() ? View.VISIBLE
					: View.GONE);
		}

		if (updateChats && adapter != null) {
			reloadChats();
		}

		updateStickyHeader();

		// trackedIds was sent as impressions on the previous pause, so it starts empty for the new
		// visible period.
		if (trackedIds != null) {
			trackedIds.clear();
		}

		loadMoreIfNeeded();
		ensureUserList();
		showRequestsTooltip();
		isOnline = NetworkHelper.isConnected();
		DebugLog.logDebug("chatrequests", "USE ONLINE : " + isOnline);
		if (adManager != null) {
			adManager.loadAds();
		}
		if (adManager != null) {
			adManager.onResume((Activity) context);
		}
		refreshHeader();
	}

	/**
	 * Read only for the debug log above.
	 */
	private long getCacheTimestamp() {
		return BaseMessagesCache.getInstance().getLastUpdateTime();
	}

	/**
	 * If AdManager reports that it set its adapter, the list is rebuilt from scratch. Without ads,
	 * the plain ChatListAdapter is restored only when some other adapter is wrapped.
	 */
	private void updateAdapter() {
		boolean adapterApplied = false;
		ListAdapter listAdapter = ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
		if (shouldShowAds()) {
			adapterApplied = adManager.applyAdapter(listView, listAdapter, adapter);
		} else if (!(listAdapter instanceof ChatListAdapter)) {
			// set the default adapter if it hasn't already been set
			listView.setAdapter(adapter);
		}
		if (adapterApplied) {
			refreshChats(false);
		}
	}

	/**
	 * Moves the requests header only when the sticky-header config differs from the current
	 * placement, emptying the old wrapper first so the header has no parent when it is re-added.
	 */
	private void updateStickyHeader() {
		if (shouldUseStickyHeader() != hasStickyHeader) {
			if (hasStickyHeader) {
				DebugLog.logVerbose("chatrequests",
						"removing sticky header views...");
				stickyHeaderWrapper.removeAllViews();
			} else {
				DebugLog.logVerbose("chatrequests",
						"removing list header views...");
				listHeaderWrapper.removeAllViews();
			}
			updateHeaderPlacement();
		}
	}

	/**
	 * Reloads chat requests only when the cache says they are not loaded.
	 */
	private void ensureUserList() {
		if (!ChatRequestsCache.getInstance().isLoaded()) {
			loadChatPage();
		}
	}

	/**
	 * Starts a chat-requests load that clears the cache first. Its callback drops the task
	 * reference and shows or hides the header and tooltip according to the new pending count.
	 */
	private void loadChatPage() {
		loadChatsTask = new LoadChatsTask(
				new LoadChatsTask.ChatLoadListener() {
					@Override
					public void onChatRequestsLoaded(List<User> users) {
						loadChatsTask = null;
						refreshHeader();
						// show requests header
						if (requestsHeaderHolder != null) {
							if (!hasPendingRequests()) {
								requestsHeaderHolder.setVisibility(View.GONE);
							} else {
								requestsHeaderHolder
										.setVisibility(View.VISIBLE);
								showRequestsTooltip();
							}
						}
					}
				});
		loadChatsTask.setClearBeforeLoad(true);
		loadChatsTask.execute(new Long[] { pageCursor, (long) pageSize });
	}

	/**
	 * Stamps lastUpdateTime so onResume can detect cache changes made while paused. Any requests
	 * load still running is cancelled so its callback does not touch the paused screen.
	 */
	@Override
	public void onPause(Context context) {
		connectivityReceiver.unregister();
		lastUpdateTime = System.currentTimeMillis();
		refreshLayout.setRefreshing(false);
		closeOpenSwipe(false);

		if (loadChatsTask != null) {
			loadChatsTask.cancel(true);
			loadChatsTask = null;
		}

		if (this.trackedIds != null) {
			// A copy is sent so onResume can clear trackedIds without racing the background
			// thread.
			final List<Long> idsToSend = new ArrayList<Long>(trackedIds);
			// do in background
			new Thread(new Runnable() {
				@Override
				public void run() {
					AnalyticsJsonBuilder.sendAdImpressions(idsToSend);
				}
			}).start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {
	}

	/* ********************************************************************* */

	private void removeUsers(List<User> users) {
		for (User user : users) {
			if (user != null) {
				MessagesCache.getInstance().evictUser(user.getId(), true);
				MessagesCache.getInstance().markMessagesRead(user.getId());
				synchronized (userFlags) {
					userFlags.remove(user.getId());
				}

				synchronized (chatUsers) {
					chatUsers.removeUser(user);
				}

				adapter.notifyDataSetChanged();
				setLastUpdateTime(System.currentTimeMillis());
				if (activity != null) {
					activity.refreshUnreadCount();
				}
			}
		}
	}

	/**
	 * Removes one chat locally at once and sends the read and delete calls from a new thread,
	 * since network calls may not run on the main thread. The timestamp, badge and reload steps
	 * run even for a null user.
	 */
	private void removeChat(final User user) {
		if (user != null) {
			MessagesCache.getInstance().evictUser(user.getId(), true);
			MessagesCache.getInstance().markMessagesRead(user.getId());
			synchronized (userFlags) {
				userFlags.remove(user.getId());
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					ChatActions.markChatAsRead(user.getId());
					ChatActions.deleteChat(user.getId());
					Contacts.markStale();
				}
			}).start();

			synchronized (chatUsers) {
				chatUsers.removeUser(user);
			}

			adapter.notifyDataSetChanged();
			// Posted so the paging check runs after the list has re-laid out without the removed
			// row.
			listView.post(new Runnable() {
				@Override
				public void run() {
					loadMoreIfNeeded();
				}
			});
		}

		setLastUpdateTime(System.currentTimeMillis());
		if (activity != null) {
			activity.refreshUnreadCount();
		}
		reloadChats();
	}

	/**
	 * A user counts as typing while the entry is younger than the request timeout. With a 30000 ms
	 * timeout, an entry 12000 ms old has 18000 ms left. Expired entries are removed when they are
	 * looked up.
	 */
	boolean isUserTyping(Long id) {

		boolean result = false;

		for (ChatEntry entry : this.typingUsers) {
			// The Long argument is unboxed, so ids are compared by value rather than by reference.
			if (entry.getId() == id.longValue()) {

				// check the time
				long timeRemaining = ServerConfigManager.getInstance().getConfig().getRequestTimeoutMs()
						- (System.currentTimeMillis() - entry.getTime());

				if (timeRemaining > 0) {

					result = true;
				} else {

					// old entry
					typingUsers.remove(entry);
					result = false;
				}

				// Breaking right after the removal stops the for-each iterator from advancing over
				// the modified LinkedList, which would throw ConcurrentModificationException.
				break;
			}
		}

		return result;
	}

	private void markAllAsRead() {
		// The server call runs in MessagesLoadTask, which shows dialog 52001 while it works and
		// dialog 52002 on failure.
		MessagesLoadTask task = new MessagesLoadTask();
		task.execute((Void) null);
	}

	private void deleteAllChats() {
		// ContactsLoadTask deletes the inbox on the server and then removes every cached chat
		// locally.
		ContactsLoadTask task = new ContactsLoadTask();
		task.execute((Void) null);
	}

	/**
	 * Writes the shared cache timestamp, not the lastUpdateTime field of this instance.
	 */
	private void setLastUpdateTime(long lastUpdateTime) {
		BaseMessagesCache.getInstance().setLastUpdateTime(lastUpdateTime);
	}

	/**************** Activity Task Host Interface Implementation ******************/

	public Dialog createDialog(int id, final Context c) {

		Dialog dialog = null;
		final Activity activity = (Activity) c;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setInverseBackgroundForced(true);
		// A default OK button with no action; cases that need one replace it.
		builder.setPositiveButton(R.string.ok, null);

		switch (id) {
		case 52001:
			dialog = new ProgressDialog(activity);
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setMessage(activity.getResources()
					.getString(R.string.loading));
			((ProgressDialog) dialog)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							// dismissDialog is used on cancel so the activity's record of the
							// managed dialog is cleared and a later showDialog(52001) can show it
							// again.
							activity.dismissDialog(52001);
						}
					});
			break;

		case 52002:
			builder.setTitle(R.string.error_title);
			builder.setMessage(R.string.cant_do_that_offline);
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 52003:
			builder.setMessage(R.string.chats_dialog_confirm_mark_all_read);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EventLogger.getInstance().logEvent(
									"Chats - Mark All As Read Clicked", new String[0]);
							markAllAsRead();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();
			break;

		case 52004:
			builder.setMessage(R.string.chats_dialog_confirm_delete_all);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EventLogger.getInstance().logEvent(
									"Chats - Delete All Clicked", new String[0]);
							deleteAllChats();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(int id, Context context) {
		return createDialog(id, context);
	}

	/**
	 * typingUsers is replaced with the new set. For each entry still pending, a redraw is
	 * scheduled 500 ms after its timeout, so isUserTyping is checked again once the entry has
	 * expired.
	 */
	@Override
	public void onUserTypingChanged(HashMap<Long, ChatEntry> typingEntries,
			long remainingCacheTime) {
		typingUsers.clear();

		// The map is locked while its values are copied in case the caller's thread is still
		// changing it.
		synchronized (typingEntries) {
			for (ChatEntry entry : typingEntries.values()) {

				typingUsers.add(entry);

				// add a timer to notifyChange after the
				// timeout has expired
				long timeRemaining = ServerConfigManager.getInstance().getConfig().getRequestTimeoutMs()
						- (System.currentTimeMillis() - entry.getTime());

				if (timeRemaining > 0) {

					// Example: with a 30000 ms timeout and an entry 12000 ms old, the redraw runs
					// after 18500 ms, when isUserTyping will find the entry expired.
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, timeRemaining + 500);
				}
			}
		}

		// The immediate redraw shows the new typing set; the delayed ones clear expired entries.
		adapter.notifyDataSetChanged();

	}

	/**************** END Activity Task Host Interface Implementation ******************/

	// -------- utility methods -------------
	public static void updateTimestamp() {
		MessagesCache.getInstance().updateTimestamp();
	}

	/**
	 * The next onStart of any instance clears the list and forces a fresh page.
	 */
	public static void reset() {
		sFirstLoad = true;
	}

	// -------------------------------------

	@Override
	public void onDestroy(Context context) {
		if (adManager != null) {
			adManager.destroy();
		}
		if (adManager != null) {
			adManager.onPause();
		}
		executor.shutdown();
	}

	/**
	 * Users whose rows were removed but whose server delete has not been sent yet. isPendingDelete
	 * keeps merges, cache reloads and fetched users from bringing them back until
	 * flushPendingDeletions.
	 */
	private ArrayList<User> pendingUsers = new ArrayList<User>();

	/**
	 * While true, the swipe listener ignores touches and item clicks do nothing.
	 */
	boolean actionModeActive = false;

	private boolean isPendingDelete(User user) {
		return pendingUsers.contains(user);
	}

	/**
	 * Indices are looked up before the users are removed, and listOffset drops by one for each
	 * removed row that lay inside the loaded range. Example: with listOffset 80, deleting the user
	 * at index 10 leaves 79, while a user not in the list (-1) changes nothing.
	 */
	private void addDeletedUsers(List<User> users) {
		if (users != null) {
			for (User user : users) {
				int index = indexOfUser(user);
				if (-1 < index && index < listOffset) {
					listOffset--;
				}
			}
			synchronized (chatUsers) {
				chatUsers.removeUsers(users);
			}

			pendingUsers.addAll(users);
			adapter.notifyDataSetChanged();
			listView.post(new Runnable() {
				@Override
				public void run() {
					loadMoreIfNeeded();
				}
			});
		}
		if (activity != null) {
			activity.refreshUnreadCount();
		}
		reloadChats();
	}

	/**
	 * Position of the user in chatUsers matched by id, or -1 if absent.
	 */
	private int indexOfUser(User user) {
		synchronized (chatUsers) {
			int i = 0;
			for (User u : chatUsers) {
				if (u.getId() == user.getId()) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * Each removeChat call sends that chat's delete and reloads the list, then the whole pending
	 * set is cleared.
	 */
	private void flushPendingDeletions() {
		Iterator<User> users = pendingUsers.iterator();
		while (users.hasNext()) {
			removeChat(users.next());
		}
		pendingUsers.clear();
		if (activity != null) {
			activity.notifyTabExtension();
		}
	}

	/**
	 * Rows whose collapse animation has started; the last collapse to finish processes them all
	 * together.
	 */
	private List<PendingRow> pendingRows = new ArrayList<PendingRow>();

	/**
	 * Orders rows by descending position through other.position - this.position. Example:
	 * positions 3 and 7 sort as 7, 3.
	 */
	class PendingRow implements Comparable {
		public int position;

		@Override
		public int compareTo(Object o) {
			return comparePosition((PendingRow) o);
		}

		public int comparePosition(PendingRow other) {
			return (other.position - this.position);
		}

		public View row;

		public PendingRow(int pos, View row1) {
			position = pos;
			row = row1;
		}
	}

	/**
	 * Users handed to addDeletedUsers after a batch of collapses has finished, then cleared.
	 */
	private List<User> deferredUsers = new ArrayList<User>();
	/**
	 * Raised per startDeleteRow and lowered per finished collapse; the batch is applied only at 0,
	 * so overlapping deletes are handled together.
	 */
	private int pendingDeleteCount = 0;
	/**
	 * Starts at 1, which onTouch treats as not measured yet and replaces with the list width.
	 */
	private int viewWidth = 1;
	/**
	 * openSwipe is the row whose delete button is revealed; activeSwipe is the row under the
	 * current finger.
	 */
	private SwipeState openSwipe = new SwipeState();
	private SwipeState activeSwipe = new SwipeState();
	/**
	 * True when a gesture began while a swipe was open, so that gesture's DOWN and UP are consumed
	 * and do not become an item click.
	 */
	boolean swipeActive = false;

	/**
	 * Fixed at 1, the single header wrapper added in onCreate; the touch hit test starts at this
	 * child index.
	 */
	private int getHeaderCount() {
		return 1;
	}

	/**
	 * Returns whether a swipe was open, which ACTION_MOVE stores in swipeActive so the rest of
	 * that gesture is consumed.
	 */
	private boolean closeOpenSwipe(boolean animate) {
		// update the state
		boolean swipeClosed = closeSwipe(openSwipe, animate);
		openSwipe.clear();
		return swipeClosed;
	}

	/**
	 * Slides the content back and hides the delete button. It reports true for any active state,
	 * even if the content was already at translation 0.
	 */
	private boolean closeSwipe(SwipeState swipeState, boolean animate) {
		boolean swipeClosed = false;
		if (swipeState.isActive() && swipeState.contentView != null) {
			if (swipeState.contentView.getTranslationX() != 0) {
				if (animate) {
					swipeState.contentView.animate().translationX(0)
							.setDuration(animDuration).setListener(null);
				} else {
					swipeState.contentView.setTranslationX(0);
				}
			}
			hideView(swipeState.deleteButton, animate);
			swipeClosed = true;
		}
		return swipeClosed;
	}

	/**
	 * Listeners are removed before the fade, so a button that is still fading out cannot be
	 * clicked.
	 */
	private void hideView(final View view, boolean animate) {
		if (view != null) {
			view.setOnClickListener(null);
			view.setClickable(false);
			view.setOnTouchListener(null);
			if (animate) {
				view.animate().alpha(0.0f).setDuration(animDuration)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								view.setVisibility(View.GONE);
							}
						});
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the three views of one swipeable row. It counts as active only when all three were
	 * found, which lets callers skip null checks.
	 */
	class SwipeState {
		public View row;
		private View deleteButton;
		private View contentView;
		private boolean active;

		private SwipeState() {
		}

		@Override
		public boolean equals(Object that) {
			// Two states are equal when they refer to the same row view.
			return (that instanceof SwipeState)
					&& (this.row == ((SwipeState) that).row);
		}

		/**
		 * Copies the view references only, so the two states then point at the same views.
		 */
		public void copyFrom(SwipeState that) {
			this.row = that.row;
			this.deleteButton = that.deleteButton;
			this.contentView = that.contentView;
			this.active = that.active;
		}

		public void clear() {
			this.row = null;
			this.deleteButton = null;
			this.contentView = null;
			this.active = false;
		}

		public boolean isActive() {
			return this.active;
		}

		public void set(View row1, View contentView1, View deleteButton1) {
			this.row = row1;
			this.contentView = contentView1;
			this.deleteButton = deleteButton1;
			this.active = contentView1 != null && deleteButton1 != null
					&& row1 != null;
		}
	}

	/**
	 * Attached to a revealed delete button. A click deletes the row; moving more than half the
	 * system touch slop while on the button closes the swipe instead and consumes the event.
	 * Example: with a scaled slop of 16 px the limit is 8 px.
	 */
	static class SwipeButtonListener implements View.OnClickListener,
			View.OnTouchListener {
		private CacheReset fragment;
		private View row;
		private int position;
		private int slop;
		private float downRawX;
		private float downRawY;

		public SwipeButtonListener(CacheReset fragment, View row, int position) {
			this.fragment = fragment;
			this.row = row;
			this.position = position;
			ViewConfiguration configuration = ViewConfiguration.get(fragment
					.getActivityContext());
			this.slop = configuration.getScaledTouchSlop() / 2;
		}

		@Override
		public void onClick(View view) {
			fragment.startDeleteRow(this.row, this.position);
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = motionEvent.getRawX();
				downRawY = motionEvent.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// the delete button moved out from under my finger!
				// just close the animated thing normally.
				float deltaX = motionEvent.getRawX() - downRawX;
				float deltaY = motionEvent.getRawY() - downRawY;
				if (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop) {
					fragment.closeOpenSwipe(true);
					return true;
				}
			// A move within the slop falls through to here and returns false, so the button can
			// still receive its click.
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * 100 dp in pixels. A horizontal drag longer than this counts as a swipe, and an opened row
	 * slides left by this distance.
	 */
	private final int swipeThreshold = AppUtils.dpToPx(100.0f);

	/**
	 * Turns horizontal drags on chat rows into a swipe that reveals the row's delete button, while
	 * vertical drags are left to the list. It consumes events only while swiping or while closing
	 * an already open row.
	 */
	class SwipeTouchListener implements View.OnTouchListener {

		private ListView list;
		private final String logTag = "skoutswipetouch";
		private boolean swiping = false;

		public SwipeTouchListener(ListView list) {
			this.list = list;
			final ViewConfiguration viewConfiguration = ViewConfiguration
					.get(list.getContext());
			// Twice the system slop, so a small diagonal wobble does not start a swipe or a
			// scroll.
			touchSlop = viewConfiguration.getScaledTouchSlop() * 2;
			minFlingVelocity = viewConfiguration
					.getScaledMinimumFlingVelocity();
			maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
			animDuration = list
					.getContext()
					.getResources()
					.getInteger(android.R.integer.config_shortAnimTime);
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Rows cannot be swiped while the edit action mode is active.
			if (actionModeActive) {
				return false;
			}
			if (viewWidth < 2) {
				viewWidth = list.getWidth();
			}

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				DebugLog.logVerbose(logTag, "ACTION DOWN");
				// find the top-most view that contains this point
				swipeRow = null;
				Rect rect = new Rect();
				int childCount = list.getChildCount();
				int[] listViewCoords = new int[2];
				list.getLocationOnScreen(listViewCoords);
				// Raw screen coordinates are converted to list-local ones, because getHitRect
				// reports each child's bounds in its parent's coordinates.
				int x = (int) motionEvent.getRawX() - listViewCoords[0];
				int y = (int) motionEvent.getRawY() - listViewCoords[1];
				for (int i = getHeaderCount(); i < childCount; ++i) {
					View child = list.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						swipeRow = child;
						break;
					}
				}
				// Only rows containing chat_row_layout can be swiped; other rows start no gesture
				// and get no velocity tracker.
				if (swipeRow != null
						&& swipeRow.findViewById(R.id.chat_row_layout) != null) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = list.getPositionForView(swipeRow);
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(motionEvent);
					// Touching another row while one is open closes the open one.
					if (openSwipe.isActive()) {
						swipeActive = true;
						if (openSwipe.row != swipeRow) {
							closeOpenSwipe(true);
						}
					}
					activeSwipe.set(swipeRow,
							swipeRow.findViewById(R.id.chat_row_layout),
							swipeRow.findViewById(R.id.chat_slide_delete_button));
				}
				if (swipeActive) {
					return true;
				}
				break;
			}
			// Decides whether the gesture opens the delete button. Example at 3x density, where
			// the threshold is 300 px: a 350 px drag left opens it. A 60 px left fling within the
			// fling bounds and faster than its vertical speed also qualifies, but on a 1080 px row
			// anything under 1080 / 16 = 67.5 px is rejected, so it closes.
			case MotionEvent.ACTION_UP: {
				DebugLog.logVerbose(logTag, "ACTION UP");
				if (velocityTracker != null) {
					if (swiping && !scrollingVertically) {
						float deltaX = motionEvent.getRawX() - downX;
						velocityTracker.addMovement(motionEvent);
						velocityTracker.computeCurrentVelocity(1000);
						float velocityX = Math.abs(velocityTracker
								.getXVelocity());
						float velocityY = Math.abs(velocityTracker
								.getYVelocity());
						boolean dismiss = false;
						boolean dismissRight = false;
						// Distance wins over speed; the fling test is used only for shorter drags.
						if (Math.abs(deltaX) > swipeThreshold) {
							dismiss = true;
							dismissRight = deltaX > 0;
						} else if (minFlingVelocity <= velocityX
								&& velocityX <= maxFlingVelocity
								&& velocityY < velocityX) {
							dismiss = true;
							dismissRight = velocityTracker.getXVelocity() > 0;
						}
						if (activeSwipe.isActive()) {
							float contentViewX = activeSwipe.contentView
									.getTranslationX();
							if (dismiss) {
								// a fling against the direction the row is
								// already moved, or a very short move,
								// doesn't open the delete button
								if (contentViewX > 0 && dismissRight == false) {
									// A fling opposite to the row's current offset is treated as
									// closing the row, not opening it.
									dismiss = false;
								} else if (contentViewX < 0
										&& dismissRight == true) {
									dismiss = false;
								}
								if (Math.abs(deltaX) < activeSwipe.contentView
										.getWidth() / 16) {
									dismiss = false;
								}
							}

							// Only a leftward result opens the row; every other outcome slides it
							// back.
							if (dismiss && dismissRight == false) {
								DebugLog.logVerbose(logTag, "dismiss Left");
								// In this branch dismissRight is false, so the slide below is
								// always -swipeThreshold.
								openSwipe.copyFrom(activeSwipe);
								// open the delete button to the left
								final int slide = (dismissRight ? swipeThreshold
										: -swipeThreshold);
								// Captured in a final local because openSwipe can be cleared
								// before the animation ends.
								final View deleteButton = openSwipe.deleteButton;
								openSwipe.contentView.animate()
										.translationX(slide)
										.setDuration(animDuration)
										.setListener(new AnimatorListenerAdapter() {
											@Override
											public void onAnimationEnd(
													Animator animation) {
												deleteButton
														.setVisibility(View.VISIBLE);
											}
										});
								// add listeners for click and touch events
								final SwipeButtonListener buttonListener = new SwipeButtonListener(
										CacheReset.this, openSwipe.row,
										downPosition);
								openSwipe.deleteButton
										.setOnClickListener(buttonListener);
								openSwipe.deleteButton.setClickable(true);
								openSwipe.deleteButton
										.setOnTouchListener(buttonListener);
								openSwipe.deleteButton
										.animate()
										.alpha(1.0f)
										.setDuration(animDuration)
										.setListener(null);
							} else {
								closeSwipe(activeSwipe, true);
								openSwipe.clear();
							}
						} else if (activeSwipe != null) {
							// else move the view back to its starting position
							closeSwipe(activeSwipe, true);
						}

					}

					// Gesture state is reset on every UP that had a tracker, whether or not a
					// swipe happened.
					velocityTracker.recycle();
					velocityTracker = null;
					downX = 0;
					downY = 0;
					swipeRow = null;
					activeSwipe.clear();
					downPosition = ListView.INVALID_POSITION;
					swiping = false;
					scrollingVertically = false;
					// Consumes the UP of a gesture that began over an open row, so it does not
					// also count as a click.
					if (swipeActive) {
						swipeActive = false;
						return true;
					}
				}
				break;
			}

			// A cancelled swipe slides back; the tracker is released so the next MOVE is ignored
			// until a new DOWN.
			case MotionEvent.ACTION_CANCEL: {
				DebugLog.logVerbose(logTag, "ACTION CANCEL");
				if (swiping) {
					closeSwipe(activeSwipe, true);
					swiping = false;
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			// Vertical intent is checked before horizontal, so a diagonal drag that passes the
			// slop on both axes in the same event becomes a scroll.
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null) {
					break;
				}

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;

				if (!scrollingVertically) {
					if (!swiping && Math.abs(deltaY) > touchSlop) {
						scrollingVertically = true;
						swipeActive = closeOpenSwipe(true);
						break;
					}

					// Once horizontal motion passes the slop, the ListView and the
					// SwipeRefreshLayout are told not to intercept, and a synthetic CANCEL clears
					// the list's pressed state on the row.
					if (!swiping && Math.abs(deltaX) > touchSlop) {
						DebugLog.logVerbose(logTag, "swiping start");
						swiping = true;
						list.requestDisallowInterceptTouchEvent(true);
						refreshLayout
								.requestDisallowInterceptTouchEvent(true);
						// Cancel ListView's touch (un-highlighting the item)
						MotionEvent cancelEvent = MotionEvent
								.obtain(motionEvent);
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
						list.onTouchEvent(cancelEvent);
						// show the delete button
						activeSwipe.deleteButton.setVisibility(View.VISIBLE);
					}

					if (swiping) {
						// Only leftward movement moves the content; a rightward drag leaves it in
						// place.
						if (activeSwipe.isActive() && deltaX < 0) {
							activeSwipe.contentView.setTranslationX(Math.min(
									deltaX, 0));
							// The expression reduces to |deltaX| / swipeThreshold. Example: with a
							// 300 px threshold and deltaX -150, alpha is 0.5.
							float alpha = 1
									- (swipeThreshold - Math.abs(deltaX))
									/ swipeThreshold;
							activeSwipe.deleteButton.setAlpha(alpha);
							DebugLog.logVerbose(logTag,
									"view move and button alpha: " + deltaX
											+ " " + alpha);
						}
						// Moves are consumed while swiping so the list does not scroll at the same
						// time.
						return true;
					}
				}
				break;
			}
			}
			return false;
		}
	}

	/**
	 * The edit item is hidden while the empty-chats view shows, since there would be nothing to
	 * edit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (activity != null && optionsMenuEnabled) {
			activity.getMenuInflater().inflate(R.menu.messages, menu);

			MenuItem editMenu = menu.findItem(R.id.menu_edit);
			if (editMenu != null) {
				editMenu.setVisible(!emptyChatsView.isShown());
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_edit:
			startActionMode();
			break;
		case R.id.menu_mark_all_read:
			Dialog dialog = createDialog(52003, activity);
			dialog.show();
			break;
		case R.id.menu_delete_all:
			dialog = createDialog(52004, activity);
			dialog.show();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Any open swipe is closed before edit mode starts, and the redraw lets the adapter show rows
	 * in edit mode.
	 */
	private void startActionMode() {
		actionMode = activity.startActionMode(new ActionModeCallback());
		closeOpenSwipe(false);
		actionModeActive = true;
		adapter.notifyDataSetChanged();
	}

	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Animates the row height down to 1 px and adds the row to pendingRows. When the last
	 * concurrent collapse ends, all rows are deleted in one batch, and each row's translation and
	 * height are restored because the list reuses row views for other items. The batch then
	 * flushes pending deletions.
	 */
	private void collapseRow(final View row, final int position) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int initHeight = row.getHeight();
		final int endHeight = 1;
		ValueAnimator animator = ValueAnimator.ofInt(initHeight, endHeight)
				.setDuration(animDuration);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animator) {
				pendingDeleteCount--;
				if (pendingDeleteCount == 0) {
					Collections.sort(pendingRows);
					deleteRows(pendingRows);
					int bestPosition = pendingRows.size();
					if (bestPosition > 0) {
						bestPosition = pendingRows.get(bestPosition - 1).position;
					}

					for (PendingRow pendingRow : pendingRows) {
						pendingRow.row.setTranslationX(0);
						ViewGroup.LayoutParams lp = pendingRow.row
								.getLayoutParams();
						lp.height = initHeight;
						pendingRow.row.setLayoutParams(lp);
					}
					pendingRows.clear();

					if (deferredUsers.size() > 0) {
						addDeletedUsers(deferredUsers);
					}
					deferredUsers.clear();
					flushPendingDeletions();
				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});

		// The row is added before the animation starts so the end callback always finds it.
		pendingRows.add(new PendingRow(position, row));
		animator.start();
	}

	/**
	 * The user is read from the row's tag; rows without a holder are skipped.
	 */
	private void deleteRows(List<PendingRow> rows) {
		List<User> deletedUsers = new ArrayList<User>(rows.size());
		for (PendingRow pendingRow : rows) {
			ChatListAdapter.ChatRowHolder holder = (ChatListAdapter.ChatRowHolder) pendingRow.row
					.getTag();
			if (holder != null) {
				deletedUsers.add(holder.user);
			}
		}

		addDeletedUsers(deletedUsers);

	}

	/**
	 * Only when online: the row slides off to the left, then collapses, then is deleted. Swipe
	 * state is cleared in every case, so an offline tap still closes the button.
	 */
	private void startDeleteRow(final View row, final int position) {
		closeOpenSwipe(false);
		if (NetworkHelper.isOnlineOrNotify(activity)) {
			EventLogger.getInstance().logEvent(
					"Chats - Delete Single Chat Clicked", new String[0]);
			pendingDeleteCount++;
			animateView(row).translationX(-row.getWidth())
					.setDuration(animDuration)
					.setListener(new DeleteAnimationListener(row, position));
		}
		activeSwipe.clear();
		openSwipe.clear();
		swipeActive = false;
	}

	/**
	 * Starts the height collapse once the slide-out ends, keeping the two animations in sequence.
	 */
	class DeleteAnimationListener extends AnimatorListenerAdapter {
		private View view;
		private int position;

		public DeleteAnimationListener(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			collapseRow(view, position);
		}
	}

	private ViewPropertyAnimator animateView(final View row) {
		return row.animate();
	}

	/**
	 * The JSON carries the pending request count and rejection policy; a JSONException is logged
	 * and the event is still sent.
	 */
	private void trackEvent(String event) {
		JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
		try {
			json.put("requests_count", ChatRequestsCache.getInstance().getPendingCount());
			json.put("reject_policy", ServerConfigManager.getCurrentConfig().getRejectionPolicy());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendInBackground(event, json.toString());
	}

	/**
	 * Drives edit mode. Mark-all-read is removed when nothing is unread, and any action opens its
	 * confirmation dialog and ends the mode.
	 */
	class ActionModeCallback implements ActionMode.Callback {
		private ActionModeCallback() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			activity.getMenuInflater().inflate(R.menu.messages_action_mode,
					menu);
			if (MessagesCache.getInstance().getTotalNewMessageCount() == 0) {
				menu.removeItem(R.id.menu_mark_all_read);
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			// false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode,
				MenuItem menuItem) {
			if (menuItem.getItemId() == R.id.menu_delete_all) {
				Dialog dialog = createDialog(52004, activity);
				dialog.show();
			} else if (menuItem.getItemId() == R.id.menu_mark_all_read) {
				Dialog dialog = createDialog(52003, activity);
				dialog.show();
			}
			actionMode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			activity.setTheme(R.style.Theme_Hearts);
			actionModeActive = false;
			adapter.notifyDataSetChanged();
		}
	}

	public Context getActivityContext() {
		return activity;
	}

	/**
	 * Opens the tapped chat. Taps are ignored in edit mode and on header positions, and the row
	 * must carry a ChatRowHolder tag, which also filters out rows such as ads.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		private ItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {

			if (!actionModeActive) {
				if (position < listView.getHeaderViewsCount()
					|| position > (listView.getCount() - listView
							.getFooterViewsCount())) {
					// header or footer
					return;
				}
				finishActionMode();

				// isInstance is false for a null tag, so rows without a holder are skipped.
				if (ChatListAdapter.ChatRowHolder.class.isInstance(view.getTag())) {
					ChatListAdapter.ChatRowHolder holder = (ChatListAdapter.ChatRowHolder) view.getTag();
					if (holder != null && holder.user != null
							&& activity != null) {
						openSingleChat(activity, holder.user);
					}
				}
			}
		}
	}

	/**
	 * Marks the whole inbox read on the server in the background; the result is the cached user
	 * ids, or null on failure.
	 */
	class MessagesLoadTask extends
			com.belranix.android.utils.AsyncTask<Void, Void, List<Long>> {

		private MessagesLoadTask() {
		}

		/**
		 * Returns null when the server call fails or nothing is cached, and onPostExecute then
		 * shows dialog 52002.
		 */
		private List<Long> markInboxAsRead() {
			// Returns null when the server call fails or nothing is cached, and onPostExecute
			// then shows dialog 52002.
			if (GeneralRestCalls.markInboxAsRead()) {
				Set<Long> cachedUserIds = MessagesCache.getInstance()
						.getCachedUserIds();
				if (cachedUserIds != null) {
					List<Long> userIdList = new LinkedList<Long>();
					for (long userId : cachedUserIds) {
						userIdList.add(userId);
					}
					return userIdList;
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// showDialog can throw when the activity is finishing, so the error is only logged.
			try {
				activity.showDialog(52001);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected List<Long> doInBackground(Void... params) {
			return markInboxAsRead();
		}

		@Override
		protected void onPostExecute(List<Long> result) {
			boolean success = true;

			// dismissDialog throws IllegalArgumentException when the dialog was never shown, which
			// is ignored here.
			try {
				if (activity != null) {
					activity.dismissDialog(52001);
				}
			} catch (IllegalArgumentException e) {

			}

			if (result != null) {
				// On success, unread counts are cleared locally and a broadcast tells other parts
				// of the app that message state changed.
				MessagesCache.getInstance().clearNewMessageCounts();

				setLastUpdateTime(System.currentTimeMillis());

				adapter.notifyDataSetChanged();
				ChatService.broadcastNewMessages(activity);

			} else {
				success = false;
			}

			if (!success) {
				try {
					activity.showDialog(52002);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Deletes the whole inbox on the server in the background, returning the cached users to
	 * remove locally, or null on failure.
	 */
	class ContactsLoadTask extends
			com.belranix.android.utils.AsyncTask<Void, Void, List<User>> {

		private ContactsLoadTask() {
		}

		private List<User> deleteInbox() {
			if (GeneralRestCalls.deleteInbox()) {
				Set<Long> cachedUserIds = MessagesCache.getInstance()
						.getCachedUserIds();
				Contacts.markStale();

				if (cachedUserIds != null) {
					List<User> userList = new LinkedList<User>();
					for (Long userId : cachedUserIds) {
						// AppController may have no entry for an id, so the list can hold nulls;
						// removeUsers skips them.
						userList.add(AppController.getUser(userId));
					}
					return userList;
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			if (activity != null) {
				try {
					activity.showDialog(52001);
				} catch (Exception e) {
					// ignore if the dialog can't be shown
				}
			}
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			return deleteInbox();
		}

		@Override
		protected void onPostExecute(List<User> result) {
			boolean success = true;

			if (activity != null) {
				try {
					activity.dismissDialog(52001);
				} catch (IllegalArgumentException e) {
				}

				// On success, rows are removed, the timestamp is bumped and the list is rebuilt
				// from the first page.
				if (result != null) {
					removeUsers(result);
					setLastUpdateTime(System.currentTimeMillis());
					refreshChats(false);
					ChatService.broadcastNewMessages(activity);
				} else {
					success = false;
				}

				if (!success) {
					try {
						activity.showDialog(52002);
					} catch (Exception e) {
						// ignore if the dialog can't be shown
					}
				}
			}
		}
	}

	/**
	 * Loads one page of chats. Online, it calls the server with the lastMessageId cursor, caches
	 * each user, advances the cursor and updates isEndOfList. Offline, it returns the users
	 * already in the message cache. The results are merged in on the main thread.
	 */
	private class ChatPageTask extends
			com.belranix.android.utils.AsyncTask<Void, Void, List<User>> {

		private int limit;
		private boolean isRefresh;

		public ChatPageTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			// The first page (listOffset 0) asks for twice pageSize to fill the screen at once.
			limit = pageSize;
			if (listOffset == 0) {
				limit = limit * 2;
			}
			// During pull-to-refresh the footer spinner stays hidden, since the refresh spinner
			// already shows progress.
			if (isRefresh) {
				setLoadingVisible(false);
			} else {
				setLoadingVisible(true);
			}
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			DebugLog.logVerbose("skoutchats",
					"task doInBackground: " + listOffset + " " + pageSize);
			List<User> chatList = null;
			if (NetworkHelper.isConnected()) {
				chatList = ChatRestCalls.getChats(limit, lastMessageId);

				if (chatList != null) {
					User lastUser = null;
					if (chatList.size() >= 1) {
						lastUser = chatList.get(chatList.size() - 1);
					}
					if (lastUser != null && lastUser.getLastMessage() != null) {
						lastMessageId = lastUser.getLastMessage().getId();
					}

					for (User u : chatList) {
						MessagesCache.getInstance().addUser(u);
					}

					// The server result must be a BaseResultArrayList, whose hasMore flag ends
					// paging.
					isEndOfList = !((BaseResultArrayList) chatList)
							.hasMore();
				}
			} else {
				chatList = MessagesCache.getInstance().getUsers(true);
			}

			return chatList;
		}

		@Override
		protected void onPostExecute(List<User> chatList) {

			// finish loading
			DebugLog.logVerbose("skoutchats",
					"task onChatRequestsReceived" + (chatList == null ? "null"
							: "" + chatList.size()));

			// A page shorter than the limit hides the spinner. Example: limit 80 and 55 users
			// returned hides it, while 80 returned keeps it.
			if (chatList != null && chatList.size() < limit) {
				setLoadingVisible(false);
			} else {
				setLoadingVisible(true);
			}

			// The offset grows by the rows received before they are merged, so the next
			// loadMoreIfNeeded threshold accounts for them.
			if (chatList != null) {
				// update last count
				listOffset += chatList.size();

				mergeUsers(chatList, false);

				// Last messages of users pending deletion are not cached, so they cannot reappear
				// on the next reload.
				cacheLastMessages(chatList);

				reloadChats();
			}
			// Clearing the task lets getMoreUsers start the next page.
			chatPageTask = null;
			// The flag map is rebuilt off the main thread with every cached user marked false.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<User> fullList = MessagesCache.getInstance().getUsers(true);
					synchronized (userFlags) {
						userFlags.clear();
						for (User user : fullList) {
							userFlags.put(user.getId(), new Pair<User, Boolean>(user,
									false));
						}
					}
				}
			}).start();

			refreshLayout.setRefreshing(false);
		}

		/**
		 * Stores each user's last message in the message cache under the last-message source tag.
		 */
		private void cacheLastMessages(List<User> chatList) {
			if (chatList != null) {
				for (User user : chatList) {
					Message lastMessage = user.getLastMessage();
					if (lastMessage != null && !isPendingDelete(user)) {
						MessagesCache.getInstance().addMessage(lastMessage,
								false, Message.ADDED_FROM_LAST_MESSAGE_CALL);
					}
				}
			}
		}
	}

	// handler that adds users fetched in the background to the chat list
	private static class UserHandler extends Handler {

		private final WeakReference<CacheReset> fragmentRef;

		private UserHandler(CacheReset chatFragment) {
			fragmentRef = new WeakReference<CacheReset>(chatFragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			CacheReset fragment = fragmentRef.get();

			if (fragment != null) {
				User user = (User) msg.getData().getSerializable("user");

				// Fetched users still respect pending deletions, since a delete may have started
				// while the fetch ran.
				if (user != null && !fragment.isPendingDelete(user)) {
					synchronized (fragment.chatUsers) {
						fragment.chatUsers.addUser(user);
					}
					fragment.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Fetches one profile on an executor thread and posts it to the handler in a Bundle. The
	 * AppController check skips the call if another path has already loaded the user.
	 */
	static class UserFetchRunnable implements Runnable {

		private long userId = -1;
		private Handler handler;

		public UserFetchRunnable(long userId, Handler handler) {
			this.userId = userId;
			this.handler = handler;
		}

		@Override
		public void run() {
			if (AppController.getUser(userId) == null) {
				// networking is not allowed in the main thread
				User user = ProfileApi.getUser(userId);

				if (user != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					android.os.Message msg = handler.obtainMessage();
					msg.setData(bundle);

					handler.sendMessage(msg);
				}
			}
		}
	}

	public void setOptionsMenuEnabled(boolean enabled) {
		this.optionsMenuEnabled = enabled;
	}

	/**
	 * Waits params[0] milliseconds, then looks for this user's row whose last message is
	 * FAKE_ANONYMOUS. If found, the row goes straight through the pending-delete path and is
	 * flushed.
	 */
	class FakeUserLookupTask extends AsyncTask<Long, Void, User> {

		long userId = -1;

		FakeUserLookupTask(long userId) {
			this.userId = userId;
		}

		@Override
		protected User doInBackground(Long... params) {

			long timeout = params[0];

			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			User foundUser = null;
			// The list is locked because this runs on a background thread while the main thread
			// may be changing it.
			synchronized (chatUsers) {
				Iterator<User> it = chatUsers.iterator();
				while (it.hasNext()) {
					User u = it.next();
					if ((u.getId() == userId)
							&& (u.getLastMessage() != null)
							&& (u.getLastMessage().getMessageType() == Message.Type.FAKE_ANONYMOUS)) {
						foundUser = u;
						break;
					}
				}
			}

			return foundUser;
		}

		@Override
		protected void onPostExecute(User u) {

			if (u != null) {
				List<User> users = new ArrayList<User>();
				users.add(u);
				addDeletedUsers(users);
				flushPendingDeletions();
			}

			super.onPostExecute(u);
		}
	}

	private FakeUserLookupTask fakeLookupTask;

	/**
	 * Only one lookup runs at a time; a request made while one is running is dropped, even for a
	 * different user id.
	 */
	void scheduleFakeLookup(long userId, long timeout) {
		// already running?
		if ((fakeLookupTask == null)
				|| (fakeLookupTask.getStatus() != AsyncTask.Status.RUNNING)) {
			fakeLookupTask = new FakeUserLookupTask(userId);
			fakeLookupTask.execute(new Long[] { timeout });
		}
	}
}
