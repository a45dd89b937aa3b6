package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belranix.android.BaseConstants;
import com.belranix.android.activities.HaveAccount;
import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.activities.Search;
import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.services.ChatService;
import com.belranix.android.services.DataMessageService;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.ConnectionErrorType;
import com.belranix.android.utils.backstackmanager.BackStackManager;
import com.belranix.android.utils.caches.BaseMessagesCache;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;
import com.velsarex.VelsaRexSDK.VelsaRexSDK;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends GenericActivity implements ActivityTaskHost, Executable {

	/**
	 * Static, so a switch between mobile and Wi-Fi is detected across all activities, not per
	 * screen.
	 */
	private static Integer lastNetworkType = null;
	private static long lastPauseTime = 0;
	protected final String logTag = getClass().getName();
	private LoadNewMessagesTask loadMessagesTask;
	
	protected ConnectionLostDialog connectionDialog;
	protected NoServerDialog reconnectDialog;
	private boolean created = false;
	private List<LoadListener> connectivityListeners = new LinkedList<LoadListener>();
	
	private BroadcastReceiver imageUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context,getString(R.string.image_upload_failed_try_again),Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * This is registered in onResume and unregistered in onPause, so it only reacts while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belranix.android.CONNECTION_FROM_SERVER_REQUEST_CHANGE")){
				try {
					ConnectionErrorType errorType = (ConnectionErrorType)
					intent.getSerializableExtra("ERROR_TYPE");
					handleServerRequestChange(errorType);					
				} catch (Exception e) {
					CrashReporter.logException(e);
				}
			}
			else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				NetworkHelper.refreshNetworkState(BaseActivity.this);
				boolean connected = NetworkHelper.isConnected();
				// The first argument is whether any network is connected, and the second whether
				// it is Wi-Fi.
				notifyConnectivityChanged(connected,
						NetworkHelper.isUsingWifi());
				
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				handleNoConnectivity(noConnectivity);
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(!noConnectivity){
					handleNetworkChange(networkInfo);
				}
			 }
		}
		// Clearing allowed on a loss makes the next reconnect call onReconnected.
		private void handleNoConnectivity(boolean noConnectivity) {
			if( noConnectivity ) {
				onConnectionChanged(true);
				NetworkHelper.allowed = false;
			}
			else {
				onConnectionChanged(false);
				reconnectIfConnected();
			}
		}
		// While no error dialog is up (paused is false), a lost connection or server-down report
		// notifies the subclass. While one is up, only NO_ERROR is acted on, and dismissErrorDialog
		// then clears paused.
		private void handleServerRequestChange(ConnectionErrorType errorType) {
			if(!NetworkHelper.paused){
				if(errorType == ConnectionErrorType.CONNECTION_LOST) {
					onConnectionChanged(true);
				}
				else if(errorType == ConnectionErrorType.SERVER_DOWN) {
					onConnectionChanged(true);
				}
			}
			else{
				if(errorType == ConnectionErrorType.NO_ERROR){
					reconnectIfConnected();
					onConnectionChanged(false);
					dismissErrorDialog(reconnectDialog);
				}
			}
		}
		// onReconnected fires once per outage, only when paused or not allowed. The chat sending
		// service is started on every connected call.
		private void reconnectIfConnected() {
			if(NetworkHelper.isConnected()){
				if(NetworkHelper.paused || !NetworkHelper.allowed){
					NetworkHelper.allowed = true;
					onReconnected();
				}
				NetworkHelper.allowed = true;
				dismissErrorDialog(connectionDialog);								
				startService(new Intent(BaseActivity.this, BackgroundChatSendingService.class));
			}
		}
	};
	
	private ServiceConnection chatServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	private ServiceConnection locationServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	protected ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver(this);
	
	private final ReloginReceiver reloginReceiver = new ReloginReceiver();
	private final SyncReceiver newMessagesReceiver = new SyncReceiver(this);
	private final RefreshUserReceiver refreshUserReceiver = new RefreshUserReceiver();
	private final ReloggedInReceiver reloggedInReceiver = new ReloggedInReceiver();
	
	private long lastBackPressTime = -1;

	private void notifyConnectivityChanged(boolean connected,boolean usingWifi){
		DebugLog.logVerbose("appconnect", "notify connectivity chage: " + connected + " " + usingWifi);
		// Listeners must not add or remove listeners from inside these callbacks, since that
		// changes the list during this loop.
		for(LoadListener listener:connectivityListeners){
			if(connected){
				listener.onConnected(usingWifi);
			}
			else{
				listener.onDisconnected();
			}
		}
	}
	
	public void addConnectivityListener(LoadListener listener){
		connectivityListeners.add(listener);
	}
	
	public void removeConnectivityListener(LoadListener listener){
		connectivityListeners.remove(listener);
	}
	
	/**
	 * Only mobile and Wi-Fi types count. The first type seen is just recorded. A broadcast goes
	 * out only when the type actually changes.
	 */
	private void handleNetworkChange(NetworkInfo networkInfo) {
		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (lastNetworkType == null) {
				lastNetworkType = networkInfo.getType();
			} else if (!lastNetworkType.equals(networkInfo.getType())) {
				lastNetworkType = networkInfo.getType();
				DebugLog.logVerbose("app_longpolling", "connectivity changed!!: " + networkInfo.getType());
				Intent intent = new Intent("com.belranix.android.CHAT_SERVICE_UPDATE_REQUIRED");
				AppController.getApp().sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first. Only results it does not handle reach the
		// superclass.
		if (!AppController.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}



	public boolean isQuickExit() {
		return getIntent() != null? getIntent().getBooleanExtra("quickExit", false) : false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logVerbose("appbulk", getClass().getName() + " onCreate()");
		if (BaseConstants.isTestMode()) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
		
		// The crash key is set before super.onCreate, so a crash there is reported under this
		// activity.
		CrashReporter.setCustomKey("activity", this.getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		
		created = true;
		// With no window background, each layout must draw its own.
		getWindow().setBackgroundDrawable(null);
		initVelsaRexSdk();
	}

	private void initVelsaRexSdk() {
		// Initialises the SDK only once, and only when the server config enables it.
		if (ServerConfigManager.getCurrentConfig().isVelsaRexEnabled() && !VelsaRexSDK.isInitialized) {
			new VelsaRexSDK(AppController.getApp(), AppConfig.VELSAREX_APP_KEY);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done here rather than in onCreate, so the action bar set up by the subclass's content
		// view exists.
		setUpHomeAsUp();
	}

	private void setUpHomeAsUp() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(shouldDisplayHomeAsUp());
		}
	}

	protected boolean shouldDisplayHomeAsUp() {
		return true;
	}

	/** override and return false to skip binding the chat service */
	public boolean needsChatService() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.logVerbose("appbulk", getClass().getName() + " onStart()");
		
		// Services bound here are unbound in onStop. The screen receiver also unbinds and rebinds
		// them while started.
		bindServices();

		refreshUnreadCount();

		// Each receiver registered here is unregistered in onStop.
		registerReceiver(reloginReceiver, new IntentFilter("com.belranix.android.CHAT_SERVICE_TRIGGER_RELOGIN"));
		IntentFilter intentFilter = new IntentFilter("com.belranix.android.NEW_MESSAGES");
		intentFilter.addAction("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
		registerReceiver(newMessagesReceiver,intentFilter);
		registerReceiver(refreshUserReceiver, new IntentFilter("com.belranix.android.REFRESH_USER"));
		registerReceiver(reloggedInReceiver, new IntentFilter("com.belranix.android.RE_LOGGED_IN"));
		registerReceiver(imageUploadReceiver, new IntentFilter(RestPictureUploadTask.UPLOAD_FAILED_ACTION));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateReceiver, filter);


		loadNewMessages();

	}

	private void bindServices() {
		if (needsChatService()) {
			Intent chatServiceIntent = new Intent(this, ChatService.class);
			bindService(chatServiceIntent, chatServiceConnection, BIND_AUTO_CREATE);
		}

		Intent locationServiceIntent = new Intent(this, LocationService.class);
		bindService(locationServiceIntent, locationServiceConnection, BIND_AUTO_CREATE);
	}

	public void loadNewMessages() {
		DebugLog.logVerbose("chatnewmessages", "getting'em: " + AppController.shouldGetNewMessages());

		if (LoginManager.isSessionValid() && AppController.shouldGetNewMessages()) {
			// Any earlier task is cancelled, so only the newest counts are applied.
			if (loadMessagesTask != null) {
				loadMessagesTask.cancel(true);
			}
			loadMessagesTask = new LoadNewMessagesTask();
			loadMessagesTask.execute();
			new LoadChatsTask(new LoadChatsTask.ChatLoadListener() {
				@Override
				public void onChatRequestsLoaded(List<User> result) {
					refreshUnreadCount();
				}
			}).execute (0L,5L);
		}
	}

	public void refreshUnreadCount() {
		onUnreadCountChanged(MessagesCache.getInstance().getTotalNewMessageCount());
	}

	public void onUnreadCountChanged(int totalNewMessages) {}

	@Override
	protected void onPause() {
		DebugLog.logVerbose("appactivity", getClass().getSimpleName() + " onPause()");
		super.onPause();
		AppController.setApplicationVisible(false);
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException ex) {
			/* not registered */
		}
		if (isPauseTrackingEnabled()) {
			// Static, so it holds the last pause of any activity that keeps tracking enabled.
			BaseActivity.lastPauseTime = System.currentTimeMillis();
		}
		AppController.trackPause();
	}

	@Override
	protected void onResume() {
		DebugLog.logVerbose("appactivity", getClass().getSimpleName() + " onResume()");
		AppController.setApplicationVisible(true);
		CrashReporter.setCustomKey("activity", this.getClass().getSimpleName());
		super.onResume();
		AppController.trackResume();
		// The start activity skips clearing notifications and fetching pending messages.
		if (!getClass().equals(Belranix.class)) {
			//Clear notifications.
        	PushRegistrar.getInstance().clearNotifications(this);
			//Fetch pending messages unless the activity was opened from a push
			Intent intent = getIntent();
			// When opened from a push, the extra is removed instead, so the next resume of this
			// intent fetches pending messages.
			if (intent != null && !intent.hasExtra("PARAM_PUSH_ID")) {
				DataMessageService.requestFlush(this);
			}else if (intent != null){
				intent.removeExtra("PARAM_PUSH_ID");
			}
	       
		}
		
		IntentFilter filter = new IntentFilter("com.belranix.android.CONNECTION_FROM_SERVER_REQUEST_CHANGE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter );

		//Do not check purchases when resuming on the payment methods screen
		if (!getClass().equals(PaymentMethods.class)) {
			AppController.checkPurchases();
		}
		NetworkHelper.initNetworkState(this);
	}

	@Override
	protected void onStop() {
		DebugLog.logVerbose("appbulk", getClass().getName() + " onStop()");
		
		unbindServices();

		try {
			unregisterReceiver(reloginReceiver);
			unregisterReceiver(newMessagesReceiver);
		} catch (IllegalArgumentException ex) {
			/* not registered */
		}
		try {
			unregisterReceiver(refreshUserReceiver);
		} catch (IllegalArgumentException ex) {
			/* not registered */
		}
		try {
			unregisterReceiver(reloggedInReceiver);
		} catch (IllegalArgumentException ex) {
			/* not registered */
		}

		try {
			unregisterReceiver(screenStateReceiver);
		} catch (IllegalArgumentException e) {
		}

		try {
			unregisterReceiver(imageUploadReceiver);
		} catch (IllegalArgumentException ex) {
			/* not registered */
		}
		
		super.onStop();
		
		// These dialogs are dismissed and dropped after super.onStop. A later show call builds new
		// ones.
		if(connectionDialog != null) {
			connectionDialog.dismiss();
			connectionDialog = null;
		}
		if(reconnectDialog != null) {
			reconnectDialog.dismiss();
			reconnectDialog = null;
		}
		
		// Both fields are null here, so these calls only reset NetworkHelper.paused.
		dismissErrorDialog(connectionDialog);
		dismissErrorDialog(reconnectDialog);
	}

	private void unbindServices() {
		if (needsChatService()) {
			try {
				unbindService(chatServiceConnection);
			} catch (IllegalArgumentException ex) {
				/* do nothing if it fails */
			}
		}
		try {
			unbindService(locationServiceConnection);
		} catch (IllegalArgumentException ex) {
			/* do nothing if it fails */
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && allowsSearch()) {
			startActivity(new Intent(this, Search.class));
			return true;
		} else {
			return super.onKeyUp(keyCode, event);			
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	consumed = navigateBack();
        	if( !consumed ){
        		DebugLog.logVerbose("appback", "not caught, finishing activity!");
        		consumed = super.onKeyDown(keyCode, event);
        	}
        } else {
        	consumed = super.onKeyDown(keyCode, event);
        }
		return consumed;
	}
	
    /**
     * Returns true to swallow the back key. It returns false when the activity has finished or
     * navigated itself, and onKeyDown then passes the key to the superclass.
     */
    public boolean navigateBack() {
		DebugLog.logVerbose("appback", "back()");
		boolean consumed = true;
		if( BackStackManager.getInstance().size() == 1 ) {
			/* Last screen on the back stack: exit on quick exit or on a second press within 4 seconds */
			if( isQuickExit() || System.currentTimeMillis() - lastBackPressTime < 4000L ){
				BackStackManager.getInstance().clear();
				onBeforeFinish();
				finish();
				consumed = false;
				try{
					finishAllActivities();
				}catch(NullPointerException n){
				}
			}
			else{
				// On the last screen, the first press opens the parent screen and finishes this
				// one.
				boolean navigated = navigateToParent();
				if(!navigated){
					Toast.makeText(AppController.getApp().getApplicationContext(), 
							R.string.press_back_once_more_to_exit, Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				}
				else{
					consumed = false;
				}
			}
		}
		else {
			// On deeper stacks the back stack manager handles navigation. Otherwise the top entry
			// is dropped. This activity finishes either way.
			boolean backTriggered = BackStackManager.getInstance().handleBack(this);
			if(!backTriggered){
				DebugLog.logVerbose("appback","BackStackManager not triggered!");
				if (BackStackManager.getInstance().getTop() != null) {
					BackStackManager.getInstance().pop();
				}
			}
			finish();
		}
    	return consumed;
	}

	/**
	 * Opens the parent activity, or the default start screen if there is none, and finishes this one.
	 * @return always true
	 */
	public boolean navigateToParent() {
		// With no declared parent, the default start screen is opened.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
        if( upIntent == null ) {
			upIntent = AppUtils.createMeetPeopleIntent(this);
        }
        startActivity(upIntent);
        finish();
		return true;
	}

	private void finishAllActivities(){
		finishAffinity();
	}

	public boolean allowsSearch() {
		return true;
	}

	@Override
	public void onNewMessagesReceived() {
		refreshUnreadCount();
	}
	
	public class LoadNewMessagesTask extends AsyncTask<Void, Void, BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>>> {
		protected LoadNewMessagesTask() {
		}

		@Override
		protected BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>> doInBackground(Void... params) {
			BaseResultArrayList<BaseMessagesCache.ComparablePair< Long, Integer>> result = null;
			// Returns null when the session is no longer valid, and onPostExecute then does
			// nothing.
			synchronized (BaseActivity.this) {
				if (!LoginManager.isSessionValid()) {
					// the session may no longer be valid
					return result;
				}
			}
			result = ChatRestCalls.getNewMessageCounts();
			return result;
		}

		@Override
		protected void onPostExecute(BaseResultArrayList<BaseMessagesCache.ComparablePair<Long, Integer>> result) {
			// Only a non-null result updates the cache and calls markNewMessagesGotten.
			if (result != null) {
				for (BaseMessagesCache.ComparablePair<Long, Integer> pair : result) {
					DebugLog.logVerbose("chatnewmessages", "userId: " + pair.first + " count: " + pair.second);
					MessagesCache.getInstance().setNewMessageCount(pair.first, pair.second);
				}
				DebugLog.logVerbose("chatnewmessages", "TOTAL: " + MessagesCache.getInstance().getTotalNewMessageCount());
				AppController.markNewMessagesGotten();
				refreshUnreadCount();
			}
		}
	}

	/**
	 * Shows the connection dialog if it is not already shown.
	 */
	public void showConnectionDialog(BaseErrorDialog.ConfirmListener listener){
		if(connectionDialog == null) {
			connectionDialog = new ConnectionLostDialog(this, listener);
		}
		showErrorDialog(connectionDialog, listener);
	}
	
	/**
	 * NetworkHelper.paused stays true while one of these dialogs is up. Off the start screen, no
	 * new dialog shows until dismissErrorDialog clears it.
	 */
	private void showErrorDialog(BaseErrorDialog dialog, BaseErrorDialog.ConfirmListener listener) {
		synchronized (dialog) {
			if (getClass().equals(Belranix.class) && Belranix.isActive) {
				/* On the active start screen the dialog is shown again even if already showing */
				if( !this.isFinishing() ){
					dialog.setListener(listener);
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					dialog.show();
					NetworkHelper.paused = true;
				}
				else{
					if(listener != null) {
						dialog.setListener(listener);
					}
				}
			}
			else{
				if(this.isFinishing() || dialog.isShowing() || NetworkHelper.paused){
					/* Don't show the dialog if the activity is finishing or a dialog is already shown */
					if(listener != null) {
						dialog.setListener(listener);
					}
				}
				else{
					dialog.setListener(listener);
					dialog.show();
					NetworkHelper.paused = true;
				}
			}
		}
	}
	
	public void showReconnectDialog(BaseErrorDialog.ConfirmListener listener) {
		if(reconnectDialog == null) {
			reconnectDialog = new NoServerDialog(this, listener);
		}
		showErrorDialog(reconnectDialog, listener);
	}
	
	protected void dismissErrorDialog(BaseErrorDialog dialog) {
		if (!this.isFinishing() && dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// paused is cleared even when the dialog is null or the activity is finishing.
		NetworkHelper.paused = false;
	}

	public void onReconnected() {
		/* To be implemented if needed */
	}
	
	@Override
	protected void onDestroy() {
		this.connectionDialog = null;
		this.reconnectDialog = null;
		DebugLog.logVerbose("appbulk", getClass().getName() + " onDestroy()");
		created = false;
		super.onDestroy();
	}
	
	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			EmojiTextView customTitleTV = (EmojiTextView)  LayoutInflater.from(this).inflate(R.layout.actionbar_title_text, null);;
			customTitleTV.setEmojiText(title);
			// allow easy back navigation with a click on the title
			customTitleTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) v.getContext()).navigateBack();
				}
			});
			actionBar.setCustomView(customTitleTV);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}
	
	public void setTitleById(int resourceId) {
		this.setTitle(resourceId);
	}

	public void restartIfLoggedOut(){
		DebugLog.logVerbose("appcommon", "Should restart app: " + isLoggedOut());
		if( isLoggedOut() ) {
			DebugLog.logVerbose("appcommon", "FindFlirts onResume(): restarting app!");
			AppController.restartApp(this);
		}
	}
	
	protected boolean isLoggedOut(){
		return !LoginManager.isSessionValid();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageCache.getInstance().reduceCache(true, null);
	}
	
	public static long getLastPauseTime() {
		return lastPauseTime;
	}
	
	public boolean isPauseTrackingEnabled(){
		return true;
	}
	
	protected void onConnectionChanged(boolean lostConnection){
		
	}
	
	protected void onBeforeFinish(){
		
	}
	
	class ReloginReceiver extends BroadcastReceiver {
		private ReloginReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if( LoginManager.isSessionValid() ) {
				// A relogin restarts the app only while the session is valid, and never from the
				// start, registration, have-account or captcha screens.
				if( ! Belranix.class.equals(context.getClass()) &&
						! RegistrationBaseActivity.class.isInstance(context) &&
						! HaveAccount.class.isInstance(context) &&
						! CaptchaWebActivity.class.isInstance(context)) {
					AppController.restartApp(BaseActivity.this);
				}
			}
		}
	}
	
	class ReloggedInReceiver extends BroadcastReceiver {
		private ReloggedInReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			loadNewMessages();
		}
	}
	
	class RefreshUserReceiver extends BroadcastReceiver {
		private RefreshUserReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			UserService.refreshCurrentUser(context);
		}
	}

    public static class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so this receiver does not keep a destroyed activity in memory.
         */
        private WeakReference<BaseActivity> activityRef;

        public ScreenStateReceiver(BaseActivity baseActivity) {
            this.activityRef = new WeakReference<BaseActivity>(baseActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off unbinds the services and screen on binds them again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (activityRef.get() != null) {
                    activityRef.get().unbindServices();
			    }
            } else {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if (activityRef.get() != null) {
                        activityRef.get().bindServices();
	                }
                }
            }
        }
    }

	public boolean isCreated() {
		return created;
	}
	
	/**
	 * Caps the view's width on wide screens. For example, with a 1080 px screen and a 600 px
	 * maximum, the width becomes 600 px. Otherwise it matches the parent. The view must already
	 * have layout params.
	 */
	public static void applyFixedWidth(Activity activity, int parentId, int maxWidthId) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int maxWidth = activity.getResources().getDimensionPixelSize(maxWidthId);
		
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (screenWidth > maxWidth)
			width = maxWidth; 
			
		View parentView = activity.findViewById(parentId);
		if (parentView != null){
			ViewGroup.LayoutParams params = parentView.getLayoutParams();
			params.width = width;
			parentView.setLayoutParams(params);
		}
	}

	/**
	 * Centres the view by padding both sides. For example, with a 1080 px screen and a 600 px
	 * width, the padding is 240 px each side. Narrower screens get no padding.
	 */
	public static void centerView(Activity activity, int viewId, int maxWidthId) {

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int width = activity.getResources().getDimensionPixelSize(maxWidthId);
		
		int paddingWidth = 0;
		if (screenWidth > width)
			paddingWidth = (screenWidth - width)/2; 
			
		View parentView = activity.findViewById(viewId);
		if (parentView != null){
			parentView.setPadding(paddingWidth, 0, paddingWidth, 0);
		}
	}	

	public void applyFixedWidth(int parentId, int maxWidthId) {
		applyFixedWidth(this, parentId, maxWidthId);
	}

	public void centerView(int parentId, int maxWidthId) {
		centerView(this, parentId, maxWidthId);
	}
	
	public void clearPadding(int viewId) {
		
		View view = findViewById(viewId);
		if (view != null) {
			view.setPadding(0, 0, 0, 0);
		}
	}
	
}
