/*
 * Drives the registration flow before login. PreLoginPageType maps each step to an activity,
 * getNextPage fixes the order Beginning, Tutorial, Registration1PictureSearchDate,
 * Registration1SignUp, an optional Referral2, then Ending, and startPage turns a step into an
 * Intent. Email sign-up and Facebook login run as background tasks that call LoginManager and pass
 * the outcome to handleLoginResult, which reports through PurchaseCallback methods or opens
 * captcha and email screens. Answers gathered before login are stored in the
 * "prelogin_shared_prefs" preferences file, and the picture upload reads its "hasimage" flag from
 * that same file. The static flags emailRequired and inviteFriendsEnabled switch some of these
 * branches.
 */
package com.belranix.android.activities.registrationflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;

import com.belranix.android.activities.HaveAccount;
import com.belranix.android.activities.Login;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Ethnicity;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.login.LoginManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import unnamed.AdReferrer;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.ArrayConverter;
import unnamed.BaseActivity;
import unnamed.CancelableTask;
import unnamed.ActivityTaskHost;
import unnamed.ComponentSettings;
import unnamed.EventLogger;
import unnamed.FirstLoginState;
import unnamed.IntentRouter;
import unnamed.KochavaTracker;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.RestPictureUploadTask;
import unnamed.PurchaseCallback;
import unnamed.RegistrationBaseActivity;
import unnamed.SearchPrefs;
import unnamed.ServerConfigLoader;
import unnamed.ServerConfigManager;
import unnamed.SexAgeUtils;
import unnamed.SoapCalls;

public class RegistrationFlowManager {

	/**
	 * Created lazily by the first getInstance call and shared by every caller afterwards.
	 */
	private static RegistrationFlowManager instance = null;

	public enum PreLoginPageType {
		/**
		 * Beginning and Ending carry no activity class. Ending gets its class at runtime in
		 * getActivityClass.
		 */
		Beginning(null), Registration1PictureSearchDate(
				RegistrationScreenInitial.class), Registration1SignUp(
				RegistrationScreenFinal.class), Tutorial(
				RegStepOneLandingPage.class), Referral2(
				RegStepFourInviteFriends.class), UpdateFacebookAfterLogin(
				UpdateAccountAfterFbLogin.class), Ending(null), GooglePlusNeedMoreInfo(
				GooglePlusUpdateInfo.class), LoginOptions(Login.class), FbMissingEmail(
				FacebookRegistrationEmailActivity.class);

		private Class<?> activityClass;

		PreLoginPageType(Class<?> activityClass) {
			this.activityClass = activityClass;
		}

		/**
		 * Only Ending is resolved at call time: MainActivity when the server config enables it,
		 * otherwise MeetPeople. Beginning returns null.
		 */
		public Class<?> getActivityClass() {
			if (this == Ending) {
				return ServerConfigManager.getCurrentConfig().isMainActivityEnabled() ? MainActivity.class
						: MeetPeople.class;
			}

			return activityClass;
		}

		/**
		 * Tutorial and Ending are brought forward with REORDER_TO_FRONT rather than stacked as new
		 * copies.
		 */
		public boolean shouldReuseActivity() {
			return this == PreLoginPageType.Tutorial
					|| this == PreLoginPageType.Ending;
		}

