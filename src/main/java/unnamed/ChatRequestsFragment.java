/*
 * Shows incoming chat requests as a swipeable queue of profile cards backed by the shared
 * ChatRequestsCache. Pages of 50 are loaded through RequestsLoader, starting from the last cached
 * message id, and more are prefetched as the pager nears the end. Accepting or declining runs the
 * REST and cache updates on a new thread and then calls finishRequestAction, which leaves for the
 * chats screen once the cache is empty. The fromPush flag is read from the intent in onCreate,
 * used by onResume and the load listener, and cleared in onPause.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belranix.android.activities.Chats;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.utils.backstackmanager.BackStackManager;
import com.belranix.android.widgets.chatrequests.ProfileSwipeView;
import com.branovan.android.R;

import java.util.HashSet;
import java.util.List;

public class ChatRequestsFragment extends ChatRequestsBase {

	/**
	 * Holds the loader currently running; RequestsLoader sets it back to null when its task
	 * finishes.
	 */
	private LoadChatsTask requestsLoader;
	private final int pageSize = 50;
	/**
	 * Analytics label sent with profile-open events, recomputed on each resume as "push" or
	 * "requests".
	 */
	private String source = "requests";
	/**
	 * True only between an onCreate whose intent had the "fromPush" extra and the next onPause.
	 */
	private boolean fromPush = false;
    private String logTag = "skoutchatrequests";

	/**
	 * The host passed here is replaced by the context given to onCreate.
	 */
	public ChatRequestsFragment(FeatureActivity aViewHost)
	{
		viewHost = aViewHost;
	}

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Throws ClassCastException unless the context is a FeatureActivity.
        viewHost = (FeatureActivity)context;

        Intent i = viewHost.getIntent();
        if (i != null) {
            fromPush = i.getBooleanExtra("fromPush", false);
        }

        // Emptying the shared queue makes the push-launched reload in onResume start from nothing
        // instead of appending to earlier cards.
        if (fromPush) {
            getUserQueue().clear();
        }
    }


    @Override
	public void onDestroy(Context context) {
	}


    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {
    }

    @Override
    protected ProfileSwipeView.Type getCardType() {
		return ProfileSwipeView.Type.CHAT_REQUESTS;
	}

	@Override
	public int getLayoutId(){
		return R.layout.chat_requests_queue;
	}



	@Override
	protected CardAdapter createCardAdapter() {
		return new DialogShownTracker();
	}
	
	@Override
	protected void initButtons()
	{
		super.initButtons();
		// The see-chat button opens the profile of whichever card the pager is showing.
		Button btnShowChat = (Button)findViewById(R.id.see_chat_btn);
		btnShowChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCurrentCardProfile();
			}
		});
	}

	/**
	 * Needs the card's tag to be the requester id as a Long; any other tag type throws
	 * ClassCastException, and a null tag throws NullPointerException on unboxing.
	 */
	private void openCurrentCardProfile() {
		ProfileSwipeView swipedCard = getCurrentCard();
		if (swipedCard != null) {
			long requesterId = (Long)swipedCard.getTag();
			AppUtils.openProfile(viewHost, requesterId, 44);

			EventLogger.getInstance().logEvent("Chats - Request Open Chat", new String[]{"requesterid", ""+requesterId});
		}
	}




	/**
	 * Can return null, which openCurrentCardProfile checks for.
	 */
	private ProfileSwipeView getCurrentCard() {
		int i = pager.getCurrentItem();
		return cardAdapter.getViewForPosition(i);
	}



	@Override
	public void onStart(Context context) {
		
	}
	
	@Override
	public void onStop(Context context) {		
	}
	
	
	@Override
	public void onResume(Context context)
	{
        super.onResume(context);

        // Recomputed on every resume, so the label goes back to "requests" once onPause has
        // cleared fromPush.
        if(fromPush){
            source = "push";
        } else {
            source = "requests";
        }

		// Reloads from the beginning, with 0 as the last id, when opened from a push or when the
		// queue is not loaded.
		if(fromPush || !getUserQueue().isLoaded()){
			requestCards(0);
		}
	}


    @Override
    public boolean onBackPressed(Context context) {
        // Always returns false, whatever the base class does with the back press.
        EventLogger.getInstance().logEvent("Chats - Request Back", new String[0]);

        super.onBackPressed(context);

        return false;
    }

	/**
	 * Called from onPageChanged with the new pager position.
	 */
	private void loadMoreIfNeeded(int currentPos) {
        DebugLog.logVerbose(logTag, "getnewrequests, pos: " + currentPos + " cache size: " + ChatRequestsCache.getInstance().getRequestCount()
                + " has more? " + !ChatRequestsCache.getInstance().isExhausted());
		// Prefetches when the position is within 10 of the cached count. With 50 cached, position
		// 41 triggers a load and 40 does not. Paging continues from the last cached message id.
		if (currentPos > ChatRequestsCache.getInstance().getRequestCount() - 10
                && !ChatRequestsCache.getInstance().isExhausted()) {
            requestCards(ChatRequestsCache.getInstance().getLastMessageId());
        }
	}

	@Override
	protected void loadPotentialMatches(long lastMessageId){
		// Each call makes a new loader and overwrites the field; the listener hides the loading
		// state, handles an empty push-launched result, then asks the swipe controller to refresh
		// when idle.
		requestsLoader = new RequestsLoader(new LoadChatsTask.ChatLoadListener() {
            @Override
            public void onChatRequestsLoaded(List<User> data) {
                hideLoading();

                DebugLog.logVerbose(logTag, "onChatRequestsReceived");

                // An empty cache after a push-launched load means the requester from the push is
                // no longer there, so a toast is shown and the chats screen opened.
                if (ChatRequestsCache.getInstance().isEmpty() && fromPush) {
                    Toast.makeText(viewHost, viewHost.getResources().getString(R.string.user_no_longer_available), Toast.LENGTH_LONG).show();
                    Intent i = AppUtils.createChatsIntent(viewHost);
                    viewHost.startActivity(i);
                }

                swipeController.refreshIfIdle();
            }
        });
		// Arguments are the last loaded message id, then the page size, 50.
		requestsLoader.execute(new Long[]{lastMessageId, (long) pageSize});
	}

	@Override
	public void onOpenProfile(long requesterId) {
		AnalyticsJsonBuilder.sendRequestEvent("inbox.request.profile", "" + requesterId, source);
        EventLogger.getInstance().logEvent("Chats - Request Open Profile", new String[]{"requesterid", ""+requesterId});
	}


	/**
	 * Called both after accepting and declining a request.
	 */
	private void finishRequestAction() {

		// Does nothing while requests remain. When empty, goes back if Chats is the previous
		// activity in the back stack, otherwise starts Chats and finishes this host. Callers run
		// it on a background thread, and only navigateBack is posted to the UI thread.
		if (ChatRequestsCache.getInstance().isEmpty()) {
			if (!BackStackManager.getInstance().isPreviousActivity(Chats.class)) {
				Intent chatsIntent = AppUtils.createChatsIntent(viewHost);
				viewHost.startActivity(chatsIntent);
				viewHost.finish();

			} else
				viewHost.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						viewHost.navigateBack();
					}
				});

		}
	}



	@Override
	public void onDataRefresh() {
	}

    @Override
    public void onNewMessagesReceived() {
        DebugLog.logVerbose(logTag, "onNewMessagesReceived");
        // Refreshes only when the cached requests and the cards shown differ as sets of users.
        if (hasRequestsChanged()){
            swipeController.refreshIfIdle();
        }
    }

    /**
     * Set comparison ignores order and duplicates and depends on User equality: cache [A, B]
     * against cards [B, A] gives false, while cache [A] against cards [A, B] gives true.
     */
    private boolean hasRequestsChanged(){
        HashSet<User> currentUsers = new HashSet<User>(ChatRequestsCache.getInstance().copyOfRequests());
        HashSet<User> ourUsers = new HashSet<User>(cardAdapter.getUsers());
        return !currentUsers.equals(ourUsers);
    }

    @Override
    protected ChatRequestCallbacks createSwipeCallbacks() {
        return new ChatRequestCallbacks() {
            @Override
            public void onLastRequestSwiped(long position) {
            }

            @Override
            public void onPageChanged(int newPos) {
                //to check if we need to load more
                loadMoreIfNeeded(newPos);
            }

            @Override
            public void onRequestAccepted(final long requesterId) {
                // The request leaves the cache on the calling thread before the background work
                // starts, whereas a decline removes it only after its REST call.
                ChatRequestsCache.getInstance().dismissRequest(requesterId, false);
                // finishRequestAction runs last on this thread, after CacheReset.reset.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GeneralRestCalls.acceptChatRequest(requesterId);
                        ChatActions.markChatAsRead(requesterId);

                        CacheReset.reset();

                        EventLogger.getInstance().logEvent("Chats - Request Accept", new String[]{"requesterid", ""+requesterId});

                        finishRequestAction();
                    }
                }).start();
            }

            @Override
            public void onRequestDeclined(final long requesterId) {
                // Cache removal comes after the REST calls and before finishRequestAction, so that
                // the emptiness check sees this request gone.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GeneralRestCalls.markChatRequestNotInterested(requesterId);
                        ChatActions.markChatAsRead(requesterId);
                        MessagesCache.getInstance().removeUser(requesterId);
                        ChatRequestsCache.getInstance().removeRequestById(requesterId);
                        CacheReset.reset();

                        EventLogger.getInstance().logEvent("Chats - Request Reject", new String[]{"requesterid", ""+requesterId});
                        finishRequestAction();
                    }
                }).start();
            }
        };
    }

    /**
     * Its only added step over LoadChatsTask is clearing requestsLoader after the result is
     * delivered.
     */
    class RequestsLoader extends LoadChatsTask {
		public RequestsLoader(LoadChatsTask.ChatLoadListener l) {
			super(l);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(BaseResultArrayList<User> result) {
			super.onPostExecute(result);

			requestsLoader = null;
		}
	}


    @Override
    public void onPause(Context context) {
        // Clearing the flag keeps later resumes from forcing a reload from 0 or tagging events as
        // "push".
        fromPush = false;
    }

    @Override
    protected PagedResults<User> getUserQueue() {
        // The queue is the process-wide ChatRequestsCache instance, so its contents are shared
        // with every other user of that cache.
        return ChatRequestsCache.getInstance();
    }


}
