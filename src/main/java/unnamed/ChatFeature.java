/*
 * Runs a one-to-one chat screen. It builds the message list with its header and footer views and
 * an input bar, loads the partner user and their cached history, and sends text, picture, gift and
 * audio messages. Outgoing messages go into MessagesCache with a Sending status, the adapter is
 * refreshed, and the background sending service is started. Incoming changes arrive through
 * broadcast receivers that are registered in onStart and unregistered in onStop; they end in
 * refreshList or refreshAfterNewMessages. A timed anonymous mode is tracked through the static
 * anonymousTime and the user's shake-to-chat time, and a countdown thread reports to
 * WeakChatHandler. createView must run before initChat, because initChat reads the root view, and
 * initChat must run before setUser or onCreate, because setUserId calls giftController.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belranix.android.activities.BuyGifts;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.FullScreenGallery;
import com.belranix.android.activities.IcebreakerPopup;
import com.belranix.android.activities.Notifications;
import com.belranix.android.activities.ReportIssue;
import com.belranix.android.activities.SeeAllGallery;
import com.belranix.android.activityfeatures.chat.ChatListView;
import com.belranix.android.chatmedia.ChatMediaBar;
import com.belranix.android.connector.Gift;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.Uploader;
import com.belranix.android.connector.User;
import com.belranix.android.services.BackgroundChatHistoryService;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChatFeature extends CompoundFeature implements AbsListView.OnScrollListener, ProfilesListener,
		ImageCaptureFeature.BitmapCallback, GiftController.Listener, AdAnimationListener, ActivityFeature,
		PictureUploadTask.PictureUploadListener, ActivityTaskHost, ChatFeatureListener, MediaBarListener,
		AudioRecorder.RecordingUi, PhotoCaptureCallback, PictureSelectionListener, GiftListener, ActionCallback,
		MenuAction, Executable, DrawerListener, ConnectivityReceiver.ConnectivityListener, UserCallback {

	/**
	 * Static, so the latest picture upload stays referenced across screens; selectLocalPicture and
	 * uploadBitmap both replace it.
	 */
	private static SendPictureTask uploadTask;
	/**
	 * Created with no looper argument when the class loads, so it posts to that thread's looper;
	 * scrollToOffset uses it for its delayed scroll.
	 */
	private static Handler mainHandler = new Handler();
	/**
	 * Static flag read through isScrollPending. setUser sets it when the opened user equals
	 * pendingUserId or when an anonymous start time is handed over.
	 */
	private static boolean scrollPending = false;
	/**
	 * -1 means no pending user. It is set through setPendingUserId and compared in setUser and
	 * onUnlocked.
	 */
	private static long pendingUserId = -1;
	/**
	 * Start of the anonymous window in milliseconds. Whenever it is later than a user's stored
	 * shake-to-chat time, it is copied into that user and reset to 0, so one start time is handed
	 * to at most one user. Example: with 5000 stored and 9000 here, the user gets 9000 and this
	 * becomes 0.
	 */
	public static long anonymousTime = 0;

	public FeatureActivity activity;
	private View rootView;
	private EmojiPopupController smileysMenu;

	private ChatAdapter chatAdapter;
	private CompatListScroller scrollHelper;

	private View miniProfileView;
	private TimedUserPicLayout typingIndicator;

	/**
	 * True between showActionProgress and hideActionProgress; onCreateOptionsMenu hides every item
	 * while it is set.
	 */
	private boolean actionBarBusy = false;

	/**
	 * The running CachedChatLoader, kept so that reloadCache and onPause can cancel it.
	 */
	private CachedChatLoader cacheLoadTask = null;
	private ChatListView chatList;
	/**
	 * 0 until setUserId runs; onCreate only loads a user when this is above 0.
	 */
	private long userId;
	private View loadingRow;
	private View loadingProgress;
	/**
	 * userUpdateReceiver, newMessagesReceiver and historyReceiver are registered together in
	 * onStart and unregistered in onStop.
	 */
	private ChatUpdateReceiver userUpdateReceiver = new ChatUpdateReceiver();
	private final SyncReceiver newMessagesReceiver = new SyncReceiver(this);
	private final CallbackReceiver historyReceiver = new CallbackReceiver(this);
	private boolean fromSearch = false;
	/**
	 * -1 means no typing indicator has been sent since the last sent message; isRateLimitOk
	 * measures the typing interval from this value.
	 */
	private long lastTypingTime = -1;
	/**
	 * Text length at the previous edit, so that only growing text triggers a typing indicator.
	 */
	private int lastTextLength = 0;
	/**
	 * Mirror of user.isBlocked(). It suppresses typing indicators and picks the block or unblock
	 * dialog and menu title.
	 */
	boolean blocked = false;
	private ProgressDialog sendingDialog;
	private View hintView;
	private ImageView chatBackground;

	/**
	 * Set at the end of refreshUserInfo; onResume and ChatUpdateReceiver only refresh after it is
	 * set.
	 */
	private boolean userLoaded = false;
	private User user;

	private GiftController giftController;

	private boolean resumed = false;

	public boolean showFavoriteHint = false;

	private boolean adsPaused = false;

	private ImageCaptureFeature inputController;
	/**
	 * Set by markPaused and cleared by markResumed; while it is set, arriving messages are marked
	 * read immediately.
	 */
	private boolean paused;
	/**
	 * Forces the next markRead to notify the server even when the local unread count is already 0.
	 */
	private boolean pendingRead;
	private InputBar inputBar;
	LiveNotificationFeature analytics;
	/**
	 * Recomputed at the end of every setUser and consumed once by markPendingRead.
	 */
	private boolean needsMarkRead = false;
	private AudioRecording audioRecording;
	private MenuItem profileMenuItem;
	/**
	 * Cleared in onResume. While true, openChat refreshes the mini profile and
	 * setMiniProfileVisible shows it even when asked to hide it.
	 */
	private boolean userRemoved;

	/**
	 * Read from server config in setupViews. When true, inputBar is a ChatMediaBar and mediaBar
	 * refers to the same object.
	 */
	private boolean mediaBarEnabled = false;

	private ChatMediaBar mediaBar;

	/**
	 * Set by lockInput and unlockInput; showKeyboardOrIcebreaker uses it to decide whether the
	 * emoji menu can open at once.
	 */
	private boolean keyboardShown = false;

	private boolean inputVisible = true;

	/**
	 * pictureLoaded and defaultPicShown are reset on each user switch so that loadUserPic fetches
	 * the new user's typing picture once.
	 */
	private boolean pictureLoaded = false;

	private boolean defaultPicShown = false;

	/**
	 * The anonymous countdown thread; startCountdown starts a new one only when this one is not
	 * alive.
	 */
	private Thread countdownThread;

	/**
	 * When the device is offline nothing happens. Otherwise the favorite is sent on a background
	 * thread while both the screen's user and the AppController copy are marked favorite at once,
	 * and a dialog offers to open gifts. Resetting anonymousTime and the user's shake time to 0
	 * ends anonymous mode and makes updateFavoriteHint false, because that hint needs a shake time
	 * above 0.
	 */
	View.OnClickListener addFavoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (NetworkHelper.isOnlineOrNotify(v.getContext())) {
				UserService.refreshCurrentUserNoContext();

				new Thread(addFavoriteTask).start();

				User originalUser = AppController.getUser(user.getId());
				user.setFavorite(true);
				if (originalUser != null)
					originalUser.setFavorite(true);

				AlertDialog.Builder popup = new AlertDialog.Builder(v.getContext());

				popup.setInverseBackgroundForced(true);

				popup.setPositiveButton(R.string.ok, null);
				popup.setTitle(R.string.profile_add_to_hotlist);
				popup.setMessage(v.getContext().getString(R.string.profile_you_added_to_hotlist_do_you_want_to_give,
						user.getFirstNameOrDefaultValue(), user.getFirstNameOrDefaultValue()));
				popup.setNegativeButton(R.string.common_no, null);
				popup.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						openGifts();
					}
				});

				popup.show();
				ChatFeature.anonymousTime = 0;
				user.setShakeToChatAnonymousTime(ChatFeature.anonymousTime);
				updateContent();
			}
		}
	};

	/**
	 * Runs on its own thread from addFavoriteListener. It does the network call, then marks the
	 * contacts list stale so that it reloads.
	 */
	private Runnable addFavoriteTask = new Runnable() {
		@Override
		public void run() {
			ProfileApi.addFavorite(user.getId());
			Contacts.markStale();
		}
	};

	/**
	 * Built on the thread that constructs ChatFeature. The countdown thread sends its ticks here,
	 * so title and unlock updates run on that thread.
	 */
	final Handler unlockHandler = new WeakChatHandler(this);

	/**
	 * Registered in onStart for server-side message updates; it only refreshes the list, without
	 * scrolling.
	 */
	private BroadcastReceiver chatUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshAfterMessage();
		}
	};

	/**
	 * Only keeps the activity; views, controllers and the user are set up later by createView,
	 * initChat, onCreate and setUser.
	 */
	public ChatFeature(FeatureActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Does nothing before initChat has created inputController.
	 */
	private void pickImage(){
		if(inputController != null){
			inputController.pickImage(getActivity());
		}
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		DebugLog.logVerbose("skoutimagetaking", "chatfeature: onImageTakingOk");
	}

	@Override
	public void onSmileysMenuDismissed() {
		// setActive(true) clears the smileys-menu flag on the input bar and resumes the live
		// notifications.
		setActive(true);
	}

	@Override
	public void onPickImageRequested() {
		if(NetworkHelper.isOnlineOrNotify(getActivity())){
			pickImage();
		}
	}

	@Override
	public void onGalleryClicked() {
		// 16545 is one of the request codes that onActivityResult treats as a picture result; a
		// returned PICTURE_TO_RESEND extra leads to resendPicture.
		Intent galleryActivity = new Intent(activity, SeeAllGallery.class);
		galleryActivity.putExtra("IS_FROM_CHAT", true);
		getActivity().launchActivityForResult(galleryActivity, 16545);
	}

	@Override
    public void onGiftsClicked() {
        if(NetworkHelper.isOnlineOrNotify(getActivity())){
            openGifts();
        }
    }

	public void hideInputMenu() {
		inputBar.closeActiveMedia(true);
	}

	@Override
	public void onGiftSelected(Gift gift) {
		giftController.selectGift(gift);
	}

	@Override
	public void markChatRead() {
		// Marks this chat as the active user in the cache, then requests history, which only
		// starts the history service when the cache has not loaded this user.
		MessagesCache.getInstance().setActiveUser(userId, false);
		requestHistory(userId);
	}

	@Override
	public void selectRemotePicture(Picture picture) {
		// A remote picture needs no upload; it is sent as a picture message that refers to its
		// existing URL.
		sendPictureMessage(picture);
	}

	@Override
	public void selectLocalPicture(String url) {
		if(smileysMenu != null){
			smileysMenu.dismiss();
		}
		DebugLog.logVerbose("skoutcommon","current image to upload: " + url);
		// The timestamp from nextTimestamp keeps the new picture sorted after the last message in
		// the list.
		uploadTask = new SendPictureTask(url, userId).setCallback(this).setTimestamp(nextTimestamp());
		uploadTask.execute();
		markPendingRead();
	}

	@Override
	public void onMessageRemoved() {
		// Restarts the history service so that the server state replaces the removed message.
		if (activity != null)
			activity.startService(new Intent(activity, BackgroundChatHistoryService.class));
	}

	@Override
	public void onUploadSucceeded() {
		refreshList();
		// Reloads the quick gallery so that the new upload appears among recent pictures.
		reloadMediaGallery();
	}

	private void reloadMediaGallery() {
		// Skips the reload without a media bar or on a finishing activity, where inputBar is not a
		// ChatMediaBar or the views are going away.
		if(mediaBarEnabled && activity != null && !activity.isFinishing()){
			GalleryState.getInstance().resetRecentLoaded();
			((ChatMediaBar)inputBar).reloadQuickGallery();
		}
	}

	@Override
	public void onUploadFailed() {
		Toast.makeText(activity, getString(R.string.chat_error_sending_photo), Toast.LENGTH_LONG).show();
		refreshList();
	}

	@Override
	public void onPictureMessageCreated() {
		// Posted to the UI thread because the upload callback may arrive on another thread; the
		// adapter is touched only once it exists.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(chatAdapter != null){
					chatAdapter.retreatReadMarker();
					updateContent();
				}
			}
		});

	}

	@Override
	public void onPhotoTaken(Bitmap bitmap) {
		uploadBitmap(userId, bitmap);
	}

	public boolean isEditEnabled(){
		return inputBar.getEditText().isEnabled();
	}

	public void showInputBar(){
		inputBar.getEditText().setEnabled(true);
	}

	public boolean isMediaBarCameraSelected() {
		// Short-circuits so that mediaBar, which is null without the media bar, is never
		// dereferenced.
		return mediaBarEnabled && mediaBar.isCameraSelected();
	}


	/**
	 * Clears the user's notification (their unread count) at most once per setUser, and only when
	 * one was present when the chat opened. The chat itself stays, in memory and in the store.
	 */
	void markPendingRead(){
		if(needsMarkRead){
			MessagesCache.getInstance().markMessagesRead(userId);
			this.needsMarkRead = false;
		}
	}

	public View createView(Bundle state) {
		// setupViews runs at once, because later methods rely on chatList, inputBar and
		// chatAdapter.
		rootView = activity.getLayoutInflater().inflate(R.layout.chat, null);
		setupViews(state);
		return rootView;
	}

	public View getRootView() {
		return rootView;
	}

	public void refreshChat() {
		// Offline this does nothing. Evicting the user makes requestHistory find the user unloaded
		// and start the history service again; the spinner is cleared by hideActionProgress, which
		// onAction and onPause call.
		if (NetworkHelper.isConnected()) {
			showActionProgress();
			MessagesCache.getInstance().evictUser(userId, true);
			updateContent();
			requestHistory(userId);

			if (user != null) {
				this.refreshUserInfo();
			}
		}
	}

	public void setUser(User newUser, boolean fromNotification) {
		// The icebreaker popup is launched before any state changes, and the rest of setUser still
		// runs.
		if (newUser != null && canShowIcebreaker(newUser.getId())) {
			Intent nextIntent = new Intent(activity, IcebreakerPopup.class);
			nextIntent.putExtra("userId", newUser.getId());
			nextIntent.putExtra("icebreaker_is_shown_in_chat", true);
			activity.startActivityForResult(nextIntent, 7890);
		}

		// Entered only when the id changes or newUser is null; opening the same user id again goes
		// straight to markRead.
		if (newUser == null || newUser.getId() != userId) {
			// The same user object with a different stored id, or null in both, opened without a
			// notification: only the anonymous start time and the favorite hint are brought up to
			// date.
			if (user == newUser && !fromNotification) {
				if (isAnonymousActive()) {
					if (user != null && ChatFeature.anonymousTime > user.getShakeToChatAnonymousTime()) {
						user.setShakeToChatAnonymousTime(ChatFeature.anonymousTime);
						ChatFeature.anonymousTime = 0;
						scrollPending = true;
						this.refreshUserInfo();
						chatAdapter.notifyDataSetChanged();
					}

				}
				updateFavoriteHint();
			} else {
				if (newUser != null) {
					if (DebugLog.debugEnabled) {
						DebugLog.logVerbose("skoutchat", "setUser: " + newUser.getFirstName() + " " + newUser.getId());
					}

					// setUserId runs first so that giftController gets the new id before anything
					// else uses it.
					setUserId(newUser.getId());
					user = newUser;

					if (ChatFeature.anonymousTime > user.getShakeToChatAnonymousTime()) {
						user.setShakeToChatAnonymousTime(ChatFeature.anonymousTime);
						ChatFeature.anonymousTime = 0;
					}
	
					chatAdapter.setUser(user);
	
					requestHistory(user.getId());
					
					// When the cache has not loaded this user, stored messages are read from the
					// cache's minimum message id; when the loader finishes it hides the loading
					// row and refreshes the list.
					if (!MessagesCache.getInstance().isUserLoaded(userId)) {
						cacheLoadTask = new CachedChatLoader();
						cacheLoadTask.execute(userId, MessagesCache.getInstance().getMinMessageId(userId));
					}
	
					pictureLoaded = false;
					defaultPicShown = false;
					
					// The scroll flag is cleared for every other user, so a pending scroll only
					// applies to the user named by setPendingUserId.
					if (userId == pendingUserId)
						scrollPending = true;
					else
						scrollPending = false;
	
					refreshUserInfo();
					
					updateContent();
	
					hideProgress();
				}
			}
			MessageCacheFeature.refreshFromContext(this);
		}
		markRead();
		// Computed after markRead, so markPendingRead only clears the notification when the cache
		// still holds a message from this user.
		this.needsMarkRead = MessagesCache.getInstance().hasMessageFromUser(userId);
	}


	private boolean canShowIcebreaker(long newUserId) {
		// Needs all three: an icebreaker is due for this user, anonymous mode is off, and the
		// cache reports no gap for this user.
		return IcebreakerChecker.isIcebreakerBusy(newUserId)
				&& ! isAnonymousActive()
				&& ! MessagesCache.getInstance().hasGap(newUserId);
	}

	private void requestHistory(long id) {
		// For a user the cache has already loaded no request is made; otherwise a LAST_MESSAGE
		// pair is queued and the history service is started to serve it.
		if (MessagesCache.getInstance().isUserLoaded(id) == false) {
			MessagesCache.getInstance().addPendingPair(Message.LAST_MESSAGE, id);
			if (activity != null)
				activity.startService(new Intent(activity, BackgroundChatHistoryService.class));
		}
	}

	public void initChat(FeatureActivity activity) {
		// Both controllers are registered as listeners so that the compound feature forwards
		// lifecycle calls to them.
		inputController = new ImageCaptureFeature(this);
		giftController = new GiftController(activity);
		giftController.setListener(this);

		giftController.setEnabled(true);
		addListener(inputController);
		addListener(giftController);

		analytics = new LiveNotificationFeature(getRootView()).setSource("ChatFeature")
				.setSlideFromTop(true);
		addListener(analytics);

		addListener(new NetworkMonitorFeature(this));
	}

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		// The activity passed to the constructor is replaced by the context given here.
		activity = (FeatureActivity) context;

		resumed = true;

		scrollHelper = new CompatListScroller();

		if(activity != null && activity.getIntent().getExtras() != null){
			// getLong returns 0 when the extra is missing, and the check below then skips loading.
			setUserId(activity.getIntent().getExtras().getLong("userId"));
		}
		userLoaded = false;
		
		// load user
		if (user != null) {
			refreshUserInfo();
		} else if (userId > 0) {
			loadUser(userId);
		}

		activity.refreshUnreadCount();

		// Set the chat background
		chatBackground = (ImageView)findViewById(R.id.chatMsgList_background);
	}

	@Override
	public void onTextEdited(Editable editable) {
		// A typing indicator is sent only when neither side is blocked, the rate limit allows it
		// and the text grew. Example: typing "h" then "he" inside the rate limit window sends one
		// indicator, and deleting characters sends none.
		if (!blocked && user != null && !user.isBlocked() 
				&& isRateLimitOk() && editable.length() > lastTextLength) {
			setLastTyping(System.currentTimeMillis());
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChatActions.sendTypingIndicator(userId);
				}
			}).start();
		}

		// Updated on every edit, so the next comparison is against the latest length.
		lastTextLength = editable.length();
	}

	private void addLoadingRow() {
		// This header is added before the mini profile and hint headers, and it cannot be
		// selected.
		loadingRow = activity.getLayoutInflater().inflate(R.layout.loading_row_white_bg, null);
		loadingRow.setBackgroundColor(0xFFF6F6F6);
		loadingProgress = loadingRow.findViewById(R.id.progress);
		chatList.setHeaderDividersEnabled(false);

		chatList.addHeaderView(loadingRow, null, false);
	}

	public void loadUser(long id) {
		// Loads the user in the background; onUserLoaded receives the result.
		new MessageSender(id, this, false).execute();
	}

	@Override
	public void onUserLoaded(User user) {
		// A loaded user goes through setUser. A null user means the chat cannot be shown: the
		// screen leaves with a toast, or falls back to the chats screen when there is no activity.
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("belranix", "user retrieved... recovering");
		if (user != null) {
			setUser(user, false);
		} else {
			hideLoading();
			if (activity != null) {
				Toast.makeText(activity, getString(R.string.user_no_longer_available), Toast.LENGTH_SHORT).show();
				activity.navigateBack();
			} else {
				try {
					Intent chatsIntent = AppUtils.createChatsIntent(getActivity());
					getActivity().startActivity(chatsIntent);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
		super.onSaveInstanceState(context, outState);
		// Input bar state is saved with the feature's state and restored in setupViews.
		inputBar.onSaveInstanceState(outState);
	}

	private void setupViews(Bundle state) {

		// The config flag chooses between the media bar layout and the simple input bar; the same
		// choice decides which audio recorder is used below.
		mediaBarEnabled = ServerConfigManager.getCurrentConfig().isChatMediaEnabled();

		final View editTextLayout = getRootView().findViewById(R.id.chat_msg_list_edit_box_layout);

		boolean isUserTeen = UserService.getCurrentUser()!=null && UserService.getCurrentUser().isTeen();

		if (mediaBarEnabled) {
			// use the media bar
			inputBar = (ChatMediaBar) getActivity().getLayoutInflater().inflate(R.layout.chat_media_main_bar, null);
		} else {
			// use the standard input bar
			inputBar = (InputBar) getActivity().getLayoutInflater().inflate(R.layout.chat_input_simple, null);
		}

		// The emoji popup is built from the input bar before the bar is added to its holder.
		smileysMenu = new EmojiPopupController(activity, this, inputBar, editTextLayout, isUserTeen, mediaBarEnabled);

		((ViewGroup)findViewById(R.id.chat_input_holder)).addView((View) inputBar);
		
		if(mediaBarEnabled){
			mediaBar = (ChatMediaBar)inputBar;
			mediaBar.initViews();
			mediaBar.setSmileysMenuListener(this);
			mediaBar.setAudioListener(this);
			mediaBar.setSmileysMenu(smileysMenu);
			mediaBar.setMainHolder((MainHolder)findViewById(R.id.chat_messages_edit_holder));
			mediaBar.setImageLoader(new ImageLoader(false));
			mediaBar.setGiftStoreClickListener(this);
			mediaBar.setQuickGalleryListener(this);
			mediaBar.setFullScreenGalleryClass(FullScreenGallery.class);
			mediaBar.setQuickCameraListener(this);
			mediaBar.setActivityStartListener(new IntentLauncher() {
				
				@Override
				public void launchIntent(Intent intent, int requestCode) {
					activity.launchActivityForResult(intent, requestCode);
				}
			});
			// With the media bar the recorder belongs to the bar; otherwise an
			// AudioRecordController is created and bound here.
			audioRecording = mediaBar.getAudioRecording();
		} else {			
			inputBar.initViews();
			audioRecording = new AudioRecordController(this);
			audioRecording.bindViews();

			// prevent clicks behind the edit boxes
			View editHolder = getRootView().findViewById(R.id.chat_write_layout);
			if(editHolder != null){
				editHolder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		}			
		inputBar.setListener(this);
		// The recording limit comes from server config in seconds.
		audioRecording.setMaxDuration(ServerConfigManager.getInstance().getConfig().getMaxRecordingSeconds());
		inputBar.onRestoreInstanceState(state);

		// LIST

		chatList = (ChatListView) findViewById(R.id.chatMsgList);
		chatList.setDivider(null);
		chatList.setDividerHeight(0);
		// Stacking from the bottom with NORMAL transcript mode keeps the newest messages in view
		// only while the list is already at its end.
		chatList.setStackFromBottom(true);
		chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		chatList.setOnNoItemClickListener(new ChatListView.OnNoItemClickListener() {
			
			@Override
			public void onNoItemClick() {
				// Tapping empty list space enables the edit text again after onStop or onAdHide
				// disabled it.
				inputBar.getEditText().setEnabled(true);
			}
		});


		// The typing footer and the three headers (loading row, mini profile, hint) are added
		// before setAdapter; updateListAfterHistory and scrollListToBottom count positions with
		// them in mind.
		addTypingFooter();

		// May be null here; the adapter then starts without a user until setUser provides one.
		user = AppController.getUser(userId);

		addLoadingRow();

		initMiniProfile();
		chatList.setOnScrollListener(this);

		hintView = activity.getLayoutInflater().inflate(R.layout.chat_hint_generic, null);
		((TextView) hintView.findViewById(R.id.chatHintGenericText)).setText(getFormattedString(
				R.string.shake_to_chat_say_hello, Math.round(getAnonymousDuration() / 1000)));
		chatList.addHeaderView(hintView);
		updateHintVisibility();
		updateFavoriteHint();

		chatAdapter = new ChatAdapter(activity, this, userId, user);
		// Favorite prompt rows in the list use addFavoriteListener.
		chatAdapter.setFavsClickListener(addFavoriteListener);
		chatList.setAdapter(chatAdapter);
	}



	public void clearInput() {
		inputBar.getEditText().setText("");
	}


	public void setActive(boolean isActive){
		// The smileys menu is marked visible exactly when the chat is inactive, and live
		// notifications pause and resume with it.
		inputBar.setSmileysMenuVisible(!isActive);
		if(isActive){
			analytics.onResume(getActivity());
		}else{
			analytics.onPause(getActivity());
		}
	}


	private void showKeyboardOrIcebreaker() {
		// The icebreaker takes priority. Otherwise, with the keyboard already up, the emoji menu
		// opens at once; with it hidden, input is activated, cleared and scrolled, and the menu
		// opens 200 ms later.
		if (user != null && canShowIcebreaker(user.getId())) {
			Intent nextIntent = new Intent(activity, IcebreakerPopup.class);
			nextIntent.putExtra("userId", user.getId());
			nextIntent.putExtra("icebreaker_is_shown_in_chat", true);
			activity.startActivityForResult(nextIntent, 7890);
		} else {
			if(!inputBar.isSmileysMenuVisible()){
				if(keyboardShown){
					smileysMenu.show();
					setActive(false);
				}else{
					if (DebugLog.debugEnabled) {
						DebugLog.logDebug("skoutkeyboard","keyboard hidden, showing it first");
					}
					onInputActivated();
					clearInput();
					scrollToLatest();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							smileysMenu.show();
							setActive(false);
						}
					}, 200);
				}

			}
		}
	}

	@Override
	public void onInputActivated() {
		// adsPaused makes this run once per activation; onInputDeactivated clears the flag again.
		if (!adsPaused) {
			adsPaused = true;
			if (BannerAdFeature.get(getActivity()) != null) {
				BannerAdFeature.get(getActivity()).hideAds();
				BannerAdFeature.get(getActivity()).pauseAds();
				BannerAdFeature.get(getActivity()).pauseEverythingButContext();
			}
		}
	}

	@Override
	public void onInputDeactivated() {
		// Ads resume without an animation and only after an earlier pause by onInputActivated.
		if (adsPaused && BannerAdFeature.get(getActivity()) != null) {
			BannerAdFeature.get(getActivity()).setNoAnimationNextResume(true);
			BannerAdFeature.get(getActivity()).onResume(getActivity());
			BannerAdFeature.get(getActivity()).resumeAds();
			adsPaused = false;
		}
	}

	private void refreshUserInfo() {
		// Callers need a non-null user, since its name and flags are read without checks.
		String userNameOrEmpty = user.getFirstName();

		if (StringUtils.isEmpty(userNameOrEmpty)) {
			userNameOrEmpty = getString(R.string.someone);
		}

		giftController.setUserName(userNameOrEmpty);
		giftController.setVisible(false);

		// Hands any newer anonymous start time to this user before the title and hint are worked
		// out from it.
		if (user != null && user.getShakeToChatAnonymousTime() < ChatFeature.anonymousTime) {
			user.setShakeToChatAnonymousTime(ChatFeature.anonymousTime);
			ChatFeature.anonymousTime = 0;
		}

		setChatTitle(userNameOrEmpty);

		updateHintVisibility();
		updateFavoriteHint();
		startCountdown();
		typingIndicator.setIsVisible(false);
		blocked = user.isBlocked();
		showTeenWarning();
		// The sentinel 99999999 keeps the list at its bottom.
		scrollToPosition(99999999);
		inputBar.setMeetMeUser(user.isMeetMeUser());
		userLoaded = true;
	}

	private void setChatTitle(String userNameOrEmpty) {
		// While anonymous, the title hides the user's name.
		final String title = isAnonymousActive()? getString(R.string.s2c_anonymous): userNameOrEmpty;
		activity.setActionBarTitle(title);
	}

	private void showTeenWarning() {
		// Unless the config disables the warning, a chat where either side is a teen hides the
		// camera button in the emoji menu.
		if (!ServerConfigManager.getInstance().getConfig().isTeenWarningDisabled() && isTeenChat()){
			if(smileysMenu!=null){
				smileysMenu.hideCameraButton();
			}
		}
	}

	private boolean isTeenChat() {
		return user.isTeen() || UserService.getCurrentUser().isTeen();
	}

	private void addTypingFooter() {
		typingIndicator = new TimedUserPicLayout(activity, this);
		typingIndicator.setIsVisible(false);
		chatList.addFooterView(typingIndicator);
	}

	private void reloadCache() {
		// An unfinished load is cancelled so that two loaders never refresh the list at once.
		if (cacheLoadTask != null && cacheLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			cacheLoadTask.cancel(true);
		cacheLoadTask = new CachedChatLoader();
		cacheLoadTask.execute(userId, MessagesCache.getInstance().getMinMessageId(userId));
	}

	private int countFavoritePrompts() {
		// Counts the favorite prompt rows, so that sendAnonymousStats can leave them out of its
		// message count.
		int count = 0;
		int result = 0;
		if (chatAdapter != null) {
			while (count < chatAdapter.getCount()) {
				Message msg = chatAdapter.getMessage(count);
				if (msg != null) {
					if (msg.getMessageType() == Message.Type.ADD_TO_FAVORITES_PROMPT)
						result++;
				}
				count++;
			}
		}

		return result;
	}

	private void scrollToOffset(final int position, final int offset) {
		Log.v("skoutchat", "offset chat to position: " + position + " " + offset);
		// The sentinels skip positioning and only reset the transcript mode and show the list.
		if (position != -99999999 && position != 99999999) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (position != -99999999 && position != 99999999
							&& position > 0 && position <= chatList.getCount()) {
						int visibleRow = findVisibleRow();
						// Picks a row counted back from the end of the list relative to the first
						// child with visible content. Example: 50 rows, position 10 and visible
						// row 2 select row 43, 20 plus offset pixels from the top.
						chatList.setSelectionFromTop(visibleRow + (chatList.getCount() - position) + 1, offset + 20);
					}
					chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
					chatList.setVisibility(View.VISIBLE);
				}
			};
			// delay it a bit
			mainHandler.postDelayed(r, 1);
		} else {
			chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			chatList.setVisibility(View.VISIBLE);
		}
	}

	public static void setPendingUserId(long userId) {
		pendingUserId = userId;
	}

	private int findVisibleRow() {
		// Returns the child index, counted from the first visible row, of the first row that shows
		// text, photo, gift or sound; 0 when none does. Indexes past the attached children give
		// null and are skipped.
		int result = 0;
		for (int i = 0; i < chatList.getCount(); i++) {
			View viewItem = chatList.getChildAt(i);
			if (viewItem != null) {
				ChatAdapter.ViewHolder holder = (ChatAdapter.ViewHolder) viewItem.getTag();
				if (holder != null) {
					if ((holder.messageText != null && holder.messageText.getVisibility() == View.VISIBLE)
							|| (holder.photoView != null && holder.photoView.getVisibility() == View.VISIBLE)
							|| (holder.giftImage != null && holder.giftImage.getVisibility() == View.VISIBLE)
							|| (holder.soundView != null && holder.soundView.getVisibility() == View.VISIBLE)) {
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}

	public void lockInput() {
		// The keyboard is known to be up; showKeyboardOrIcebreaker then opens the emoji menu at
		// once.
		keyboardShown = true;
		inputBar.onKeyboardShown();
	}

	public void unlockInput() {
		keyboardShown = false;
		inputBar.onKeyboardHidden();
	}

	public User getUser() {
		return user;
	}

	public void updateListAfterHistory() {
		// Keeps the row the user is reading in place when older messages are added above it.
		// Example: first visible 3, top -12, count 40 grown to 60, 3 headers: row 3+20+3-1=25 is
		// selected at -12.
		int offset = 0;
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutchat", "updateListAfterHistory");
		chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		final int pos = chatList.getFirstVisiblePosition();
		View viewItem = chatList.getChildAt(0);
		if (viewItem != null)
			offset = viewItem.getTop();
		final int oldCount = chatAdapter.getCount();
		chatAdapter.refreshContent();
		final int diff = chatAdapter.getCount() - oldCount;
		chatList.setSelectionFromTop(pos + diff + chatList.getHeaderViewsCount() - 1, offset);
		// Posting the reset puts NORMAL back after the layout pass caused by the refresh.
		chatList.post(new Runnable() {
			@Override
			public void run() {
				chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}
		});	
		MessagesCache.getInstance().logUserMessages(userId, 15);
	}

	private void updateContent() {
		DebugLog.logVerbose("skoutchat", "updateContent()");
		if (chatAdapter != null && chatList != null) {
			// ALWAYS_SCROLL during the refresh makes the list jump to new rows; the posted reset
			// then restores NORMAL.
			chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			chatAdapter.refreshContent();
			if (chatList != null) {
				chatList.post(new Runnable() {
					@Override
					public void run() {
						chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);							
					}
				});
			}
		}
	}

	private void reportUser() {
		// A RESULT_OK for 18399 makes onActivityResult leave the chat.
		ReportIssue.startUserReportForResult(activity, userId, 18399);
	}

	private void openGifts() {
		// Does nothing without a user. With the media bar the gift tab is selected; otherwise the
		// gift store opens under the anonymous name while anonymous mode is on.
		if (user != null) {
			if(smileysMenu!=null)
				smileysMenu.dismiss();
			
			if(mediaBarEnabled){
				((ChatMediaBar)inputBar).selectGifts();
			}else{
				if(isAnonymousActive()){
					BuyGifts.launch(activity, userId, activity.getString(R.string.s2c_anonymous), 8330, "gifts.open.chat", null);
				}else{
					BuyGifts.launch(activity, userId, user.getFirstName(), 8330, "gifts.open.chat", null);
				}
			}
		}
	}

	public FeatureActivity getActivity() {
		return activity;
	}

	@Override
	public void onAction() {
		// After history arrives the list is refreshed while keeping its position, and the spinner
		// is cleared.
		if (chatAdapter != null && chatList != null)
			updateListAfterHistory();
		hideActionProgress();
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		if (DebugLog.debugEnabled) {
			
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);

		// All four receivers are unregistered in onStop, so onStart and onStop must stay paired.
		context.registerReceiver(newMessagesReceiver, new IntentFilter("com.belranix.android.NEW_MESSAGES"));
		context.registerReceiver(historyReceiver, new IntentFilter("com.belranix.android.CHAT_HISTORY_UPDATED"));
		context.registerReceiver(userUpdateReceiver, new IntentFilter("com.belranix.android.CURRENT_USER_REFRESHED"));
		context.registerReceiver(chatUpdateReceiver,
				new IntentFilter("com.belranix.android.NEW_CHAT_MESSAGE_UPDATE_FROM_SERVER"));
	}

	/**
	 * Input is disabled, failed messages for this chat are dropped and the pending "add to
	 * favourites" prompts are written before the receivers go away.
	 */
	@Override
	public void onStop(Context context) {
		inputBar.getEditText().setEnabled(false);
		adsPaused = false;
		super.onStop(context);
		if (user != null)
			MessagesCache.getInstance().removeFailedMessages(userId);
		FavoritePromptCache.flushToDb();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is caught and ignored here.
		try {
			context.unregisterReceiver(newMessagesReceiver);
			context.unregisterReceiver(historyReceiver);
			context.unregisterReceiver(userUpdateReceiver);
			context.unregisterReceiver(chatUpdateReceiver);
		} catch (IllegalArgumentException e) {
			// probably already unregistered, ignore
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		super.onActivityResult(requestCode, resultCode, data, context);
		// For these picture codes a returned PICTURE_TO_RESEND asks to resend an existing picture;
		// any other success asks to confirm uploading the image held by ImageCache.
		if (requestCode == 8326 || requestCode == 16543 || requestCode == 16544 || requestCode == 16545) {
			DebugLog.logVerbose("skoutimagetaking", "current user id: " + userId);
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getParcelableExtra("PICTURE_TO_RESEND") != null) {
					if (smileysMenu != null) {
						smileysMenu.dismiss();
					}
					resendPicture(data);
				} else {
					try {
						showDialog(3300010);
					} catch (Exception e) {
						DebugLog.logException("skouterror", e);
					}
				}
			}
		}
		// 8327 refreshes the current user both directly and through UserService, then redraws the
		// rows.
		if (requestCode == 8327) {
			DebugLog.logVerbose("belranix", "refreshCurrentUser()");
			UserService.refreshCurrentUserNoContext();
			context.startService(new Intent(context, UserService.class).putExtra("operation", 1));
			chatAdapter.notifyDataSetChanged();
		}
		if (requestCode == 18399 && resultCode == Activity.RESULT_OK) {
			activity.navigateBack();
		}
		// The input bar gets every result, including those handled above.
		inputBar.onActivityResult(requestCode, resultCode, data, context);
	}

	public void markPaused() {
		paused = true;
	}

	public void markResumed() {
		paused = false;
		// Resuming sends any read receipt that was held back while paused.
		markRead();
	}

	@Override
	public void onPause(Context context) {
		// Playback and recording stop before the superclass pauses, so no audio continues after
		// leaving the screen.
		SoundPlaybackManager.getInstance().stop(1);
		SoundPlaybackManager.release();
		audioRecording.cancelRecording(false);
		super.onPause(context);
		if(cacheLoadTask != null)
			cacheLoadTask.cancel(true);
		// When paused through markPaused, messages read meanwhile are reported now.
		if (paused) {
			markRead();
		}

		// Upload cleanup runs on a background thread so the pause is not held up.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RestPictureUploadTask.cleanup();
			}
			
		}).start();

		if(smileysMenu!=null){
			smileysMenu.dismiss();
		}

		inputBar.onPause();
		CacheReset.reset();
		hideActionProgress();
	}

	@Override
	public void onResume(Context context) {
		// The analytics timer is reset before the superclass resumes its listeners.
		if (analytics != null) {
			analytics.resetLastTime();
		}

		super.onResume(context);

		setActive(true);
		
		if (user != null && userLoaded) {
			// Before the user is loaded no refresh happens; afterwards, new messages scroll to the
			// bottom and otherwise the list refreshes in place.
			refreshAfterNewMessages(MessagesCache.getInstance().getNewMessageCount(userId) > 0, false);
		}

		requestHistory(userId);

		if (user != null) {
			hideProgress();
		}

		if (user != null) {
			blocked = user.isBlocked();
		}

		if(chatAdapter != null){
			chatAdapter.clearViewedAds();
			chatAdapter.notifyDataSetChanged();
		}

		inputBar.onResume();

		userRemoved = false;

		// A disabled edit text counts as active input here, so ads stay paused.
		if(! inputBar.getEditText().isEnabled()){
			onInputActivated();
		}
	}

	private void hideLoading() {
		// Needs the loading row that addLoadingRow creates in setupViews.
		loadingProgress.setVisibility(View.GONE);
		loadingRow.invalidate();
		chatList.invalidate();
	}

	private void hideProgress() {
		hideLoading();
	}

	public void onProfileClicked() {
		// The last argument is -1 when the chat partner is the current user and 1 otherwise.
		if (UserService.getCurrentUser() != null && UserService.getCurrentUser().getId() == userId) {
			AppUtils.openProfile((Context) activity, userId, -1);
		} else {
			AppUtils.openProfile((Context) activity, userId, 1);
		}
	}

	private void updateFavoriteHint() {
		// The hint is shown only for a user met anonymously (shake time above 0) whose anonymous
		// window has ended and who is neither a friend nor a favorite.
		if (!isAnonymousActive() && user != null && user.getShakeToChatAnonymousTime() > 0 && !user.isFriend()
				&& !user.isFavorite()) {
			showFavoriteHint = true;
			updateContent();
		} else {
			showFavoriteHint = false;
		}
	}

	private String getAnonymousCountdown() {
		// Seconds left in the window, never below 0. Example: start 1,000,000, duration 60,000,
		// now 1,030,500 gives 29,500 ms, which becomes "29".
		long currentTime = System.currentTimeMillis();
		if (user != null) {
			return "" + Math.max(Math.round((Math.max(ChatFeature.anonymousTime, user.getShakeToChatAnonymousTime())
					+ getAnonymousDuration() - currentTime) / 1000), 0);
		} else {
			return "" + Math.max(Math.round((ChatFeature.anonymousTime + getAnonymousDuration() - currentTime) / 1000), 0);
		}
	}

	public long getAnonymousTime() {
		long result;
		if (user != null) {
			// The later of the shared start time and the user's own one applies.
			result = Math.max(ChatFeature.anonymousTime, user.getShakeToChatAnonymousTime());
		} else {
			result = ChatFeature.anonymousTime;
		}
		return result;
	}

	public boolean isAnonymousActive() {
		// Example: with both times 0 and a 60 s duration, any current clock is far past 60,000 ms,
		// so this is false.
		return System.currentTimeMillis() < getAnonymousTime() + getAnonymousDuration();
	}

	private void updateHintVisibility() {
		LinearLayout innerLayout = (LinearLayout) hintView.findViewById(R.id.chathintInnerLayout);
		if (isAnonymousActive()) {
			innerLayout.setVisibility(View.VISIBLE);
		} else {
			innerLayout.setVisibility(View.GONE);
		}
	}

	public static long getAnonymousDuration() {
		// The config gives seconds; this returns milliseconds.
		return ServerConfigManager.getInstance().getConfig().getAnonymousSeconds() * 1000;
	}

	@Override
	public void onNewMessagesReceived() {
		// Only acts when the cache reports unread messages for this user.
		if (MessagesCache.getInstance().getNewMessageCount(userId) > 0) {
			chatAdapter.advanceReadMarker();
			// Read before the indicator is hidden: the scroll animates only when no typing
			// indicator was showing.
			boolean typingIndicatorHidden = !typingIndicator.getIsVisible();
			typingIndicator.setIsVisible(false);
			onTimerFinished();
			refreshAfterNewMessages(true, typingIndicatorHidden);
			if (paused) {
				// While paused the messages are marked read at once, and pendingRead makes
				// markRead still tell the server.
				MessagesCache.getInstance().markMessagesRead(userId);
				pendingRead = true;
			}
		}
	}

	private void refreshAfterNewMessages(boolean hasNewMessages, boolean scrollWithAnimation) {
		if (paused) {
			markRead();
		}
		// New messages with animation slide to the end; new messages without it jump there; no new
		// messages refresh without scrolling.
		if (hasNewMessages && scrollWithAnimation) {
			scrollToEnd();
		} else if (hasNewMessages) {
			scrollToPosition(99999999);
		} else {
			refreshList();
		}
	}

	boolean isRateLimitOk() {
		// True only when the config enables rate limiting and either nothing was sent since the
		// last message or the interval passed. Example with 3000 ms: an edit 2000 ms after the
		// last indicator gives false, one 3500 ms after gives true. With rate limiting disabled
		// this is false.
		return ServerConfigManager.getInstance().getConfig().isRateLimitEnabled()
				&& (lastTypingTime == -1 || 
				System.currentTimeMillis() - lastTypingTime > ServerConfigManager.getInstance().getConfig().getRateLimitMs());
	}

	private void resetLastTyping() {
		// Called after sending, so the next keystroke may send an indicator at once.
		lastTypingTime = -1;
	}

	void setLastTyping(long currentTime) {
		this.lastTypingTime = currentTime;
	}

	@Override
	public void onUserTypingChanged(HashMap<Long, ChatEntry> lastTyping, long remainingCacheTime) {
		if (user != null) {
			ChatEntry entry = lastTyping.get(userId);
			if (entry != null) {
				// Time left for the hint. Example: a 5000 ms hint and an entry 2000 ms old leave
				// 3000 ms, and the indicator timer starts with 3000.
				long remainingTimeMillis = ServerConfigManager.getInstance().getConfig().getTypingHintMs() 
						- (System.currentTimeMillis() - entry.getTimestamp());
				if (remainingTimeMillis > 0) {
					loadUserPic();
					typingIndicator.setIsVisible(true);
					typingIndicator.startTimer(remainingTimeMillis);
					scrollListToBottom();
				} else {
					typingIndicator.setIsVisible(false);
				}
			} else {
				typingIndicator.setIsVisible(false);
			}
		}
	}

	private void scrollListToBottom() {
		DebugLog.logVerbose("skoutchat", "scrollListToBottom");
		int bottom = chatAdapter.getCount() + chatList.getHeaderViewsCount() + chatList.getFooterViewsCount();
		// only follow the new rows when the list already shows its end
		if (chatList.getLastVisiblePosition() >= bottom - 2) {
			chatList.post(new Runnable() {
				@Override
				public void run() {
					if (scrollHelper != null) {
						// With 3 headers the last message sits at position count+2 and the footer
						// at count+3, so the target reaches the typing footer only when it is
						// visible.
						int delta;
						if (typingIndicator.getIsVisible())
							delta = 3;
						else
							delta = 2;
						scrollHelper.scrollToPosition(chatList, chatAdapter.getCount() + delta);
					}
				}
			});
		}
	}

	private void loadUserPic() {
		if (user != null) {
			// The cached thumbnail is used only outside anonymous mode; the default picture is set
			// at most once until a real one loads.
			if (!pictureLoaded && !isAnonymousActive()) {
				Bitmap cachedBitmap = ImageCache.getDefault().get(user.getPictureUrl() + ChatAdapter.thumbnailSuffix,
						true);
				if (cachedBitmap != null) {
					typingIndicator.setUserPic(cachedBitmap);
					pictureLoaded = true;
				}
			}
			if (!pictureLoaded && !defaultPicShown) {
				typingIndicator.setUserPic(R.drawable.default_unknown_tn65);
				defaultPicShown = true;
			}
		}
	}

	@Override
	public void onTimerStarted() {
		loadUserPic();
		// The picture is set before the indicator becomes visible, so it never shows empty.
		typingIndicator.setIsVisible(true);
	}

	@Override
	public void onTimerFinished() {
		DebugLog.logVerbose("skoutchat", "user stopped typing");

		int bottom = chatAdapter.getCount() + chatList.getHeaderViewsCount() + chatList.getFooterViewsCount();
		// When the typing footer is the last visible row, the list scrolls up by its height over
		// 500 ms and hides the footer at 520 ms, after the scroll; otherwise the footer is hidden
		// at once.
		if (chatList.getLastVisiblePosition() == bottom - 1) {
			chatList.post(new Runnable() {
				@Override
				public void run() {
					if (scrollHelper != null) {
						
						scrollHelper.scrollByOffset(chatList, -typingIndicator.getHeight(),500);
					}
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							typingIndicator.setIsVisible(false);
						}
					}, 520);
				}
			});
		} else {
			typingIndicator.setIsVisible(false);
		}
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		// Offline no menu action runs.
		if(NetworkHelper.isOnlineOrNotify(getActivity())){
			switch (itemId) {
			case R.id.menu_refresh:
				refreshChat();
				break;
			case R.id.menu_give_gift:
				openGifts();
				break;
			case R.id.menu_block:
				toggleBlock();
				break;
			case R.id.menu_report:
				reportUser();
				break;
			case R.id.menu_notifications:
				openNotifications();
				break;
			default:
				break;
			}
		}
	}

	void scrollToEnd() {
		// The scroll runs as the animator's prepare step, so new rows slide in while the list
		// moves to its bottom.
		runAfterAnimation(new Runnable() {
			@Override
			public void run() { 
				scrollToPosition(99999999);
			}
		});
	}

	private void toggleBlock() {
		// Dialog 330004 asks to block and 330005 asks to unblock, chosen from the blocked flag.
		if(!blocked){
			showDialog(330004);
		}else{
			showDialog(330005);
		}
	}

	private void openNotifications() {
		Intent intent = new Intent(activity, Notifications.class);
		activity.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.chat, menu);
		// While busy every item is hidden and no profile click handler is attached.
		if (actionBarBusy) {
			hideAllMenuItems(menu);
			return super.onCreateOptionsMenu(menu);
		}

		profileMenuItem = menu.findItem(R.id.menu_profile);
		if(profileMenuItem != null){
			View menuContentView = MenuItemCompat.getActionView(profileMenuItem);
			if(menuContentView != null){
				menuContentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (! isAnonymousActive()) {
							openProfile();
						}
					}
				});
				menuContentView.setLongClickable(true);
				// A long press shows the item's title as a toast.
				menuContentView.setOnLongClickListener(AppUtils.createLongClickToastListener(activity, profileMenuItem.getTitle().toString(), menuContentView));
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem blockItem = menu.findItem(R.id.menu_block);
		if (!blocked) {
			blockItem.setTitle(R.string.block_user);
		} else {
			blockItem.setTitle(R.string.unblock_user);
		}
		// Gift and report items are removed for these users.
		if(user != null && user.isMeetMeUser()){
			menu.removeItem(R.id.menu_give_gift);
			menu.removeItem(R.id.menu_report);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void hideAllMenuItems(Menu menu) {
		for (int menuItemIndex = 0; menuItemIndex < menu.size(); menuItemIndex++) {
			menu.getItem(menuItemIndex).setVisible(false);
		}
	}

	String getString(int id) {
		// Uses the application context, so it works even when this feature's activity is gone.
		return AppController.getCtx().getString(id);
	}

	String getFormattedString(int id, Object... args) {
		return AppController.getCtx().getString(id, args);
	}

	public void setProfileTitle(boolean isVisible, String text) {
		if(profileMenuItem != null){
			View customActionView = MenuItemCompat.getActionView(profileMenuItem);
			// true shows the icon and hides the text; false shows the text, such as the anonymous
			// countdown. A null text becomes empty.
			customActionView.findViewById(R.id.menu_icon).setVisibility(isVisible ? View.VISIBLE : View.GONE);
			TextView menuText = (TextView) customActionView.findViewById(R.id.menu_text);
			menuText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
			menuText.setText(text != null ? text : "");
		}
	}

	private void resendPicture(Intent data){
		// Only a picture in the extra leads to a confirmation dialog; saying yes sends it as a
		// picture message.
		final Picture pictureToResend = data.getParcelableExtra("PICTURE_TO_RESEND");
		// Re-send picture to current messages
		if(pictureToResend != null){
			AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
			popup.setInverseBackgroundForced(true);
	
			if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen()) {
				popup.setTitle(R.string.warning);
				popup.setMessage(R.string.photo_upload_offensive_warning);
			} else {
				popup.setTitle(R.string.common_confirm);
				popup.setMessage(R.string.do_you_wish_to_upload_this_picture);
			}
	
			popup.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					sendPictureMessage(pictureToResend);
				}
			});
			popup.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			popup.create().show();
		}
	}

	private void sendPictureMessage(final Picture pictureToResend) {
		// No message id is set here. Without a user, the id comes from the intent and the user is
		// loaded as well; without extras the message has no recipient.
		final Message msg = new Message();
		msg.setTimestamp(nextTimestamp());
		msg.setMessage("");
		msg.setFromUserId(UserService.getCurrentUser().getId());
		msg.setPictureUrl(pictureToResend.getUrl());
		msg.setPictureId(pictureToResend.getPictureId());

		if (user == null) {
			if (getIntentData() != null && getIntentData().getExtras() != null) {
				setUserId(getIntentData().getExtras().getLong("userId"));
				msg.setToUserId(userId);
				loadUser(userId);
			}
		} else {
			msg.setToUserId(userId);
		}
		msg.setSendStatus(Message.SendStatus.Sending);

		// The message goes into the cache as Sending, then the sending service picks it up.
		MessagesCache.getInstance().addMessage(msg, false, Message.ADDED_NEW_MESSAGE);
		chatAdapter.retreatReadMarker();

		scrollToEnd();

		activity.startService(new Intent(activity, BackgroundChatSendingService.class));
		
		markPendingRead();
	}

	public boolean resendFailedMessage(Message msg) {
		boolean result = false;
		if (msg != null) {
			// Only the current user's failed messages qualify; the message is set back to Sending,
			// and true tells the caller it was queued again.
			if (msg.getFromUserId() == UserService.getCurrentUser().getId() && msg.getSendStatus() == Message.SendStatus.Failed) {
				msg.setSendStatus(Message.SendStatus.Sending);
				scrollToPosition(99999999);
				activity.startService(new Intent(activity, BackgroundChatSendingService.class));
				result = true;
			}
		}
		return result;
	}

	/**
	 * While busy, onCreateOptionsMenu hides every item. hideActionProgress undoes this only once per
	 * show.
	 */
	public void showActionProgress() {
		if (activity != null) {
			actionBarBusy = true;
			activity.setProgressBarIndeterminateVisibility(true);
			// invalidateOptionsMenu makes onCreateOptionsMenu run again, which hides the items.
			activity.invalidateOptionsMenu();
		}
	}

	private void hideActionProgress() {
		if (actionBarBusy) {
			actionBarBusy = false;
			if (activity != null) {
				activity.setProgressBarIndeterminateVisibility(false);
				activity.invalidateOptionsMenu();
			}
		}
	}

	@Override
	public boolean showIcebreakerIfDue() {
		boolean result = true;
		// Returns false when the popup was launched, so the caller stops its own action.
		if (user != null && canShowIcebreaker(user.getId())) {
			Intent nextIntent = new Intent(activity, IcebreakerPopup.class);
			nextIntent.putExtra("userId", user.getId());
			nextIntent.putExtra("icebreaker_is_shown_in_chat", true);
			activity.startActivityForResult(nextIntent, 7890);
			result = false;
		}
		return result;

	}

	@Override
	public void onInputFocusChanged(boolean focused) {
	}

	@Override
	public void sendMessage(String text) {
		if (DebugLog.debugEnabled) {
			DebugLog.logVerbose("skoutchats", "sendMessage()");
		}
		if (user != null) {
			// Read before sending, so an empty list marks this as a chat started by the current
			// user.
			boolean firstMessage = chatAdapter.getCount() == 0;
			DebugLog.logVerbose("skoutchats", "sendMessage(): " + user.getFirstName() + "; " + text);
			// run is called directly, so the message is built on the calling thread.
			new ChatMessageSender(text).run();
			scrollToEnd();
			resetLastTyping();
			lastTextLength = 0;
			// count the chats started by the current user
			if (firstMessage) {
				SharedPreferences preferences = activity.getSharedPreferences("CHAT_PREFS", Context.MODE_PRIVATE);
				int initiatedChats = preferences.getInt("chat_initiated_chats", 0);
				SharedPreferences.Editor editor = preferences.edit();
				// Counts started chats in private preferences; the default 0 makes the first one
				// store 1.
				editor.putInt("chat_initiated_chats", initiatedChats + 1);
				editor.apply();
			}
		} else {
			DebugLog.logVerbose("belranix", "Trying to send message without user object!");
		}
	}

	@Override
	public void onConnected() {
		if (chatAdapter != null) {
			// Delivery status rows are shown only while connected.
			chatAdapter.enableSendStatus();
		}
		if(mediaBarEnabled){
			((ChatMediaBar)inputBar).reloadQuickGallery();
		}
	}

	@Override
	public void onDisconnected() {
		if (chatAdapter != null) {
			chatAdapter.disableSendStatus();
		}
	}

	/**
	 * Cache loader whose completion hides the loading row and refreshes the list without
	 * scrolling.
	 */
	class CachedChatLoader extends CacheLoadTask {

		public CachedChatLoader() {
		}

		@Override
		protected void onMessagesLoaded() {
			super.onMessagesLoaded();
			if (DebugLog.debugEnabled)
				DebugLog.logVerbose("skoutcache", "messages loaded from: cache");
			hideLoading();
			refreshList();
		}

	}

	public void scrollToLatest() {
		if (chatList != null && chatAdapter != null) {
			// A 50 ms delay lets pending layout finish before selecting past the last adapter
			// item.
			chatList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					chatList.setSelection(chatAdapter.getCount());				
				}
			}, 50);
		}
	}

	private void startCountdown() {
		// The title shows the remaining seconds at once; a thread that is already alive is reused
		// rather than duplicated.
		if(isAnonymousActive()){
			setProfileTitle(false, getAnonymousCountdown());
			if (countdownThread != null && countdownThread.isAlive())
				return;
			countdownThread = new Thread() {
				@Override
				public void run() {
					// Ticks every 500 ms while anonymous; each tick updates the title through
					// unlockHandler, and the final message carries unlock true.
					while (isAnonymousActive()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						android.os.Message msg = new android.os.Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("unlock", false);
						msg.setData(bundle);
						unlockHandler.sendMessage(msg);
					}
	
					sendAnonymousStats();
					android.os.Message msg = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("unlock", true);
					msg.setData(bundle);
					unlockHandler.sendMessage(msg);
				}
			};
			countdownThread.start();
		}else{
			setProfileTitle(true, "");
		}
	}

	static class WeakChatHandler extends Handler {
		/**
		 * A weak reference, so queued ticks do not keep a closed chat alive; a message that
		 * arrives after collection is dropped.
		 */
		private final WeakReference<ChatFeature> ref;

		public WeakChatHandler(ChatFeature chatFeature) {
			ref = new WeakReference<ChatFeature>(chatFeature);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ChatFeature chatFragment = ref.get();
			if (chatFragment != null) {
				if (msg.getData().getBoolean("unlock", false)) {
					chatFragment.onUnlocked();
				} else {
					chatFragment.setProfileTitle(false, chatFragment.getAnonymousCountdown());
				}
			}
		}
	}

	private void openProfile() {
		onProfileClicked();

		refreshList();
	}

	private void onUnlocked() {
		// Restores the profile icon and real name once the anonymous window ends.
		this.setProfileTitle(true, null);
		if (user != null) {
			activity.setActionBarTitle(user.getFirstName());
		}
		updateHintVisibility();

		updateFavoriteHint();
		if (user != null) {
			TreeSet<Message> msg = MessagesCache.getInstance().getMessages(user.getId());
			// With fewer than two cached messages the user's cached chat is dropped and caches
			// reset.
			if (msg == null || msg.size() < 2)
				refreshUserData();
		}
		if(userId == pendingUserId){
			chatAdapter.resetSeeding();
		}
		chatAdapter.notifyDataSetChanged();
		// The cache is reloaded so the list shows stored messages for the now-named user.
		reloadCache();
	}

	public void refreshUserData() {
		// The returned user is discarded; both the current id and the user's id are removed from
		// the message cache.
		AppController.getUser(userId);
		MessagesCache.getInstance().removeUser(userId);
		if (this.user != null) {
			MessagesCache.getInstance().removeUser(this.user.getId());
		}
		CacheReset.reset();
	}

	public void showDialog(int dialogId) {
		try {
			// Exceptions from showing the dialog are logged rather than thrown.
			activity.showDialog(dialogId);
		} catch (Exception e) {
			DebugLog.logException("skouterror", e);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Context context) {
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);

		switch (id) {

		case 3300010: {

			if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen()) {
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.photo_upload_offensive_warning);
			} else {
				builder.setTitle(R.string.common_confirm);
				builder.setMessage(R.string.do_you_wish_to_upload_this_picture);
			}

			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					uploadCurrentImage(userId);
				}
			});
			builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog = builder.create();
			break;
		}
		case 33000: {
			builder.setTitle(R.string.chat_error_sending_message);
			builder.setMessage(R.string.chat_you_have_blocked_this_user);
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;
		}
		case 330004: {
			if (user != null) {
				builder.setMessage(getFormattedString(com.branovan.android.R.string.profile_do_you_want_to_block, user.getFirstName()));
			}

			builder.setTitle(R.string.profile_block);
			builder.setNegativeButton(R.string.common_no, null);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					blockUser();
				}
			});
			dialog = builder.create();
			break;
		}

		case 330005: {
			builder.setTitle(R.string.profile_unblock);
			// The user at creation time is captured, so confirming updates that object as well as
			// AppController's copy.
			final User originalUser = user;
			if (user != null) {
				builder.setMessage(AppController.getCtx().getString(R.string.profile_do_you_want_to_unblock,
						user.getFirstName()));
			}

			builder.setNegativeButton(R.string.common_no, null);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final User updateUser = AppController.getUser(userId);
					if (updateUser != null) {
						updateUser.setBlocked(false);
					}
					if (originalUser != null) {
						originalUser.setBlocked(false);
					}
					ChatFeature.this.blocked = false;
					AppController.setShouldReloadFlirts(true);
					NotificationActionListener.setReloadPending(true);
					activity.invalidateOptionsMenu();
					// The server call runs on a background thread after the local state and menu
					// are already updated.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ContactRestCalls.unblockUser(userId);
						}
					}).start();
				}
			});
			dialog = builder.create();
			break;
		}
		case 330009: {
			builder.setMessage(R.string.change_pass_password_successfully_changed);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Dismisses through the activity, which owns managed dialogs.
					dismissDialog(330009);
				}
			});
			dialog = builder.create();
			break;
		}

		default:
			dialog = super.onCreateDialog(id, context);
			break;
		}
		return dialog;
	}

	private void uploadCurrentImage(long userId) {
		// Uploads the image that ImageCache holds as the current upload.
		Bitmap bitmap = ImageCache.getCurrentUploadImage();
		uploadBitmap(userId, bitmap);
	}

	private void uploadBitmap(final long userId, final Bitmap uploadBitmap) {
		if(smileysMenu != null){
			smileysMenu.dismiss();
		}
		DebugLog.logVerbose("skoutcommon","current image to upload: " + 
				(uploadBitmap == null ? "null" : uploadBitmap.isRecycled() ? "recycled" : uploadBitmap.getWidth()));
		uploadTask = new SendPictureTask(uploadBitmap, userId).setCallback(this).setTimestamp(nextTimestamp());
		uploadTask.execute();

		// Mark current chat as read
		markPendingRead();
	}

	public void blockUser() {
		User user = AppController.getUser(userId);
		// A favorite is removed first, in the background, since a blocked user leaves the contacts
		// list.
		if(this.user == null ? false : this.user.isFavorite()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProfileApi.removeFavorite(userId);
					Contacts.markStale();
				}
			}).start();
		}

		if (this.user != null) {
			this.user.setBlocked(true);
		}
		if (user != null) {
			user.setBlocked(true);
		}
		blocked = true;
		// Local block state is set before the network call, and the chat is left without waiting
		// for the server.
		UserBlocker.blockUser(userId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				EventLogger.getInstance().logEvent("Chat - User Blocked", new String[0]);
				ContactRestCalls.blockUser(userId);
			}
		}).start();
		activity.navigateBack();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Context context) {
		super.onPrepareDialog(id, dialog, context);
		switch (id) {
		case 330004: {
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				if (user != null) {
					// While anonymous, the block question uses the anonymous name.
					if (isAnonymousActive()) {
						alertDialog.setMessage(getFormattedString(com.branovan.android.R.string.profile_do_you_want_to_block,
								getString(R.string.s2c_anonymous)));
					} else {
						alertDialog.setMessage(getFormattedString(com.branovan.android.R.string.profile_do_you_want_to_block,
								user.getFirstName()));
					}
				}
			}
			break;
		}
		case 330005: {
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				if (user != null) {
					alertDialog.setMessage(AppController.getCtx().getString(R.string.profile_do_you_want_to_unblock,
							user.getFirstName()));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public ProgressDialog createSendingDialog() {
		sendingDialog = new ProgressDialog(activity);
		sendingDialog.setIndeterminate(true);
		sendingDialog.setProgress(0);
		sendingDialog.setCancelable(true);
		// Starts at 0 percent; the caller owns updating and dismissing the dialog.
		sendingDialog.setMessage(getFormattedString(R.string.chat_sending_percent, 0));
		return sendingDialog;
	}

	Intent getIntentData() {
		return activity.getIntent();
	}

	Resources getActivityResources() {
		return activity.getResources();
	}
	
	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	private long nextTimestamp() {
		// Never earlier than 1 ms after the last message in the list. Example: last timestamp 5000
		// and a clock at 4990 give 5001; an empty list uses the clock.
		long newStamp = new Date().getTime();
		long minStamp = -1;
		if (chatAdapter != null) {
			Message last = chatAdapter.isEmpty() ? null : chatAdapter.getMessage(chatAdapter
					.getCount() - 1);
			minStamp = last == null ? -1 : last.getTimestamp() + 1;
			if (minStamp != -1 && newStamp < minStamp) {
				newStamp = minStamp;
			}
		}
		return newStamp;
	}


	void dismissDialog(int id) {
		activity.dismissDialog(id);
	}

	private void setUserId(long userId) {
		// The gift controller gets the id at the same time, so gifts go to the current partner.
		this.userId = userId;
		giftController.setUserId(userId);
	}

	public long getUserId() {
		return userId;
	}

	public void openChat(long id, boolean fromNotification, boolean onResume, boolean showMiniProfile) {
		// onResume is stored as fromSearch. The user is looked up in UserCache, then
		// MessagesCache, and loaded from the server only when neither has it.
		this.fromSearch = onResume;
		User user = UserCache.getInstance().getUser(id);
		if (user == null)
			user = MessagesCache.getInstance().getUser(id, true);
		if (user != null) {
			setUser(user, fromNotification);
		} else {
			loadUser(id);
		}

		if (showMiniProfile || userRemoved) {
			DebugLog.logDebug("chatrequests", "setUser : showMiniProfile : " + showMiniProfile);
			refreshMiniProfile();
		}
		setMiniProfileVisible(showMiniProfile);
	}

	public void markRead() {
		// The id is copied so a later user switch does not change which chat the thread marks
		// read.
		final long id = userId;
		if (pendingRead || MessagesCache.getInstance().getNewMessageCount(id) > 0) {
			pendingRead = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessagesCache.getInstance().markMessagesRead(id);

					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							activity.refreshUnreadCount();
						}
					});
					// The unread badge is refreshed on the UI thread before the server is told.
					ChatActions.markChatAsRead(id);
				}
			}).start();
		}
	}

	public void refreshAfterMessage() {
		refreshList();
	}

	/**
	 * NORMAL mode is set before the refresh so that the list only follows new rows if it is
	 * already at the bottom. Note that updateContent switches to ALWAYS_SCROLL internally, and
	 * both posted resets then bring the list back to NORMAL.
	 */
	public void refreshList() {
		DebugLog.logVerbose("skoutchat","updateListWithoutScroll");
		chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		updateContent();
		chatList.post(new Runnable() {
			@Override
			public void run() {
				chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);		
			}
		});

	}

	public static boolean isScrollPending() {
		return scrollPending;
	}

	private void scrollToPosition(int firstVisible) {
		// Uses offset 0; see setTranscriptAndScroll for the sentinel values.
		setTranscriptAndScroll(firstVisible,0);
	}

	// 99999999 keeps the list at its bottom, -99999999 refreshes it without scrolling
	private void setTranscriptAndScroll(int firstVisible, int offset) {
		if(firstVisible != -99999999 && firstVisible != 99999999){
			// Any other value disables transcript scrolling, so the refresh does not move the list
			// before scrollToOffset positions it.
			chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			updateContent();
			scrollToOffset(firstVisible, offset);
		}else if(firstVisible == 99999999){
			chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			updateContent();
		}else if(firstVisible == -99999999){
			refreshList();
		}
	}

	private void runAfterAnimation(final Runnable runnable) {
		ListAnimator.AnimationDelegate delegate = new ListAnimator.AnimationDelegate() {
			
			@Override
			public void prepareViews() {
				runnable.run();
			}
			
			@Override
			public boolean shouldSlideInNewItems() {
				return true;
			}
			
			@Override
			public Animation createAnimation() {
				return null;
			}

			@Override
			public void onFinished() {
				// Do nothing
			}
		};
		
		ListAnimator.animate(chatList, delegate);
		
	}

	@Override
	public void hideRecordingUi() {
		resumeAds();
	}

	public void resumeAds() {
		// Posted to the UI thread, as recording callbacks may come from elsewhere.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LiveNotificationFeature.enableSound();
				BannerAdFeature.get(getActivity()).resumeAds();
				analytics.onResume(getActivity());
			}
		});
	}

	@Override
	public void showRecordingUi() {
		// Sounds, other playback, ads and live notifications are stopped while recording.
		LiveNotificationFeature.disableSound();
		SoundPlaybackManager.getInstance().stop(3);
		BannerAdFeature.get(getActivity()).pauseAds();
		analytics.onPause(getActivity());
	}

	/**
	 * The finished recording: it is sent, and AudioSendTask deletes the file afterwards.
	 */
	@Override
	public void deleteFile(String filePath) {
		new AudioSendTask().execute(filePath);
	}
	
	@Override
	public void onMediaBarShown() {
		// Showing the media bar opens the keyboard or emoji menu, or the icebreaker when one is
		// due.
		showKeyboardOrIcebreaker();		
	}

	@Override
	public void onMediaBarHidden() {
		// Hiding it scrolls to the latest message and dismisses the emoji popup.
		scrollToLatest();
		smileysMenu.dismiss();
	}

	/**
	 * Saving and uploading run on the task's background thread; the file is deleted after the
	 * upload attempt.
	 */
	class AudioSendTask extends AsyncTask<String, Void, Void> {

		private AudioSendTask() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String filePath = params[0];
			saveAudioMessage(filePath);
			// and delete temp file
			if (filePath != null) {
				File file = new File(filePath);
				if (file != null)
					file.delete();
			}

			return null;
		}
	}

	void saveAudioMessage(final String filePath) {
		if (filePath != null) {
			// The local key is made unique by the current time and later renamed to the server
			// URL.
			String chatAudioUrl = "local://chatAudio" + System.currentTimeMillis();

			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);
				FileCache.getInstance().writeStream(is, chatAudioUrl);

			} catch (FileNotFoundException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				// When the file is missing, no message is created.
				return;
			} finally {
				NetworkHelper.closeQuietly(is);
			}

			final Message msg = new Message();

			msg.setTimestamp( nextTimestamp());
			msg.setMessageId(MessagesCache.getInstance().getMinUnsentId());
			msg.setFromUserId(UserService.getCurrentUser().getId());
			msg.setAudioUrl(chatAudioUrl);
			// The text holds a %%TEMP%% marker with the local key until the server reply replaces
			// the message.
			msg.setMessage("%%TEMP%% src=\"" + chatAudioUrl + "\"");
			msg.setAudioDuration(audioRecording.getElapsedSeconds());

			if (user == null) {
				if (getIntentData() != null && getIntentData().getExtras() != null) {
					setUserId(getIntentData().getExtras().getLong("userId"));
					msg.setToUserId(userId);
					loadUser(userId);
				}
			} else {
				msg.setToUserId(userId);
			}

			// The message is shown at once from the local file, before the upload finishes.
			MessagesCache.getInstance().addMessage(msg, false,  Message.ADDED_NEW_MESSAGE);

			AppController.getApp().sendBroadcast(new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED"));
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (chatAdapter != null) {
						chatAdapter.retreatReadMarker();
						scrollToEnd();
					}
				}
			});

			// The upload runs on the same background thread, after the UI update was posted.
			uploadAudioMessage(filePath, msg);
		}
	}

	private void uploadAudioMessage(final String path, final Message data) {
		boolean success = false;

		HashMap<String, String> postParams = new HashMap<String, String>();

		// add API params
		postParams.put("apiKey", "YOUR_API_KEY");
		postParams.put("applicationCode", AppConfig.applicationCode);
		postParams.put("sessionId", SoapCalls.getSessionId());
		postParams.put("userId", String.valueOf(data.getToUserId()));
		postParams.put("duration", String.valueOf(data.getAudioDuration()));

		URL optionalResultURL = null;
		try {
			// A malformed configured URL leaves null, which is passed on to the uploader.
			optionalResultURL = new URL(AppConfig.audioUploadUrl);
		} catch (MalformedURLException me) {
		}

		File myImgFile = new File(path);
		Uploader.UploadResult uploadResult = Uploader.uploadFile(myImgFile, optionalResultURL, postParams);

		if (uploadResult.getCode() == Uploader.UploadResult.Code.RESULT_OK) {
			String xmlResult = uploadResult.getMessage();

			DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
			db.setExpandEntityReferences(false);
			try {
				Element documentElement = db.newDocumentBuilder()
						.parse(new ByteArrayInputStream(xmlResult.getBytes())).getDocumentElement();
				NodeList nodeListId = documentElement.getElementsByTagName("ax21:id");
				NodeList nodeListDescription = documentElement.getElementsByTagName("ax21:description");

				// The reply's first id and description give the server message id and the audio
				// URL, with ".m4a" added.
				String messageId = nodeListId.item(0).getFirstChild().getNodeValue();
				String audioUrl = nodeListDescription.item(0).getFirstChild().getNodeValue() + ".m4a";
				String fileCacheKey = data.getAudioUrl(); 
				// The cached file is renamed to the server URL, so playback finds it without
				// downloading.
				FileCache.getInstance().renameCache(fileCacheKey, audioUrl);
				data.setAudioUrl(audioUrl);
				
				applyServerTimestamp(data, documentElement); 

				long id = Long.parseLong(messageId);
				// The temporary message is replaced by one with the server id.
				MessagesCache.getInstance().replaceMessage(data, id);

				// and refresh the ui
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshList();
					}
				});

				success = true;
				System.gc();
				success = true;
			} catch (SAXException e) {
				Log.e("belranix", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("belranix", e.getMessage(), e);
			} catch (ParserConfigurationException e) {
				Log.e("belranix", e.getMessage(), e);
			} catch (NullPointerException e) {
				// Missing elements in the reply raise NullPointerException here, which counts as a
				// failed upload.
				Log.e("belranix", e.getMessage(), e);
			}
		}
		// uploading failed
		if (!success) {
			// On failure the temporary message is removed and a toast is shown.
			MessagesCache.getInstance().removeMessage(data, userId);
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, getString(R.string.chat_error_sending_audio), Toast.LENGTH_LONG).show();
					refreshList();
				}
			});
		}
	}

	public static void applyServerTimestamp(Message message, Element documentElement) {
		NodeList dateTimeList = documentElement.getElementsByTagName("ax21:dateTime");
		// Without a numeric dateTime the local timestamp is kept.
		if(dateTimeList != null && dateTimeList.item(0) != null){
			String dateTimeString = dateTimeList.item(0).getFirstChild().getNodeValue();
			try{
				long time = Long.parseLong(dateTimeString);
				message.setTimestamp(time);
			}catch(NumberFormatException nfe){
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e, Context context) {
		boolean result = false;
		// Back is consumed when the media bar closes something; otherwise it passes to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && mediaBar != null && mediaBar.handleBackPress()){
			result = true;
		}
		return result || super.onKeyDown(keyCode, e, context);
	}

	@Override
	public void onAdShow() {
		Log.v("skoutchat", "enabling the edit text");
		inputBar.getEditText().setEnabled(true);
	}

	@Override
	public void onAdHide() {
		// Edit text is disabled when ads hide only if config asks; onAdShow enables it.
		if (ServerConfigManager.getCurrentConfig().shouldDisableEditText()) {
			Log.v("skoutchat", "disabling the edit text");
			inputBar.getEditText().setEnabled(false);
		}
	}

	private void loadMiniProfileImage(ImageView view, User user) {
		if (!UserListItemHolder.hasDefaultPictureForUser(user)) {
			// The 160 px picture loads first, then a larger one: the full size on Wi-Fi, 320
			// otherwise.
			String pictureUrl = user.getPictureUrl() + "_bg160.jpg";
			String lazyUrl = user.getPictureUrl()
					+ (NetworkHelper.isUsingWifi() ? "_bg.jpg" : "_bg320.jpg");
			ImageRequest imageRequest = new ImageRequest(view, lazyUrl).setEarlyUrl(pictureUrl).setFadeIn(true).setRoundRadius(8);
			ImageLoader imageLoader = new ImageLoader(false);
			imageLoader.putImage(imageRequest);
			DebugLog.logDebug("chatrequests", "PIC URL : " + pictureUrl);
		} else {
			DebugLog.logDebug("chatrequests", "DEFAULT PROFILE PIC");
			Bitmap bitmap = UserListItemHolder.defaultBitmapForUser(user);
			RoundedCornerDrawable roundDrawable = new RoundedCornerDrawable(bitmap, 8.0F, 8.0F, 8.0F, 8.0F);
			view.setImageDrawable(roundDrawable);
		}
	}

	private void initMiniProfile() {
		DebugLog.logDebug("chatrequests", "INIT MINI PROFILE VIEW");
		// Added as a header that cannot be selected; tapping it opens the profile.
		miniProfileView = activity.getLayoutInflater().inflate(com.branovan.android.R.layout.mini_profile, null);
		miniProfileView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onProfileClicked();
			}
		});

		chatList.addHeaderView(miniProfileView, null, false);
	}

	private void refreshMiniProfile() {
		DebugLog.logDebug("chatrequests", "Refresh MINI PROFILE INFO");
		User user = this.user;
		// Without a user the mini profile is hidden.
		if (user == null) {
			DebugLog.logDebug("chatrequests", "USER NULL - VISIBILITY FALSE");
			setMiniProfileVisible(false);
		} else {
			ImageView imageView = (ImageView) miniProfileView.findViewById(com.branovan.android.R.id.mini_profile_image);
			loadMiniProfileImage(imageView, user);

			TextView distanceOrLocation = (TextView) miniProfileView.findViewById(com.branovan.android.R.id.mini_profile_title);

			// Location and travel icon are set only for non-teen users.
			if (!this.user.isTeen()){
				DebugLog.logDebug("chatrequests", "NOT TEEN & LOCATION NOT NULL");
				String location = DisplayFormatter.getLocationString(this.user);
				distanceOrLocation.setText(location);
				if(this.user.isUserTraveling()){
					DebugLog.logDebug("chatrequests", "user is TRAVELING");
					distanceOrLocation.setCompoundDrawablesWithIntrinsicBounds(getActivityResources().getDrawable(com.branovan.android.R.drawable.generic_cell_decorator_travel), null, null, null);
					distanceOrLocation.setCompoundDrawablePadding(4);
				}
			}

			TextView interests = (TextView) miniProfileView.findViewById(com.branovan.android.R.id.mini_profile_interests);
			// Empty interests show an invitation text instead.
			if(StringUtils.isEmpty(user.getInterests())){
				DebugLog.logDebug("chatrequests", "interests NULL or EMPTY");
				interests.setText(Html.fromHtml(getActivityResources().getString(com.branovan.android.R.string.askMe)));
			}else{
				DebugLog.logDebug("chatrequests", "interests NOT NULL & NOT EMPTY");
				interests.setText(Html.fromHtml(ProfileValueFormatter.formatInterests(user.getInterestsAsEnum(), false).toString()));

			}
		}
	}

	private void setMiniProfileVisible(boolean visible) {
		DebugLog.logDebug("chatrequests", "MINI PROFILE VISIBILITY : " + visible + " USER REMOVED : " + userRemoved);
		View miniProfileWrapper = miniProfileView.findViewById(com.branovan.android.R.id.mini_profile_wrapper);
		// Hidden while anonymous, or when asked to hide and the user was not removed. Example:
		// visible false with userRemoved true still shows it.
		if (isAnonymousActive() || (!visible && !this.userRemoved)){
			miniProfileWrapper.setVisibility(View.GONE);
		}else{
			miniProfileWrapper.setVisibility(View.VISIBLE);
		}
	}

	class ChatUpdateReceiver extends BroadcastReceiver{

		private ChatUpdateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only after onCreate and a loaded user; then rows redraw and the teen warning is
			// applied again.
			if(resumed && userLoaded){
				if(chatAdapter != null){
					chatAdapter.notifyDataSetChanged();
				}
				showTeenWarning();
			}
		}

	}

	class ChatMessageSender implements Runnable {
		private String string;

		public ChatMessageSender(String string) {
			this.string = string;
		}

		@Override
		public void run() {
			if (DebugLog.debugEnabled)
				DebugLog.logVerbose("skoutcreeperlimittest", "running sendChatMessage()");

			sendChatMessage();
		}

		private void sendChatMessage() {
			// Null or empty text sends nothing.
			if (string == null || string.equals(""))
				return;

			Message msg = new Message();
			// The cache's minimum unsent id serves as the message id until the server assigns one.
			msg.setMessageId(MessagesCache.getInstance().getMinUnsentId());
			msg.setTimestamp(nextTimestamp());
			msg.setMessage(string);
			msg.setFromUserId(UserService.getCurrentUserId());
			msg.setToUserId(userId);
			msg.setOrdered(true);
			if (DebugLog.debugEnabled)
				DebugLog.logVerbose("skoutcache", "new unsent message: " + msg.getId() + " " + msg.getText());

			MessagesCache.getInstance().addMessage(msg, false, Message.ADDED_NEW_MESSAGE);
			markPendingRead();
			chatAdapter.retreatReadMarker();
			// The Sending status is set after the message was added to the cache.
			msg.setSendStatus(Message.SendStatus.Sending);
			scrollToEnd();

			activity.startService(new Intent(activity, BackgroundChatSendingService.class));
		}

	}

	private void sendAnonymousStats() {
		// Sent by the countdown thread once the anonymous window ends, and only when both users
		// and the adapter exist.
		if (UserService.getCurrentUser() != null && user != null && chatAdapter != null) {
			JSONObject request = new JSONObject();
			JSONArray users = new JSONArray();
			users.put(UserService.getCurrentUser().getId());
			users.put(user.getId());
			try {
				request.put("userids", users);
				// Favorite prompt rows are left out. Example: 12 rows with 1 prompt report 11.
				request.put("messagecount", chatAdapter.getCount() - countFavoritePrompts());
				request.put("datetime", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AnalyticsJsonBuilder.sendInBackground("s2c.anonmsgs", request.toString());
		}
	}
}