		/**
		 * Matches the exact runtime class, so subclasses of a page's activity do not match. The
		 * first constant in declaration order wins, and an activity that belongs to no page gives
		 * null.
		 */
		public static PreLoginPageType findByClass(Activity activity) {
			if (activity == null) {
				return null;
			}
			for (PreLoginPageType e : PreLoginPageType.values()) {
				if (activity.getClass().equals(e.getActivityClass())) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * A page with no successor returns null. This covers Ending, LoginOptions, FbMissingEmail and
	 * a null argument, and startPage turns null into the Tutorial page.
	 */
	public PreLoginPageType getNextPage(PreLoginPageType currentPage) {
		DebugLog.logVerbose(
				"appreg",
				"getNextPage,  currentPage: "
						+ (currentPage != null ? currentPage.name() : "null"));

		PreLoginPageType nextPage = null;

		if (currentPage == null) {
			return null;
		}

		switch (currentPage) {
		case Beginning:
			nextPage = PreLoginPageType.Tutorial;
			break;

		case Tutorial:
			nextPage = PreLoginPageType.Registration1PictureSearchDate;
			break;

		case Registration1PictureSearchDate:
			nextPage = PreLoginPageType.Registration1SignUp;
			break;

		// All three ways of finishing an account share the same next step: the referral page if
		// shouldShowReferral is true, otherwise Ending.
		case Registration1SignUp:
		case UpdateFacebookAfterLogin:
		case GooglePlusNeedMoreInfo:
			nextPage = shouldShowReferral() ? PreLoginPageType.Referral2
					: PreLoginPageType.Ending;
			break;

		case Referral2:
			nextPage = PreLoginPageType.Ending;
			break;

		default:
			break;
		}

		return nextPage;
	}

	/**
	 * True only when referral is enabled and either location is unavailable or
	 * referral-with-location is enabled. For example, with referral enabled, location available
	 * and the with-location flag off, the result is false, so the flow goes straight to Ending.
	 */
	public static boolean shouldShowReferral() {
		return ServerConfigManager.getInstance().getConfig().isReferralEnabled()
				&& (!LocationService.isLocationAvailable(AppController.getCtx()) || ServerConfigManager
						.getInstance().getConfig().isReferralWithLocationEnabled());
	}

	public static RegistrationFlowManager getInstance() {
		if (instance == null) {
			instance = new RegistrationFlowManager();
		}

		return instance;
	}

	/**
	 * The activity serves both as the task host and as the target that receives dialogs and
	 * results.
	 */
	public static void signUp(RegistrationBaseActivity activity) {
		DebugLog.logVerbose("appreg", "signUp()!!!");

		new SignUpTask(activity, activity).execute(new Void[0]);

	}

	static class SignUpTask extends
			CancelableTask<Void, Void, LoginOutcome> {

		private RegistrationBaseActivity activity;

		public SignUpTask(ActivityTaskHost host,
				RegistrationBaseActivity activity) {
			super(host);
			this.activity = activity;
		}

		/**
		 * Runs on the UI thread before the background work starts. It shows the progress dialog
		 * through the inherited callback, cast to the registration activity.
		 */
		@Override
		protected void onPreExecute() {
			((RegistrationBaseActivity) callback)
					.showDialog(RegistrationBaseActivity.DIALOG_PROGRESS);
		}

		@Override
		protected LoginOutcome doInBackground(Void... args) {
			// The outcome is fully handled inside this call, on the background thread, so the
			// returned value carries nothing.
			registerWithPreLoginParams(activity, activity, activity);
			return null;
		}

	}

	/**
	 * Reports that sign-up has started, registers with the parameters stored before login, and
	 * passes the result on with signup set to true, so a success builds the new profile.
	 */
	private static void registerWithPreLoginParams(BaseActivity activity,
			PurchaseCallback callback, ComponentSettings settings) {
		settings.onSignUpStarted();

		LoginParams params = LoginParams.loadPreLogin();
		LoginOutcome outcome = LoginManager.registerUser(params);
		handleLoginResult(params, outcome, activity, callback, true);
	}

	/**
	 * The access token is the task's single argument and arrives as args[0].
	 */
	public static void startFacebookLogin(RegistrationBaseActivity activity,
			String accessToken) {
		new FacebookLoginTask(activity).execute(accessToken);
	}

	static class FacebookLoginTask
			extends CancelableTask<String, LoginOutcome, LoginOutcome>
	{

		@Override
		protected void onPreExecute() {
			((RegistrationBaseActivity) callback).showLoginProgress();
		}

		@Override
		protected LoginOutcome doInBackground(String... args) {
			loginWithToken((RegistrationBaseActivity) callback,
					(RegistrationBaseActivity) callback, args[0]);
			return null;
		}

		public FacebookLoginTask(ActivityTaskHost host) {
			super(host);
		}

	}

	/**
	 * signup is false here, so a successful login takes the onLoginSuccess path, while
	 * NOT_REGISTERED goes on to registration.
	 */
	private static void loginWithToken(BaseActivity activity,
			PurchaseCallback callback, String accessToken) {

		LoginParams params = LoginParams.createFacebook(accessToken);
		LoginOutcome outcome = LoginManager.loginWithRemember(activity, params);
		handleLoginResult(params, outcome, activity, callback, false);
	}

	/**
	 * Reached when a Facebook login finds no account. If an email is required and the token's
	 * email is not valid, the email screen opens instead of registering. Otherwise the user is
	 * registered and each outcome goes to its callback, with SUSPICIOUS leading to captcha in
	 * sign-up mode.
	 */
	private static void handleFacebookNotRegistered(BaseActivity activity,
			PurchaseCallback callback, LoginParams params) {
		if (emailRequired && !AppUtils.isValidEmail(params.getEmail())) {
			startEmailActivity(activity);
		} else {
			LoginOutcome outcome = LoginManager.registerUser(params);

			if (LoginManager.Results.SUCCESSFUL_REGISTERED.equals(outcome
					.getResults())) {
				EventLogger.getInstance().logEvent("Facebook Signup",
						new String[] {});
				callback.onFacebookAccountCreated();
			} else if (LoginManager.Results.SUCCESSFUL.equals(outcome
					.getResults())) {
				callback.onExistingAccountLoggedIn();
			} else if (LoginManager.Results.SUSPICIOUS.equals(outcome
					.getResults())) {
				DebugLog.logVerbose("appcaptcha", "going in captcha from fb");
				SoapCalls.setStateFlag(true);
				CaptchaWebActivity.start(activity, params,
						outcome.getCaptchaSessionId(), true);
			} else {
				callback.onRefused(outcome.getMessage(), params);
			}
		}
	}

	/**
	 * Posts the launch to the UI thread because callers include the background tasks. When it is
	 * called from the UI thread, the runnable runs at once.
	 */
	public static void startEmailActivity(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(activity,
						FacebookRegistrationEmailActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Usually runs on a task's background thread, which is why the sign-up tracker call is posted
	 * to the UI thread. A SUCCESSFUL or SUCCESSFUL_REGISTERED outcome with signup true builds the
	 * profile and logs the registration; with signup false it logs "Facebook Sign In" and calls
	 * onLoginSuccess.
	 */
	public static void handleLoginResult(LoginParams params,
			LoginOutcome outcome, final BaseActivity activity,
			PurchaseCallback callback, boolean signup) {

		DebugLog.logVerbose("appreg",
				"doAfterLogin: " + outcome.getResults().name());

		switch (outcome.getResults()) {
		case CONNECTION_FAIL:
			callback.onConnectionFailure(params);
			break;
		case SUCCESSFUL_REGISTERED:
		case SUCCESSFUL:
			if (signup) {
				createUserProfile(params, callback);
				EventLogger.getInstance().logRegistration(
						UserService.getCurrentUserId());
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						KochavaTracker.getInstance(activity).trackSignUp(
								activity, UserService.getCurrentUserId());
					}
				});
			} else {
				EventLogger.getInstance().logEvent("Facebook Sign In",
						new String[] {});
				onLoginSuccess(params, callback);
			}
			break;
		case UNSUCCESSFUL:
			// The server message is reworded for the user, so "Username not found" is shown as
			// "Email not found".
			callback.onRefused(outcome.getMessage().toString()
					.replace("Username", "Email"), params);
			break;
		case SERVER_DOWN:
			callback.onServerDown(params);
			break;
		case NOT_REGISTERED:
			handleFacebookNotRegistered(activity, callback, params);
			break;
		case SUSPICIOUS:
			DebugLog.logVerbose("appcaptcha", "going in captcha");
			// The captcha flag and the captcha screen both follow the signup argument, so login
			// attempts open captcha in login mode.
			SoapCalls.setStateFlag(signup);
			CaptchaWebActivity.start(activity, params,
					outcome.getCaptchaSessionId(), signup);
			break;
		// Any other outcome: Facebook attempts get an empty refusal, and all others are treated as
		// the server being down.
		default:
			if (params.isFacebook()) {
				callback.onRefused("", params);
			} else {
				callback.onServerDown(params);
			}
		}
	}

	/**
	 * Turns the stored profile into a User, saves its search preferences, uploads the pending
	 * picture, marks this as the first login, handles any pending invite, sends the completion
	 * funnel event, reloads the config and refreshes the profile. onAccountCreated is called only
	 * after all of these steps.
	 */
	private static void createUserProfile(LoginParams params,
			PurchaseCallback callback) {
		User user = new User();
		user.setFirstName(params.getProfile().name);
		user.setSex(SexAgeUtils.sexIdToValue(params.getProfile().gender));
		user.setBirthdayDate(params.getProfile().birthday);
		user.setInterestedIn(params.getProfile().interestedIn);
		// The search "interested in" value copies the user's own gender: 2 stays 2, 1 stays 1 and
		// any other value becomes 0.
		if (params.getProfile().gender == 2) {
			user.setSearchUsersInterestedIn(2);
		} else if (params.getProfile().gender == 1) {
			user.setSearchUsersInterestedIn(1);
		} else {
			user.setSearchUsersInterestedIn(0);
		}
		user.setSearchUsersOfSex(params.getProfile().interestedIn);
		user.setSearchLevel(params.getProfile().searchLevel);
		user.setSearchMinAge(params.getProfile().searchMinAge);
		user.setSearchMaxAge(params.getProfile().searchMaxAge);
		user.setEthnicity(0);
		user.setSearchEthnicityMulti(ArrayConverter
				.joinIntArray(new int[] { Ethnicity.DONT_CARE.getId() }));

		// The search preferences are saved from the fields set so far; the email notification
		// setting is assigned only afterwards.
		new SearchPrefs(user).saveAndRefresh(AppController.getApp()
				.getApplicationContext());

		user.setHasEmailNotification(params.getProfile().emailNotifications);

		uploadPendingPicture();

		FirstLoginState.getInstance().setFirstLogin(true);

		AdReferrer.getInstance().acceptInviteIfPending();
		AdReferrer.getInstance().submitInviteUrl();

		// Type 1 for Facebook parameters and 0 otherwise, matching the codes the landing page
		// uses.
		JSONObject json = AnalyticsJsonBuilder
				.buildTypedMessage(params.isFacebook() ? 1 : 0);
		AnalyticsJsonBuilder.sendJson(
				"funnel.signup.android.complete.end",
				json);

		// The sign-up path calls loadConfigAsync, while the login path in onLoginSuccess calls
		// loadConfig before it reports.
		ServerConfigLoader.getInstance().loadConfigAsync();

		DebugLog
				.logVerbose("appreg",
						"updateCurrentUserProfileInfo in doAfterSuccess, RegistrationFlowManager");
		UserService.updateCurrentUserProfile();

		DebugLog.logVerbose("appreg", "onSuccess() from doAfterSuccess");
		callback.onAccountCreated();
	}

	private static void onLoginSuccess(LoginParams params,
			PurchaseCallback callback) {

		ServerConfigLoader.getInstance().loadConfig();
		callback.onExistingAccountLoggedIn();
	}

	// temp user profile
	public void savePreloginProfile(String name, String birthDay,
			boolean imageCropped, boolean wantsEmailNotifications) {
		// Mode 0 is Context.MODE_PRIVATE. apply writes in the background. The "hasimage" value
		// saved here decides whether uploadRegistrationPicture does anything.
		SharedPreferences.Editor editor = AppController.getApp()
				.getApplicationContext().getSharedPreferences(
						"prelogin_shared_prefs", 0).edit();

		editor.putString("birthday", birthDay);
		editor.putBoolean("hasimage", imageCropped);
		editor.putString("name", name);
		editor.putBoolean("emailNotifications", wantsEmailNotifications);
		editor.apply();
	}

	public void savePreloginGenderSearch(int gender, int searching) {
		SharedPreferences.Editor editor = AppController.getApp()
				.getApplicationContext().getSharedPreferences(
						"prelogin_shared_prefs", 0).edit();

		editor.putInt("gender", gender);
		editor.putInt("searching", searching);
		editor.apply();
	}

	/**
	 * Writes to the same preferences file as the other save methods, but through the caller's
	 * context rather than the application context.
	 */
	public void savePreloginCredentials(Context ctx, String email,
			String password, boolean isFb, String fbAccessToken) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"prelogin_shared_prefs", 0).edit();

