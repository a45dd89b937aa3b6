/*
 * Shows pending chat requests one per page and lets the user accept, decline, open the profile or
 * start a chat with each. Requests live in the shared ChatRequestsCache singleton. loadRequests
 * fetches pages of 50 after a given id, and onPositionChanged fetches the next page when the user
 * nears the end of the cache. Accept and decline make their network calls on a new thread, refresh
 * the inbox and then call finishOrShowNext, which reacts once the cache is empty. Opening from a
 * push resets the cache, forces a reload in onResume and tags profile events with the push source
 * until onPause clears the flag.
 */
package com.belranix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belranix.android.widgets.chatrequests.ProfileRequestView;
import com.branovan.android.R;

import java.util.HashSet;
import java.util.List;

import unnamed.ActivityPlugin;
import unnamed.ActivityTracker;
import unnamed.EventLogger;
import unnamed.DebugLog;
import unnamed.BasicPlugin;
import unnamed.ChatRequestsApi;
import unnamed.ChatRequestsCache;
import unnamed.ChatRequestsTask;
import unnamed.ConversationManager;
import unnamed.EventTracker;
import unnamed.FilterPlugin;
import unnamed.InboxManager;
import unnamed.PageResult;
import unnamed.PagedCache;
import unnamed.ReloadNotifier;
import unnamed.ReloadPlugin;
import unnamed.RequestActionListener;
import unnamed.RequestsQueueActivity;
import unnamed.User;

public class ChatRequestsQueue extends RequestsQueueActivity {

	/**
	 * Number of requests asked for per page in loadRequests.
	 */
	private final int pageSize = 50;
	private ChatRequestsTask loadTask;

	private Button seeChatButton;
	/**
	 * Source label sent with profile-open events. onResume sets it to "push" or "requests" from
	 * fromPush.
	 */
	private String requestSource = "requests";
	/**
	 * True when the activity was launched from a push. It is cleared in onPause, so a later resume
	 * counts as a normal visit and does not force a reload.
	 */
	private boolean fromPush = false;

	private String logTag = "chatrequests";

	@Override
	protected String getPrefsName() {
		return "chat_requests_shared_prefs";
	}

