/*
 * Login activity shown at startup. It puts up a loading layout and starts a worker thread that
 * either begins a silent Google Plus sign-in, when the login prefs say that account used it
 * before, or tries a stored-session login. It then routes to the main screen through IntentRouter
 * or opens the registration landing page. Worker threads reach the UI through the handler, whose
 * message codes pick the landing page, a dialog, a loading view, a toast or the Facebook import
 * wait. captchaPending links a SUSPICIOUS login result to openLandingPageUnlessCaptcha, so one
 * captcha start suppresses one landing-page open.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.activities.registrationflow.RegStepOneLandingPage;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.belranix.android.connector.enums.BelranixMenuRedirector;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.GooglePlusSignInHelper;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import unnamed.AppController;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.BaseErrorDialog;
import unnamed.FirstLoginState;
import unnamed.GooglePlusLoginController;
import unnamed.IntentExtras;
import unnamed.IntentRouter;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.MeetMeHelper;
import unnamed.ProfileApi;
import unnamed.RateDialogCounter;
import unnamed.ServerConfigLoader;
import unnamed.DebugLog;
import unnamed.SoapCalls;
import unnamed.EventLogger;

public class Login extends BaseActivity {

	/**
	 * Static, so it survives across Login instances for the life of the process; onCreate clears
	 * it on the first creation.
	 */
	public static boolean firstLaunch = true;

	/**
	 * onActivityResult matches this code: RESULT_OK goes on to the main screen; otherwise the app
	 * closes or the landing page opens.
	 */
	final int loginRequestCode = 1234;
	final int altRequestCode = 1235;

	/**
	 * Set to true when a SUSPICIOUS result starts the captcha screen. The next
	 * openLandingPageUnlessCaptcha call resets it instead of opening the landing page, so each set
	 * suppresses exactly one open.
	 */
	private boolean captchaPending = false;

	/**
	 * Both Google Plus objects are created only in startGooglePlusSignIn when the prefs flag is
	 * set, so they stay null on the stored-login path.
	 */
	private GooglePlusSignInHelper googlePlusHelper;
	private GooglePlusLoginController socialLoginManager;

	/**
	 * email is filled from LOGIN_PREFS in onCreate; both values survive recreation through saved
	 * state and are read by signInWithCredentials.
	 */
	String email = "", password = "";

	/**
	 * Holds the server message of the last UNSUCCESSFUL result; onPrepareDialog copies it into
	 * dialog 3 each time that dialog is shown.
	 */
	private String errorMessage;

	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity, the main
	 * thread; worker threads send codes here so that view and dialog work runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				openLandingPage();
				break;
			case 1:
				try {
					if (!isFinishing()) {
						// 104 is what SERVER_DOWN results send; onCreateDialog has no case for it,
						// so it goes to the reconnect dialog instead.
						if (msg.arg1 == 104) {
							showReconnectDialog(null);
						} else {
							// Ids reach onCreateDialog the first time and onPrepareDialog on every
							// show.
							showDialog(msg.arg1);
						}
					}
				} catch (WindowManager.BadTokenException e) {
					// the activity window is no longer valid, nothing to show
				}
				break;

			case 2:
				scheduleMoveToBack();
				break;

			case 3:
				showLoadingView(true);
				break;

			case 4:
				waitForFacebookImport();
				break;

			case 6:
				showLoadingView(false);
				break;

			case 7:
				openLandingPage();
				break;
			case 8:
				setContentView(R.layout.login_loading);
				break;
			case 9:
				// Uses the application context, so the toast can still appear while this activity
				// is finishing; obj must be a String.
				Toast.makeText(AppController.getApp(), (String) msg.obj, Toast.LENGTH_LONG).show();
			}

		}

		// Replaces the whole content view with a fresh loading layout, then shows or hides its
		// middle section; the lookup reads the newly set layout.
		private void showLoadingView(boolean loadingView) {
			setContentView(R.layout.login_loading);

			LinearLayout layout = (LinearLayout) findViewById(R.id.getMiddle);
			layout.setVisibility(loadingView ? View.VISIBLE : View.GONE);
		}

		// After 2000 ms, if the activity is not finishing, shows the connection dialog; confirming
		// moves the task to the background without finishing it.
		private void scheduleMoveToBack() {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showConnectionDialog(new BaseErrorDialog.ConfirmListener() {
							@Override
							public void onConfirmed() {
								moveTaskToBack(true);
							}
						});
					}
				}
			};

			handler.postDelayed(action, 2000);
		}
	};

	protected boolean shouldCheckLoginState() {
		return false;
	}

	/**
	 * Returns true only for SUCCESSFUL, SUCCESSFUL_REGISTERED and CONNECTION_FAIL, and callers
	 * then go to the main screen. SUSPICIOUS opens the captcha and sets captchaPending so the
	 * caller's following openLandingPageUnlessCaptcha() does not also open the landing page.
	 */
	private boolean handleLoginResult(LoginOutcome loginResultObj, LoginParams params) {

		// The null check covers only this log line; the switch below still reads the result
		// directly.
		DebugLog.logVerbose("skoutcaptcha", "result: " + (loginResultObj.getResults() != null ? loginResultObj.getResults().name() : " null"));
		boolean loggedIn = false;
		switch (loginResultObj.getResults()) {
		case SUCCESSFUL:
		case SUCCESSFUL_REGISTERED:

			DebugLog.logVerbose("belranix", "login successful");
			loggedIn = true;
			break;
		case NOT_REGISTERED:

			break;
		case NEEDS_VERIFICATION:

			break;
		// A connection failure counts as logged in here, so the caller continues to the main
		// screen on the stored session.
		case CONNECTION_FAIL:
			loggedIn = true;
			break;
		case MISSING_USERNAME_OR_PASSWORD:

			break;
		case SERVER_DOWN:
			handler.sendMessage(handler.obtainMessage(1, 104, 0));
			break;
		case UNSUCCESSFUL:
			errorMessage = loginResultObj.getMessage();
			// Dialog 3 shows errorMessage through onPrepareDialog and its OK opens the landing
			// page; the toast repeats the same text.
			handler.sendMessage(handler.obtainMessage(1, 3, 0));
			handler.sendMessage(handler.obtainMessage(9, errorMessage));
			break;
		case SUSPICIOUS:
			CaptchaWebActivity.start(this, params, loginResultObj.getCaptchaSessionId());
			captchaPending = true;
		}
		return loggedIn;
	}

	/**
	 * Sends code 0 instead of calling openLandingPage, because callers may be on a worker thread.
	 */
	private void openLandingPageUnlessCaptcha() {
		if (captchaPending) {
			captchaPending = false;
		} else {
			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	public boolean isLoginRequired() {
		return false;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.login_loading);
		DebugLog.logVerbose("belranix", "ANDROID_ID: " + Secure.getString(getContentResolver(), Secure.ANDROID_ID));
		// Cleared before the auth thread decides, so the flag only turns true after a login in
		// this run.
		AppController.setLoggedIn(false);

		EventLogger.getInstance().reset();

		// The login calls block, so they run off the main thread; their results come back through
		// the handler or through proceedAfterLogin.
		new Thread(authRunnable).start();

		if (firstLaunch) {
			firstLaunch = false;
		}

		loadLastUsedEmail();

		TextView telephonyExtra = (TextView) findViewById(R.id.powered_by);
		MeetMeHelper.setPoweredByMeetMe(telephonyExtra);
	}

	/**
	 * When Google Plus sign-in starts, this runnable does nothing more and the sign-in callbacks
	 * finish the flow. Otherwise a stored login either marks the app logged in and continues on
	 * this worker thread, or falls back to the landing page unless a captcha was started.
	 */
	private Runnable authRunnable = new Runnable() {
		public void run() {
			DebugLog.logVerbose("belranix", "is auth...");

			boolean unattended = false;

			if (!(unattended = startGooglePlusSignIn())) {
				unattended = tryStoredLogin();
				if (unattended) {
					synchronized (this) {
						AppController.setLoggedIn(true);
					}

					proceedAfterLogin();
				} else {
					openLandingPageUnlessCaptcha();
				}
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under the same keys that onRestoreInstanceState reads back.
		outState.putString("email", email);
		outState.putString("password", password);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getString returns null for a missing key, so either field may become null here.
		email = savedInstanceState.getString("email");
		password = savedInstanceState.getString("password");
	}

	private void loadLastUsedEmail() {
		// Same prefs file that startGooglePlusSignIn reads; an absent key gives an empty email.
		SharedPreferences forgot = getSharedPreferences(
				"LOGIN_PREFS", MODE_PRIVATE);
		email = forgot.getString("lastUsedEmail", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21521 is handled as the return from the captcha screen.
		if (requestCode == 21521) {
			if (resultCode == RESULT_OK) {
				DebugLog.logVerbose("skoutcaptcha", "RETURNING FROM captcha!!!");

				// Data carrying the Google Plus extra means the captcha belonged to a Google Plus
				// login, so it goes to that controller. Otherwise the email login is re-evaluated
				// from the outcome and params that SoapCalls holds.
				if (data.hasExtra(CaptchaWebActivity.plusDataExtra)) {
					socialLoginManager.onActivityResult(requestCode, resultCode, data);
				} else {
					boolean loggedIn = false;

					if ((loggedIn = handleLoginResult(SoapCalls.getCaptchaLoginOutcome(), SoapCalls.getCaptchaLoginParams()))) {
						synchronized (this) {
							AppController.setLoggedIn(true);
						}

						proceedAfterLogin();
					} else {
						openLandingPageUnlessCaptcha();
					}
				}

			} else {
				LoginManager.saveLoginPrefs(Login.this, false);
				// After signInWithCredentials the flag is still set, so this call only clears it.
				// After the auth thread, which already cleared it, this call opens the landing
				// page.
				openLandingPageUnlessCaptcha();
			}
		} else if (requestCode == loginRequestCode) {
			DebugLog.logVerbose("belranix", "RETURNING FROM ACTIVITY!!!: " + resultCode);
			if (resultCode == RESULT_OK) {
				proceedAfterLogin();
			} else {
				// A child activity can ask for the whole app to close through this extra.
				if (data != null && data.getBooleanExtra("SHOULD_CLOSE_APP", false)) {
					finish();
				} else {
					openLandingPageUnlessCaptcha();
				}
			}
		} else {
			openLandingPageUnlessCaptcha();
		}
	}

	/**
	 * Starts the async config load, counts the app start for the rate dialog, then routes away and
	 * finishes Login. It can run on a worker thread (auth thread, retry thread, login callback).
	 */
	private void proceedAfterLogin() {

		ServerConfigLoader.getInstance().loadConfigAsync();
		RateDialogCounter.getInstance().countAppStart(this);

		startMainActivity(Login.this, true, getIntent());
	}

	/**
	 * Builds an IntentRouter intent with CLEAR_TOP and AFTER_LOGIN. A launch intent with no extras
	 * gets the SKIP menu redirect. Otherwise customId, view and the redirect are carried over, and
	 * the launch intent's data URI is copied in either case. The calling activity is finished.
	 */
	public static void startMainActivity(BaseActivity activity, boolean isExpLogin, Intent currentIntent) {

		Intent i = null;
		Bundle extras = currentIntent.getExtras();

		if (extras == null) {
			i = new Intent(activity, IntentRouter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("nextActivity",
					IntentRouter.AFTER_LOGIN);
			i.putExtra("belranix_menu_redirect", (Parcelable) BelranixMenuRedirector.SKIP);
		} else {
			String view = IntentExtras.getStringExtra("view", currentIntent);
			i = new Intent(activity, IntentRouter.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("nextActivity",
					IntentRouter.AFTER_LOGIN);

			i.putExtra("customId", IntentExtras.getStringExtra("customId", currentIntent));

			// customId is copied even when null, but view only when present.
			if (view != null) {
				i.putExtra("view", view);
			}
			i.putExtra("belranix_menu_redirect",
					(Parcelable) (BelranixMenuRedirector) IntentExtras.getParcelableExtra("belranix_menu_redirect",
							currentIntent));
		}
		i.putExtra("isExplicitLogin", isExpLogin);
		if (currentIntent.getData() != null) {
			i.setData(currentIntent.getData());
		}
		IntentRouter.startNextActivity(i, activity);
		activity.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns false without any call when no valid session exists, so the auth thread goes to the
	 * landing page.
	 */
	boolean tryStoredLogin() {
		boolean loggedIn = false;
		if (LoginManager.isSessionValid()) {
			LoginOutcome loginResultObj = LoginManager.loginWithDefaults(this);

			// The saved params are passed along so a SUSPICIOUS result can start the captcha with
			// them.
			LoginParams params = LoginParams.loadSavedLogin();

			DebugLog.logVerbose("belranix", "logged in! " + loginResultObj.getResults().name());

			loggedIn = handleLoginResult(loginResultObj, params);
		}

		return loggedIn;
	}

	/**
	 * Polls the profile up to 15 times with no pause between attempts and stops early once it has
	 * a picture. onPostExecute then routes to the Facebook account update screen in either case.
	 */
	private void waitForFacebookImport() {
		setContentView(R.layout.login_loading);
		((TextView) (findViewById(R.id.background_task_description))).setText(R.string.fb_importing);

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				for (int i = 0; i < 15; i++) {
					DebugLog.logVerbose("skoutreg", "importing profile, waiting: " + i);
					User otherProfile = ProfileApi.getMyProfile();
					if (otherProfile != null && otherProfile.hasProfilePic()) {
						return true;
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean importedPhoto) {
				ServerConfigLoader.getInstance().loadConfigAsync();

				DebugLog.logVerbose("skoutreg", "starting 'update account after fb connect'");

				Intent i = new Intent(Login.this, IntentRouter.class);
				i.putExtra("isFacebook", true);
				i.putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE", InviteFriendsFlow.REGISTRATION);
				i.putExtra("nextActivity", IntentRouter.FACEBOOK_ACCOUNT_UPDATE);
				IntentRouter.startNextActivity(i, Login.this);
			}
		};
		task.execute();
	}

	/**
	 * DONT_LOGIN_DIRECTLY goes to the landing page; finishing Login keeps Back from returning to
	 * the splash.
	 */
	private void openLandingPage() {
		Intent i = new Intent(this, RegStepOneLandingPage.class);
		i.putExtra("DONT_LOGIN_DIRECTLY", true);
		startActivity(i);
		finish();
	}

	/**
	 * Returns true as soon as sign-in is started, before any outcome. Success continues through
	 * GooglePlusSignInCallback, the token listener and startLoginTask; a failed login clears the
	 * stored Google Plus login and sends code 7.
	 */
	private boolean startGooglePlusSignIn() {
		boolean unattended = false;

		SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);

		// If this account was signed in with Google Plus before, try to
		// silently login again.
		if (prefs.getBoolean("SIGNED_IN_GOOGLE_PLUS", false)) {
			googlePlusHelper = new GooglePlusSignInHelper(this);

			socialLoginManager = new GooglePlusLoginController(this, null, null);
			if (googlePlusHelper != null) {
				googlePlusHelper.signIn(new GooglePlusSignInCallback());
			}

			unattended = true;
		}

		return unattended;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;

		// Each id starts from the app name title and a plain OK button, then overrides what it
		// needs; an unknown id returns null.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setInverseBackgroundForced(true);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.ok, null);

		switch (id) {
		case 7:
			builder.setMessage(R.string.login_empty_email);
			alert = builder.create();
			break;
		case 8:
			builder.setMessage(R.string.login_empty_password);
			alert = builder.create();
			break;
		case 9:
			builder.setTitle(R.string.login_failed).setMessage(R.string.login_failed_check_connection);
			builder.setPositiveButton(R.string.cancel, null);
			// Retry shows the loading layout (code 8), then reruns signInWithCredentials on a new
			// thread because it blocks.
			builder.setNegativeButton(R.string.login_retry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(8);
					new Thread(new Runnable() {
						@Override
						public void run() {
							signInWithCredentials();

						}
					}).start();

				}
			});
			alert = builder.create();
			break;
		case 10:
			builder.setTitle(R.string.login_failed);
			builder.setPositiveButton(R.string.ok, null);
			builder.setMessage("");
			alert = builder.create();
			break;
		case 105:
			builder.setTitle(R.string.login_facebook_connect_problem);
			// The framework creates a dialog once per id and runs only onPrepareDialog on later
			// shows, so this text is the value at first creation.
			builder.setMessage(facebookErrorMessage);
			builder.setPositiveButton(R.string.ok, null);
			alert = builder.create();
			break;
		case 3:
			builder.setTitle(R.string.login_failed);
			builder.setMessage("");
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openLandingPage();
				}
			});
			alert = builder.create();
			break;
		}

		DebugLog.logVerbose("belranix", "onCreateDialog, id: " + id);
		return alert;
	}

	private String facebookErrorMessage;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every show, so dialog 3 picks up the latest errorMessage; a null leaves the
		// previous text.
		switch (id) {
		case 3:
			if (errorMessage != null) {
				((AlertDialog) dialog).setMessage(errorMessage);
			}
			break;
		}
	}

	// Signs in with the entered email and password and handles the result.
	private boolean signInWithCredentials() {
		DebugLog.logVerbose("skoutlogin", "login: signIn in Login");
		LoginParams params = LoginParams.createWithProfile(email, password, null);
		LoginOutcome loginResultObj = LoginManager.loginWithRemember(this, params);
		DebugLog.logVerbose("skoutsoap", "login result: " + loginResultObj.getResults().name());
		DebugLog.logVerbose("skoutcaptcha", "login.java: " + loginResultObj.getResults().name());

		// Only SUCCESSFUL continues. Values not listed, such as SUCCESSFUL_REGISTERED, return
		// false with no message.
		switch (loginResultObj.getResults()) {
		case SUCCESSFUL:
			FirstLoginState.getInstance().setFirstLogin(true);
			proceedAfterLogin();
			return true;
		// CONNECTION_FAIL is a failure here, unlike in handleLoginResult. Code 0 is queued before
		// the dialog, so the landing page opens and finishes Login first, and the handler's
		// isFinishing check then skips the dialog.
		case CONNECTION_FAIL:
			openLandingPageUnlessCaptcha();
			handler.sendMessage(handler.obtainMessage(1, 9, 0));
			break;
		case SERVER_DOWN:
			openLandingPageUnlessCaptcha();
			handler.sendMessage(handler.obtainMessage(1, 104, 0));
			break;
		case UNSUCCESSFUL:
			errorMessage = loginResultObj.getMessage();
			openLandingPageUnlessCaptcha();
			handler.sendMessage(handler.obtainMessage(1, 10, 0));
			break;
		case SUSPICIOUS:
			CaptchaWebActivity.start(this, params, loginResultObj.getCaptchaSessionId());
			// Not cleared here; the captcha return in onActivityResult clears it.
			captchaPending = true;
		}
		return false;
	}

	protected boolean shouldShowNotifications() {
		return false;
	}

	/**
	 * Stores the token in the sign-in data, then runs the server login. Success saves the session
	 * and account name and continues to the main screen.
	 */
	class GooglePlusTokenListener implements GooglePlusSignInHelper.TokenListener {
		private GooglePlusSignInHelper.GooglePlusData googlePlusData;

		public GooglePlusTokenListener(GooglePlusSignInHelper.GooglePlusData googlePlusData) {
			this.googlePlusData = googlePlusData;
		}

		@Override
		public void onTokenReceived(String token) {
			googlePlusData.extraData = token;
			socialLoginManager.startLoginTask(googlePlusData, new GooglePlusLoginController.LoginCallback() {

				@Override
				public void onLoginStarted() {
				}

				@Override
				public void onLoginSuccess(LoginRestCalls.CallResult googlePlusLoginResult) {
					GooglePlusLoginController.completeLogin(Login.this, googlePlusLoginResult.sessionId, googlePlusData.accountName);
					proceedAfterLogin();
				}

				@Override
				public void onLoginFailed(LoginRestCalls.CallResult ret) {
					LoginManager.clearGooglePlusLogin(Login.this);
					handler.sendEmptyMessage(7);
				}
			});
		}

	}

	class GooglePlusSignInCallback implements GooglePlusSignInHelper.SignInCallback {
		private GooglePlusSignInCallback() {
		}

		@Override
		public void onSignInSuccess(GooglePlusSignInHelper.GooglePlusData data) {
			// A token is requested for the signed-in account; the listener carries the same data
			// forward.
			googlePlusHelper.requestToken(data.accountName, new GooglePlusTokenListener(data));

		}

		@Override
		public void onSignInCancelled() {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null checks allow for layouts set later by the handler, which may lack these views.
		ImageView v = (ImageView) findViewById(R.id.splash_logo);
		if (v != null) {
			v.setImageResource(R.drawable.onboarding_landing_logotype);
		}

		ImageView backgroundImageView = (ImageView) findViewById(R.id.splash_background);
		if (backgroundImageView != null) {
			if (AppConfig.solidLandingBackground || AppConfig.solidLandingBackgroundAlt) {
				// use a plain color instead of the background image
				backgroundImageView.setImageDrawable(null);
				backgroundImageView.setBackgroundColor(getResources().getColor(R.color.landing_background));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Drops the image drawables while the activity is not visible; onStart sets the logo
		// again.
		ImageView backgroundImageView = (ImageView) findViewById(R.id.splash_background);
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
		}
		ImageView v = (ImageView) findViewById(R.id.splash_logo);
		if (v != null) {
			v.setImageDrawable(null);
		}
	}
}