		editor.putString("prelogin_email", email);
		editor.putString("prelogin_password", password);
		editor.putString("prelogin_token", fbAccessToken);
		editor.putBoolean("prelogin_facebook", isFb);

		editor.apply();
	}

	public static boolean uploadPendingPicture() {
		return uploadRegistrationPicture(false);
	}

	/**
	 * Optional crop rectangle; it is passed on to the upload only when it is set.
	 */
	public static Rect pictureBounds = null;

	/**
	 * Returns false when no image was marked. Otherwise it uploads, reads the first
	 * "ax21:description" element of the XML reply as JSON, and caches a Picture with user id 0 in
	 * AppController. For example, {"PictureId":42,"url":"…"} caches picture 42. Parse failures are
	 * logged, and the method returns true once the upload has been attempted.
	 */
	public static boolean uploadRegistrationPicture(boolean forceInside) {
		SharedPreferences prefs = AppController.getApp()
				.getSharedPreferences("prelogin_shared_prefs", 0);
		if (!prefs.getBoolean("hasimage", false)) {
			return false;
		}

		DebugLog.logVerbose("appreg", "uploading image...");

		PictureUploadAtom upload = PictureUploadAtom
				.create(UploadType.PROFILE);
		if (pictureBounds != null) {
			upload.setBounds(pictureBounds);
		}

		String response = RestPictureUploadTask.uploadPicture(upload,
				null).getMessage();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the response is server data, so entity references are not expanded
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(
					response.getBytes()));
			org.w3c.dom.Element element = doc.getDocumentElement();
			org.w3c.dom.NodeList nodeList = element
					.getElementsByTagName("ax21:description");
			// If no description element exists, item(0) is null and the NullPointerException is
			// logged below.
			String content = nodeList.item(0).getFirstChild().getNodeValue();
			org.json.JSONObject json = new org.json.JSONObject(content);
			long pictureId = json.getLong("PictureId");
			String url = json.getString("url");