	@Override
	protected String getDialogShownKey() {
		return "dialog_shown";
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {

		super.onCreateContent(savedInstanceState);

		setTitle(getResources().getQuantityString(R.plurals.chat_requests, 1));

		Intent intent = getIntent();
		if (intent != null)
			fromPush = intent.getBooleanExtra("fromPush", false);

		if (fromPush) {
			// After a push the cached queue may be stale, so it is emptied here and onResume then
			// reloads from id 0.
			getCache().reset();
		}
	}

	@Override
	protected ProfileRequestView.RequestType getRequestType() {
		return ProfileRequestView.RequestType.CHAT_REQUESTS;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_requests_queue;
	}

	@Override
	protected void initViews() {
		super.initViews();

		seeChatButton = (Button) findViewById(R.id.see_chat_btn);
		seeChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat();
			}
		});
	}

	private void openChat() {
		ProfileRequestView currentItem = getCurrentRequestView();
		if (currentItem != null) {
			// Each request view carries its requester id as its tag, boxed as a Long.
			long requesterId = (Long) currentItem.getTag();
			MeetPeople.startChat(this, requesterId, 44);
			EventLogger.getInstance().logEvent("Chats - Request Open Chat", new String[]{"requesterid", "" + requesterId});
		}
	}

	private ProfileRequestView getCurrentRequestView() {
		int currentPos = pager.getCurrentItem();
		ProfileRequestView currentItem = adapter.getViewAt(currentPos);

		return currentItem;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (fromPush) {
			requestSource = "push";
		} else {
			requestSource = "requests";
		}

		// Loads the first page when coming from a push, because the cache was just reset, or when
		// nothing has been loaded yet. Otherwise the cached queue is shown as it is.
		if (fromPush || !getCache().isLoaded()) {
			startLoading(0);
		}
	}

	@Override
	public void onBackPressed() {
		// on back pressed on requestQueue
		EventLogger.getInstance().logEvent("Chats - Request Back", new String[0]);

		super.onBackPressed();
	}

	private void loadMoreIfNeeded(final int viewPosition) {
		DebugLog.info(logTag, "getnewrequests, pos: " + viewPosition + " cache size: " + ChatRequestsCache.getInstance().size() + " has more? " + (!ChatRequestsCache.getInstance().isAllLoaded()));
		// Prefetch threshold. With 50 cached items, positions 41 and up load the page after the
		// last cached id. Nothing is fetched once the cache reports that all requests are loaded.
		if (viewPosition > (ChatRequestsCache.getInstance().size() - 10)) {
			if (!ChatRequestsCache.getInstance().isAllLoaded()) { // only load if there's more
				startLoading(ChatRequestsCache.getInstance().getLastId());
			}
		}
	}

	@Override
	protected void loadRequests(long lastAdded) {
		loadTask = new ChatRequestsLoader(new ChatRequestsTask.Listener() {
			@Override
			public void onChatRequestsReceived(List<User> newProfiles) {
				hideProgress();

				DebugLog.info(logTag, "onChatRequestsReceived");

				if (ChatRequestsCache.getInstance().isEmpty() && fromPush) {
					// coming from push with no requests left means the
					// user is no longer available, so go back to inbox

					Toast.makeText(ChatRequestsQueue.this, getResources().getString(R.string.user_no_longer_available),
					        Toast.LENGTH_LONG).show();

					Intent intent = new Intent(ChatRequestsQueue.this, Chats.class);
					// Reordering to front brings an existing Chats activity forward instead of
					// stacking a new one. finish then removes this empty queue.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					startActivity(intent);
					finish();
				}

				// The view is refreshed on every result, including the empty-push case just before
				// finishing.
				requestsView.refresh();
			}
		});

		// lastAdded is the id to page from (0 for the first page). pageSize is widened to long to
		// match the task's parameter type.
		loadTask.executeTask(lastAdded, (long) pageSize);
	}

	@Override
	public void onProfileOpened(long userId) {
		EventTracker.track("inbox.request.profile", "" + userId, requestSource);

		EventLogger.getInstance().logEvent("Chats - Request Open Profile", new String[]{"requesterid", "" + userId});
	}

	/**
	 * Does nothing while requests remain. When the cache is empty and no Chats activity is tracked
	 * as running, it opens Chats and finishes. If Chats is running, it stays on this screen and
	 * posts onQueueEmpty to the UI thread, because callers run on worker threads.
	 */
	private void finishOrShowNext() {
		if (ChatRequestsCache.getInstance().isEmpty()) {
			boolean chatsInstanceNeeded = !ActivityTracker.getInstance().isRunning(Chats.class);

			if (chatsInstanceNeeded) {
				Intent intent = new Intent(ChatRequestsQueue.this, Chats.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				startActivity(intent);
				finish();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onQueueEmpty();
					}
				});

			}
		}
	}

	@Override
	public void onNewMessagesReceived() {
		super.onNewMessagesReceived();
		DebugLog.info(logTag, "onNewMessagesReceived");

		// remove requests that have been answered
		if (requestsChanged()) {
			requestsView.refresh();
		}
	}

	private boolean requestsChanged() {
		// Compares ids as sets, so order and duplicates are ignored. For example, cache {1,2}
		// against adapter {2,1} is unchanged, while an id that left the cache but is still shown
		// counts as a change.
		return !new HashSet<>(ChatRequestsCache.getInstance().getIds()).equals(new HashSet<>(adapter.getUserIds()));
	}

	@Override
	public void onInitPlugins() {
		super.onInitPlugins();

		addPlugin((ActivityPlugin) new BasicPlugin());

		addPlugin(new ReloadPlugin(new ReloadNotifier.Listener() {

			@Override
			public void onReload() {
				// check if there are more users to load
				if (!ChatRequestsCache.getInstance().isLoaded()) {
					startLoading(0); // there are more. reload
				}
			}

			@Override
			public void onDismiss() {

				hideProgress(); // hide dialog

			}
		}));

		FilterPlugin filter = new FilterPlugin();
		filter.setFilterEnabled(true);

		addPlugin(filter);
	}

	@Override
	protected RequestActionListener createRequestActionListener() {
		return new RequestActionListener() {

			@Override
			public void onAccept(final long requesterId) {
				// The cache state for this requester is set to false at once, before the accept
				// call runs on the worker thread. Unlike onDecline, the entry itself is not
				// removed here.
				ChatRequestsCache.getInstance().setState(requesterId, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ChatRequestsApi.acceptRequest(requesterId);

						// force refresh of inbox
						InboxManager.forceRefresh();
						EventLogger.getInstance().logEvent("Chats - Request Accept", new String[]{"requesterid", "" + requesterId});

						finishOrShowNext();

					}
				}).start();

			}

			@Override
			public void onDecline(final long requesterId) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Decline removes the requester from the conversation store and then from
						// the cache after the API call, so finishOrShowNext sees the smaller
						// queue.
						ChatRequestsApi.declineRequest(requesterId);
						ConversationManager.getInstance().deleteUser(requesterId);

						ChatRequestsCache.getInstance().remove(requesterId);

						// force refresh of inbox
						InboxManager.forceRefresh();

						EventLogger.getInstance().logEvent("Chats - Request Reject", new String[]{"requesterid", "" + requesterId});

						finishOrShowNext();

					}
				}).start();
			}

			@Override
			public void onRequestSelected(long requesterId) {
			}

			@Override
			public void onPositionChanged(int position) {
				// Every page change may load the next page, as decided in loadMoreIfNeeded.
				loadMoreIfNeeded(position);
			}

		};
	}

	@Override
	protected void onPause() {
		// Cleared before super, so later resumes use the "requests" source and skip the forced
		// reload.
		fromPush = false;

		super.onPause();
	}

	@Override
	protected PagedCache<User> getCache() {
		// The base class pages through this shared singleton. The helpers here also call
		// ChatRequestsCache.getInstance() directly, so both work on the same data.
		return ChatRequestsCache.getInstance();
	}

	@Override
	public int getDeclineQuestionRes() {
		return R.string.inbox_decline_message_q;
	}

	@Override
	public int getDeclineButtonRes() {
		return com.millennialmedia.R.string.decline;
	}

	@Override
	public int getDeclineDescRes() {
		return R.string.inbox_decline_message_desc;
	}

	@Override
	public int getDeclineSwipeDescRes() {
		return R.string.inbox_decline_swipe_message_desc;
	}

	@Override
	public int getAcceptQuestionRes() {
		return R.string.inbox_accept_message_q;
	}

	@Override
	public int getAcceptButtonRes() {
		return com.millennialmedia.R.string.accept;
	}

	@Override
	public int getAcceptDescRes() {
		return R.string.inbox_accept_message_desc;
	}

	@Override
	public int getAcceptSwipeDescRes() {
		return R.string.inbox_accept_swipe_message_desc;
	}

	class ChatRequestsLoader extends ChatRequestsTask {

		public ChatRequestsLoader(ChatRequestsTask.Listener listener) {
			super(listener);
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
		}

		@Override
		protected void onTaskResult(PageResult<User> r) {
			super.onTaskResult(r);
			// Drops the task reference once its page result has been handled.
			loadTask = null;
		}

	}
}