			Picture newPicture = new Picture();
			newPicture.setUrl(url);
			newPicture.setPictureId(pictureId);
			newPicture.setUserId(0L);

			AppController.registrationCachePicture = newPicture;
		} catch (SAXException e) {
			DebugLog.logError("apperror", e.getMessage(), e);
		} catch (IOException e) {
			DebugLog.logError("apperror", e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			DebugLog.logError("apperror", e.getMessage(), e);
		} catch (JSONException e) {
			DebugLog.logError("apperror", e.getMessage(), e);
		} catch (NullPointerException e) {
			DebugLog.logError("apperror", e.getMessage(), e);
		}
		return true;
	}

	/**
	 * The step after Beginning is Tutorial, so this opens the landing page with REORDER_TO_FRONT
	 * and then, if requested, finishes the calling activity.
	 */
	public void startRegistrationFlow(Activity currentActivity,
			boolean closeCurrentActivity) {
		PreLoginPageType nextPageType = getInstance().getNextPage(
				PreLoginPageType.Beginning);

		Intent intent = new Intent();
		if (intent != null) {
			intent.setClass(currentActivity, nextPageType.getActivityClass());
		}

		DebugLog.logVerbose("appreg",
				"starting reg flow: "
						+ nextPageType.getActivityClass().getCanonicalName());

		if (nextPageType.shouldReuseActivity()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		currentActivity.startActivity(intent);

		if (closeCurrentActivity) {
			currentActivity.finish();
		}
	}

	/**
	 * An activity that is not a registration page has no current type and gets a null next page,
	 * so startPage opens the Tutorial page.
	 */
	public boolean proceedToNextPage(BaseActivity currentActivity, Bundle bundle) {
		PreLoginPageType currentPageType = PreLoginPageType.findByClass(currentActivity);
		PreLoginPageType nextPageType = getInstance().getNextPage(
				currentPageType);

		return startPage(nextPageType, currentActivity, bundle);
	}

	/**
	 * Always returns true. There are three branches: no next page opens Tutorial, referral and
	 * ending go through IntentRouter, and every other page opens its activity directly.
	 */
	public boolean startPage(PreLoginPageType nextPageType,
			BaseActivity currentActivity, Bundle bundle) {
		Intent intent;
		if (nextPageType == null) {
			intent = new Intent(currentActivity,
					PreLoginPageType.Tutorial.getActivityClass());
			currentActivity.startActivity(intent);
		} else if (nextPageType == PreLoginPageType.Referral2 || nextPageType == PreLoginPageType.Ending) {
			// Ending is just the last step before main activity

			intent = new Intent();

			// special case for the referral, goes through IntentRouter
			switch (nextPageType) {
			case Referral2:
				intent.putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE", InviteFriendsFlow.REGISTRATION);
				intent.setClass(currentActivity, IntentRouter.class);
				intent.putExtra("nextActivity", IntentRouter.INVITE_FRIENDS);
				break;
			case Ending:
				intent.setClass(currentActivity, IntentRouter.class);
				intent.putExtra("nextActivity", IntentRouter.REGISTRATION_END);
				break;
			default:
				break;
			}
			// CLEAR_TOP is applied to both the referral and the ending routes before IntentRouter
			// starts them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DebugLog.logVerbose("appreg",
					"starting findFlirts with CLEAR_TASK");
			IntentRouter.startNextActivity(intent, currentActivity);

		} else {
			// With inviteFriendsEnabled set, the step from the picture page to the sign-up page is
			// replaced by the invite-friends screen routed through IntentRouter.
			if (PreLoginPageType.findByClass(currentActivity) == PreLoginPageType.Registration1PictureSearchDate
					&& nextPageType == PreLoginPageType.Registration1SignUp
					&& RegistrationFlowManager.inviteFriendsEnabled) {
				intent = new Intent(currentActivity, IntentRouter.class);
				intent.putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE", InviteFriendsFlow.REGISTRATION);
				intent.putExtra("nextActivity", IntentRouter.INVITE_FRIENDS);
				IntentRouter.startNextActivity(intent, currentActivity);
			} else {
				intent = new Intent(currentActivity,
						nextPageType.getActivityClass());
				if (nextPageType.shouldReuseActivity()) {
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				// The prefill bundle is attached even when it is null.
				intent.putExtra("REGISTRATION_PREFILL_BUNDLE", bundle);

				currentActivity.startActivity(intent);
			}
		}

		return true;
	}

	public Intent createHaveAccountIntent(Context context,
			PreLoginPageType current) {
		// Opens HaveAccount with SHOULD_PROCEED_DIRECTLY_TO_FIND_FLIRTS set to true.
		Intent intent = new Intent(context, HaveAccount.class);
		intent.putExtra("SHOULD_PROCEED_DIRECTLY_TO_FIND_FLIRTS",
				true);

		return intent;
	}

	/**
	 * False by default. When set, handleFacebookNotRegistered sends users without a valid email to
	 * the email screen instead of registering them.
	 */
	public static boolean emailRequired = false;
	/**
	 * False by default. startPage reads it to decide whether invite-friends is inserted before the
	 * sign-up page.
	 */
	public static boolean inviteFriendsEnabled = false;

}
