/*
 * Drives Google sign-up and login against the server from one activity, running each network call
 * on an AsyncTask and passing results along through callback objects. Registration posts the
 * account data, then its GooglePlusRegisterCallback starts a login task, and a successful login
 * starts UploadPictureTask, which starts the session, optionally uploads the picture and moves to
 * the ending page. A plain login goes from the login task straight to the upload task and then to
 * the next activity through IntentRouter. When the server JSON carries status_code 53, either task
 * opens CaptchaWebActivity, and onActivityResult resumes the flow, using pendingRegisterCallback
 * for registrations. At most one task of each kind is tracked, since starting one cancels a
 * running task of the same kind. The static loginWithGoogleAccount logs in on the calling thread
 * with the stored account and a freshly fetched OAuth token.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.activities.registrationflow.RegistrationFlowManager;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.GooglePlusSignInHelper.GooglePlusData;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the Google+ sign-up and login flows. The requests run in AsyncTasks; a captcha barrier
 * sends the user to CaptchaWebActivity. The possible outcomes are:
 *     Register + Upload Picture + Login
 *     Login
 *     - OR -
 *     Barrier (show Captcha View)
 */
public class GooglePlusLoginController
{
    /**
     * The caller's optional login listener; every place that notifies it checks for null first.
     */
    private LoginCallback loginCallback;
    /**
     * The caller's optional registration listener, forwarded to by GooglePlusRegisterCallback and
     * checked for null before each call.
     */
    private RegisterCallback registerCallback;
    /**
     * Context for toasts, page starts and the captcha launch; it is finished once the flow moves
     * on to the ending page or the next activity.
     */
    private BaseActivity activity;
    /**
     * The most recently started task of each kind; a new start cancels the old one if it is still
     * running, and cancelPendingTasks nulls only running ones.
     */
    private RegisterGooglePlusTask registerTask = null;
    private UploadPictureTask uploadTask = null;
    private LoginGooglePlusTask loginTask = null;
    /**
     * Saved by RegisterGooglePlusTask right before it opens the captcha page for a registration,
     * so onActivityResult can resume that registration; it is never cleared.
     */
    private RegisterCallback pendingRegisterCallback;
    
    /**
     * @param activity Calling activity.
     * @param registercallback Notified about the registration, may be null.
     * @param logincallback Notified about the login, may be null.
     */
    public GooglePlusLoginController(BaseActivity activity, RegisterCallback registercallback, LoginCallback logincallback)
    {
        // Either callback may be null; no work starts until one of the public flow methods is
        // called.
        this.activity = activity;
        this.loginCallback = logincallback;
        this.registerCallback = registercallback;
    }
    
    /**
     * Register a user and login. The request will be managed in an AsyncTask.
     * @param data GooglePlusData, see GooglePlusSignInHelper
     * @param hasPicture Indicates there is a picture uploaded or not.
     */
    public void registerAndLogin(GooglePlusData data, boolean hasPicture)
    {
        // The picture flag is inverted here: the register request gets hasPicture as given, while
        // the callback and so the later UploadPictureTask get !hasPicture. For example,
        // hasPicture=true sends true to socialRegister and later skips the separate upload, while
        // false sends false and then uploads the registration picture after login.
        RegisterCallback registercallback = new GooglePlusRegisterCallback(data, !hasPicture);
        startRegisterTask(data, registercallback, hasPicture);
    }
    
    /**
     * Register a user. The request will be managed in an AsyncTask.
     * @param data GooglePlusData, see GooglePlusSignInHelper
     * @param registercallback What to call to trigger the subsequent Login.
     * @param hasPicture Indicates there is a picture uploaded or not.
     */
    public void startRegisterTask(GooglePlusData data, RegisterCallback registercallback, boolean hasPicture)
    {
        // Cancelling with true may interrupt the old task's thread, and a cancelled AsyncTask
        // skips onPostExecute, so the old callback never receives a result.
        if(registerTask!=null && registerTask.getStatus().equals(AsyncTask.Status.RUNNING))
            registerTask.cancel(true);
        
        // onPreExecute calls registercallback.onRegisterStarted on the calling thread before
        // doInBackground runs, so the callback must not be null; data arrives as params[0].
        registerTask = new RegisterGooglePlusTask(registercallback, hasPicture);
        registerTask.execute(data);
    }
    
    /**
     * Marks the user as logged in and stores the session for the given account.
     */
    public static void completeLogin(Context context, String sessionid, String accountname)
    {
        // Order matters: the login flags are set first, then the session id and account are
        // persisted, and finally the session id is handed to SoapCalls for later requests. This
        // runs on the main thread from startUploadTask and on a background thread from
        // loginWithGoogleAccount.
        LoginManager.saveLoginPrefs(context, true);
        AppController.setLoggedIn(true);
        initSession(context, sessionid, accountname);
        SoapCalls.setSessionId(sessionid);
    }

    /**
     * Stores the session and the type of login performed.
     */
    private static void initSession(Context context, String sessionid, String accountname)
    {
        // Persists the session id together with the account name, then records the fixed access
        // type 3 for this login route.
        LoginPrefs.saveLogin(context, sessionid, accountname);
        LoginPrefs.setLoginAccessType(context, 3);
    }
    
    /**
     * Create and start a UploadPictureTask after a successful Login request.
     * @param loginResult The result of a successful login request.
     * @param newuser Set to true when a user is registered on this device before completing this step.
     * @param hasPicture If there is a picture to upload for this user.
     * @param data GooglePlusData, see GooglePlusSignInHelper
     */
    private void startUploadTask(LoginRestCalls.CallResult loginResult, boolean newuser, boolean hasPicture, GooglePlusData data)
    {
        // CallResult.errorDetail carries the server "message".
        completeLogin(activity, loginResult.sessionId, data.accountName);
        // The session is already stored by completeLogin on the main thread before any background
        // work, so it stays saved even if the upload task is later cancelled; only freshly
        // registered users restart the nag timer and get their first challenge time set to -1.
        if(newuser)
        {
            NagTimer.startNagTimer();
            DarwinChallengeManager.getInstance().setFirstChallengeTime(-1L);
        }
        
        // Same cancel-then-replace pattern as the other tasks; a cancelled upload task never
        // reaches onPostExecute and so never navigates.
        if(uploadTask!=null && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING))
            uploadTask.cancel(true);
        // loginResult must carry a sessionId, because doInBackground starts the session with it;
        // hasPicture becomes the task's uploadPicture flag.
        uploadTask = new UploadPictureTask(loginResult, newuser, hasPicture);
        uploadTask.execute();
    }
    
    /**
     * If a new user is registered and logged in, redirect to the registration completed.
     */
    private void proceedToEndingPage()
    {
        // Picks the referral page when RegistrationFlowManager says a referral should be shown,
        // otherwise the plain ending page.
        RegistrationFlowManager.PreLoginPageType endingType;
        if(RegistrationFlowManager.shouldShowReferral())
            endingType = RegistrationFlowManager.PreLoginPageType.Referral2;
        else
            endingType = RegistrationFlowManager.PreLoginPageType.Ending;
        RegistrationFlowManager.getInstance().startPage(endingType, this.activity, null);
        // Finishing after starting the page removes the registration activity from the back stack.
        this.activity.finish();
    }
    
    /**
     * If an existing user is logging in, continue to the next activity.
     * @param islogin True indicating user logged in manually.
     */
    private void launchNextActivity(boolean islogin)
    {
        // CLEAR_TOP together with AFTER_LOGIN lets IntentRouter decide the post-login screen; the
        // only caller passes true for isExplicitLogin.
        Intent intent = new Intent(this.activity, IntentRouter.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("nextActivity", IntentRouter.AFTER_LOGIN);
        intent.putExtra("isExplicitLogin", islogin);
        IntentRouter.startNextActivity(intent, this.activity);
        this.activity.finish();
    }
    
    /**
     * If a error occurs during login/registration and the request result is available, parse it and
     * log it. On any error the analytics event is logged.
     * 
     * @param message Any preceeding message from the client to use as a base. Example: "onLoginFail".
     * @param result The call result from the request on which to parse the errorDetail/body.
     */
    private void reportError(String message, LoginRestCalls.CallResult result)
    {
        // Precedence is errorDetail, then raw body, then the given message; for example a result
        // with null errorDetail and body "oops" sends "oops", while a null result keeps
        // "onLoginFail".
        if(result!=null)
        {
            if(result.errorDetail!=null)
                message = result.errorDetail;
            else if(result.body!=null)
                message = result.body;
        }
        // Both login and registration failures are sent under the same name,
        // "funnel.signup.android.complete.error".
        JSONObject result_json = AnalyticsJsonBuilder.buildErrorMessage(message, null, 2);
        AnalyticsJsonBuilder.sendJson(this.getFunnelEventName() + ".error", result_json);
    }
    
    /**
     * Logs in with the Google account stored in the login preferences, using a token fetched
     * from GoogleAuthUtil. Should be called off the main thread.
     * @param context The activity context.
     * @return The login call result, or null when there is no context, no token or no response.
     */
    public static LoginRestCalls.CallResult loginWithGoogleAccount(Context context)
    {
        // Stays null when context is null, when no token is obtained, or when socialLogin returns
        // nothing.
        LoginRestCalls.CallResult result = null;
        if(context!=null)
        {
            // Reads the account from the "email" key of LOGIN_PREFS; an absent key yields "",
            // which is still passed to getToken.
            SharedPreferences sp = context.getSharedPreferences("LOGIN_PREFS", 0);
            String accountname = sp.getString("email", "");
            String token = null;
            Context context_update = context;
            // Prefers the application context for the token request, falling back to the given
            // context when it has none.
            if(context.getApplicationContext()!=null)
                context_update = context.getApplicationContext();
            try
            {
                // getToken blocks on network I/O, so this method must run off the main thread; the
                // scope string asks for the plus.login OAuth2 scope.
                token = GoogleAuthUtil.getToken(context_update, accountname, "oauth2:https://www.googleapis.com/auth/plus.login");
            }
            catch (IOException e)
            {
                // An IOException is only printed, while the other three exception types are also
                // sent to CrashReporter; in every case token stays null and no login request is
                // made.
                e.printStackTrace();
            }
            catch (GoogleAuthException e)
            {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            if(token!=null)
            {
                // Uses the three-argument socialLogin, sending only the provider name, token and
                // account, unlike the fuller call in LoginGooglePlusTask.
                result = LoginRestCalls.socialLogin("google", token, accountname);
                if(result!=null)
                {
                    if(result.body!=null)
                    {
                        try
                        {
                            // optString returns "" for a missing key, so sessionId and errorDetail
                            // are never null after this; a non-JSON body throws before either is
                            // set and leaves json null.
                            result.json = new JSONObject(result.body);
                            result.sessionId = result.json.optString("session_id");
                            result.errorDetail = result.json.optString("message");
                            // The login is persisted only for a non-empty session id; the result
                            // is returned either way so the caller can inspect statusCode and
                            // errorDetail.
                            if(result.sessionId!=null && !result.sessionId.isEmpty())
                                completeLogin(context, result.sessionId, accountname);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs for every non-null context, so a missing token is logged as an unexpected error
            // through the null-result branch.
            GooglePlusLoginController.logLoginResult(result);
        }
        return result;
    }
    
    /**
     * @return String Funnel name.
     */
    private String getFunnelEventName()
    {
        // Fixed funnel prefix shared by the ".end" event in UploadPictureTask and the ".error"
        // event in reportError.
        return "funnel.signup.android.complete";
    }
    
    /**
     * Show the user a toast message relating to a failed login or a failed registration.
     * @param endpoint The endpoint that failed, example: "auth/social-register".
     * @param result The result of the failed endpoint, may be null.
     */
    private void showErrorToast(String endpoint, LoginRestCalls.CallResult result)
    {
        // The endpoint only picks a default string resource; any other endpoint leaves message
        // null unless the result supplies one.
        String message = null;
        if(endpoint.equals("auth/social-register"))
            message = activity.getResources().getString(R.string.signup_error);
        else if(endpoint.equals("auth/social-login"))
            message = activity.getResources().getString(R.string.login_error);
        // A non-empty server message overrides the default; for example endpoint
        // "auth/social-login" with errorDetail "" shows the login_error string, and with "Banned"
        // shows "Banned".
        if(result!=null && result.errorDetail!=null && result.errorDetail.length()>0)
            message = result.errorDetail;
        if(message!=null)
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        else
            DebugLog.logError("gplusflow","GPLM.showErrorToast() no message to display");
    }
    
    /**
     * Logs in the given Google+ user. The request will be managed in an AsyncTask.
     */
    public void loginWithGooglePlus(GooglePlusData data)
    {
        // Success continues to UploadPictureTask as an existing user with no picture; failure may
        // open the more-info page, as handled in GooglePlusLoginCallback.
        LoginCallback logincallback = new GooglePlusLoginCallback(data);
        startLoginTask(data, logincallback);
    }
    
    /**
     * Starts the login task, cancelling a running one. On captcha barrier it will navigate the user to the captcha
     * barrier activity.
     * @param logincallback Receives the login result.
     */
    public void startLoginTask(GooglePlusData data, LoginCallback logincallback)
    {
        // A running login task is cancelled so that only the newest one can deliver a result to
        // its callback.
        if(loginTask!=null && loginTask.getStatus().equals(AsyncTask.Status.RUNNING))
            loginTask.cancel(true);
        loginTask = new LoginGooglePlusTask(data, logincallback);
        loginTask.execute();
    }
    
    /**
     * Log specific analytics events considering the result from the JSON call.
     * @param result The call result.
     */
    private static void logLoginResult(LoginRestCalls.CallResult result)
    {
        // 401 must be tested before the general >=300 branch because it falls in that range too;
        // for example 500 logs an unexpected error, 401 a bad token, and 200 a success even
        // without a session id.
        if(result==null)
        {
            EventLogger.getInstance().logEvent("Google Plus - Login Unexpected Error", new String[]{});
        }
        else if(result.statusCode==401)
        {
            EventLogger.getInstance().logEvent("Google Plus - Login Bad Token", new String[]{});
        }
        else if(result.statusCode>=300)
        {
            EventLogger.getInstance().logEvent("Google Plus - Login Unexpected Error", new String[]{});
        }
        else
        {
            EventLogger.getInstance().logEvent("Google Plus - Logged In Successfully", new String[]{});
        }
    }
    
    /**
     * On a 401 login error the user is asked for more information. This opens the page requesting it.
     * @param data Handed to the page for the registration.
     */
    public void requestMoreInfo(GooglePlusData data)
    {
        // The data travels as a Parcelable under "GOOGLE_PLUS_DATA" so the more-info page can
        // carry on the registration; the current activity is not finished.
        Bundle extras = new Bundle();
        extras.putParcelable("GOOGLE_PLUS_DATA", data);
        RegistrationFlowManager.getInstance().startPage(RegistrationFlowManager.PreLoginPageType.GooglePlusNeedMoreInfo, this.activity, extras);
    }
    
    /**
     * Cancel any pending tasks on this controller.
     */
    public void cancelPendingTasks()
    {
        // Only tasks still running are cancelled and forgotten; finished ones keep their
        // reference, which is harmless since each start replaces it.
        if(loginTask!=null && loginTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            loginTask.cancel(true);
            loginTask = null;
        }
        if(uploadTask!=null && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        if(registerTask != null && registerTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            registerTask.cancel(true);
            registerTask = null;
        }
    }
    
    /**
     * Handles the result of the captcha screen.
     * @return true when the result belonged to the captcha flow.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 21521 is treated as a captcha result; any other code returns false and
        // leaves the intent to the caller.
        boolean hasreg = requestCode==21521;
        if (hasreg)
        {
            // A non-null intent without the Google data extra is not claimed, while a null intent
            // is still handled as a captcha result with a null call result.
            if(data!=null && !data.hasExtra(CaptchaWebActivity.plusDataExtra))
                hasreg = false;
            else
            {
                LoginRestCalls.CallResult result = null;
                if(data!=null)
                    result = data.getParcelableExtra(CaptchaWebActivity.callResultExtra);
                // A missing intent or EXTRA_IS_REGISTER flag is treated as a login result.
                if(data!=null && data.getBooleanExtra(CaptchaWebActivity.isCreationExtra, false))
                {
                    // For a registration, a non-empty session id from the captcha page replaces
                    // the SoapCalls session before the pending register callback resumes, which
                    // for GooglePlusRegisterCallback goes on to start the login.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        GooglePlusData usersdata = data.getParcelableExtra(CaptchaWebActivity.plusDataExtra);
                        String sessionid = data.getStringExtra(CaptchaWebActivity.sessionIdExtra);
                        if(!StringUtils.isEmpty(sessionid))
                            SoapCalls.setSessionId(sessionid);
                        if(this.pendingRegisterCallback!=null)
                            this.pendingRegisterCallback.onRegisterSuccess();
                    }
                    else
                    {
                        // The call result from the captcha page, possibly null, is passed on so
                        // the failure handler can show its message.
                        if(this.pendingRegisterCallback!=null)
                            this.pendingRegisterCallback.onRegisterFailed(result);
                    }
                }
                else
                {
                    // A successful captcha login continues as an existing user without a picture;
                    // the result from the captcha page must carry the session id that
                    // startUploadTask stores.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        GooglePlusData usersdata = data.getParcelableExtra(CaptchaWebActivity.plusDataExtra);
                        startUploadTask(result, false, false, usersdata);
                    }
                    else
                    {
                        // Failure here notifies only the caller's optional loginCallback, since
                        // the callback originally given to startLoginTask is not kept.
                        if(loginCallback!=null)
                            loginCallback.onLoginFailed(result);
                        showErrorToast("auth/social-login", result);
                        reportError("onLoginFail", result);
                    }
                }
            }
        }
        return hasreg;
    }
    
    /**
     * onRegisterStarted runs on the main thread from onPreExecute; success and failure come from
     * onPostExecute or onActivityResult, and the failure result may be null.
     */
    public interface RegisterCallback
    {
        public void onRegisterStarted();
        public void onRegisterSuccess();
        public void onRegisterFailed(LoginRestCalls.CallResult result);
    }
    
    /**
     * Results from LoginGooglePlusTask count as success only with a non-empty sessionId; a failure
     * result may be null.
     */
    public interface LoginCallback
    {
        public void onLoginStarted();
        public void onLoginSuccess(LoginRestCalls.CallResult result);
        public void onLoginFailed(LoginRestCalls.CallResult result);
    }
    
    /**
     * Finishes the login, uploads the registration picture if asked to and moves on to the next page.
     */
    class UploadPictureTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Set by the constructor; newUser chooses between the ending page and the next activity,
         * and uploadPicture gates the picture upload.
         */
        private boolean newUser = true;
        private boolean uploadPicture = false;
        private LoginRestCalls.CallResult loginResult;

        public UploadPictureTask(LoginRestCalls.CallResult loginResult, boolean newuser, boolean uploadpic)
        {
            this.newUser = newuser;
            this.uploadPicture = uploadpic;
            this.loginResult = loginResult;
        }
        
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Stays false unless the upload runs and reports success, so false also means nothing
            // was uploaded.
            boolean uploadpic = false;
            // Only a freshly registered user gets the profile refreshed before the session starts.
            if(this.newUser)
                UserService.updateCurrentUserProfile();
            
            // Starts the session from the login result and loads server config before any upload,
            // so the upload can use both.
            LoginManager.startSession(activity, this.loginResult.sessionId);
            ServerConfigLoader.getInstance().loadConfig();
            
            if(uploadPicture)
            {
                DebugLog.logVerbose("gplusflow","GPLM > UploadPictureAndRedirectAsyncTask.doInBackground() uploadPic!");
                // Records in the prelogin preferences that an image exists, then uploads the
                // stored registration picture.
                SharedPreferences sharedPrefs = AppController.getApp().getApplicationContext().getSharedPreferences("prelogin_shared_prefs", Activity.MODE_PRIVATE);
                sharedPrefs.edit().putBoolean("hasimage", this.uploadPicture).apply();
                uploadpic = RegistrationFlowManager.uploadRegistrationPicture(true);
            }
            // The funnel ".end" event and the sign-up type are recorded only for new users; any
            // Throwable from setSignUpType is reported to CrashReporter so it cannot abort the
            // task.
            if(this.newUser)
            {
                JSONObject result_json = AnalyticsJsonBuilder.buildTypedMessage(2);
                AnalyticsJsonBuilder.sendJson(getFunnelEventName() + ".end", result_json);
                
                try
                {
                    EventLogger.getInstance().setSignUpType(AppController.getCtx());
                }
                catch(Throwable t)
                {
                    CrashReporter.logException(t);
                }
            }
            return uploadpic;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The upload outcome is only logged; navigation below does not depend on it.
            DebugLog.logError("gplusflow", "GPLM > UploadPictureAndRedirectAsyncTask.onChatRequestsReceived() " + result);
            // New users notify the listener, log the registration and the tracker sign-up with the
            // current user id, then go to the ending page.
            if(this.newUser)
            {
                if(loginCallback!=null)
                    loginCallback.onLoginSuccess(this.loginResult);
                EventLogger.getInstance().logRegistration(UserService.getCurrentUserId());
                KochavaTracker.getInstance(AppController.getCtx()).trackSignUp(AppController.getCtx(), UserService.getCurrentUserId());
                proceedToEndingPage();
            }
            else
            {
                // Existing users wait until the user is loaded before notifying the listener and
                // launching the next activity, so the next screen sees a loaded user.
                UserService.runWhenUserLoaded(AppController.getCtx(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(loginCallback!=null)
                            loginCallback.onLoginSuccess(UploadPictureTask.this.loginResult);
                        launchNextActivity(true);
                    }
                });
            }
        }
    }
    
    /**
     * Posts the registration in the background, logs an analytics event named after the outcome,
     * then on the main thread either opens the captcha page or reports success or failure to its
     * callback.
     */
    class RegisterGooglePlusTask extends AsyncTask<GooglePlusData, Void, LoginRestCalls.CallResult>
    {
        private GooglePlusData googleData;
        private RegisterCallback callback;
        /**
         * Forwarded as the last argument of socialRegister.
         */
        private boolean hasPicture = true;
        
        public RegisterGooglePlusTask(RegisterCallback callback, boolean hasPicture)
        {
            this.callback = callback;
            this.hasPicture = hasPicture;
        }
        
        @Override
        protected void onPreExecute ()
        {
            // The callback is not checked for null, so a task must be built with one.
            callback.onRegisterStarted();
        }

        @Override
        protected LoginRestCalls.CallResult doInBackground(GooglePlusData... params)
        {
            // Only the first argument is used, and it is kept in googleData for onPostExecute and
            // the captcha launch.
            this.googleData = params[0];
            // extraData, which GooglePlusLoginCallback passes to invalidateToken as the auth
            // token, is printed only as "<hidden>".
            DebugLog.logVerbose("gplusflow", "GPLM > RegisterGooglePlusAccountTask.doInBackground() data:{"+
                    this.googleData.givenName+","+this.googleData.accountName+","+this.googleData.birthday+","+this.googleData.gender+","+this.googleData.flags+","+this.googleData.imageUrl+","+(this.googleData.extraData!=null?"<hidden>":"null")+"}");
            LoginRestCalls.CallResult result = LoginRestCalls.socialRegister("google",
                                                                             this.googleData.extraData,
                                                                             this.googleData.accountName,
                                                                             this.googleData.givenName,
                                                                             this.googleData.birthday,
                                                                             this.googleData.gender,
                                                                             this.googleData.flags,
                                                                             this.googleData.imageUrl,
                                                                             hasPicture);
            // A body that is not JSON leaves json null and keeps the raw body for error messages.
            if(result!=null)
            {
                if(result.body!=null)
                {
                    try
                    {
                        result.json = new JSONObject(result.body);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The order matters because 403 and 401 also satisfy >=300; for example HTTP 200 with
            // {"status_code":53} logs a raised barrier, and 200 with a non-JSON body logs a
            // registered user.
            String eventName;
            if(result==null)
                eventName = "Google Plus - Unexpected Signup Error";
            else if(result.statusCode==403)
                eventName = "Google Plus - User Already Registered";
            else if(result.statusCode==401)
                eventName = "Google Plus - Signup Bad Token";
            else if(result.statusCode>=300)
                eventName = "Google Plus - Unexpected Signup Error";
            else if(result.json==null)
                eventName = "Google Plus - User Registered";
            else
            {
                boolean raised = false;
                try
                {
                    // getString coerces a numeric value to its string form, so both 53 and "53"
                    // match; a missing key throws and counts as no barrier.
                    raised = "53".equals(result.json.getString("status_code"));
                }
                catch (JSONException e)
                {
                    // no status_code: no barrier
                }
                if(raised)
                    eventName = "Google Plus - Barrier Raised on Registration";
                else
                    eventName = "Google Plus - User Registered";
            }
            // flags is logged under the key interestedIn, and a null birthday is sent as "".
            EventLogger.getInstance().logEvent(eventName,
                    new String[]{"gender",Integer.toString(this.googleData.gender),
                            "birthday",this.googleData.birthday!=null?this.googleData.birthday:"",
                            "interestedIn",Integer.toString(this.googleData.flags)});
            return result;
        }
        
        @Override
        protected void onPostExecute(LoginRestCalls.CallResult result)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > RegisterGooglePlusAccountTask.onChatRequestsReceived() " + (result==null?"NULL":("code:"+result.statusCode+" response:"+result.body)));
            // A null result goes straight to failure, and every failure handler must accept null.
            if(result==null)
                callback.onRegisterFailed(result);
            else
            {
                if(result.json!=null)
                {
                    // optInt yields 0 for a missing key; status 53 wins regardless of the HTTP
                    // code, storing the session id, saving the callback for onActivityResult and
                    // opening the captcha page in creation mode.
                    if(result.json.optInt("status_code")==53)
                    {
                        result.sessionId = result.json.optString("session_id");
                        pendingRegisterCallback = this.callback;
                        CaptchaWebActivity.startWithGooglePlusData(GooglePlusLoginController.this.activity, result, this.googleData, true);
                        return;
                    }
                    else
                        result.errorDetail = result.json.optString("message");
                }
                // Only HTTP 200 counts as success; for example 201 is reported as a failure.
                if(result.statusCode==200)
                    callback.onRegisterSuccess();
                else
                    callback.onRegisterFailed(result);
            }
        }
    }
    
    /**
     * Chains registration into login and then into the upload task, forwarding each stage to the
     * caller's optional listeners.
     */
    class GooglePlusRegisterCallback implements RegisterCallback
    {
        private GooglePlusData googleData;
        /**
         * Holds the inverted flag from registerAndLogin and decides whether UploadPictureTask
         * uploads the picture.
         */
        private boolean hasPicture = false;
        
        public GooglePlusRegisterCallback(GooglePlusData data, boolean hasPicture)
        {
            this.googleData = data;
            this.hasPicture = hasPicture;
        }
        
        @Override
        public void onRegisterStarted()
        {
            // Forwards the start to the caller's optional register listener.
            if(registerCallback!=null)
                registerCallback.onRegisterStarted();
        }

        @Override
        public void onRegisterSuccess()
        {
            DebugLog.logVerbose("gplusflow", "GPLM > RegisterCallback.onRegisterSuccess() finished");
            // The caller hears of the registration first; the follow-up login then runs with its
            // own callback so its success can start the upload as a new user.
            if(registerCallback!=null)
                registerCallback.onRegisterSuccess();
            LoginCallback logincallback = new LoginCallback()
            {
                @Override
                public void onLoginStarted()
                {
                    if(loginCallback!=null)
                        loginCallback.onLoginStarted();
                }

                @Override
                public void onLoginSuccess(LoginRestCalls.CallResult loginResult)
                {
                    DebugLog.logVerbose("gplusflow", "GPLM > RegisterCallback.onRegisterSuccess() > LoginCallback.onLoginSuccess() finished");
                    // newuser is true here, so the upload task takes the ending-page path and logs
                    // the registration.
                    startUploadTask(loginResult, true, GooglePlusRegisterCallback.this.hasPicture, GooglePlusRegisterCallback.this.googleData);
                }

                @Override
                public void onLoginFailed(LoginRestCalls.CallResult result)
                {
                    DebugLog.logVerbose("gplusflow", "GPLM > RegisterCallback.onRegisterSuccess() > LoginCallback.onLoginFail() " + (result==null?"NULL":("code:"+result.statusCode+" response:"+result.body)));
                    // Unlike GooglePlusLoginCallback, a 401 here shows a toast and reports the
                    // error instead of opening the more-info page.
                    if(loginCallback!=null)
                        loginCallback.onLoginFailed(result);
                    showErrorToast("auth/social-login", result);
                    reportError("onLoginFail", result);
                }
            };
            startLoginTask(this.googleData, logincallback);
        }

        @Override
        public void onRegisterFailed(LoginRestCalls.CallResult result)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > RegisterCallback > RegisterCallback.onRegisterFail() " + (result==null?"NULL":("code:"+result.statusCode+" response:"+result.body)));
            if(registerCallback!=null)
                registerCallback.onRegisterFailed(result);
            // The registration endpoint name selects the signup_error default text when the server
            // gave no message.
            showErrorToast("auth/social-register", result);
            reportError("onRegisterFail", result);
        }
    }
    
    /**
     * Sends the login in the background, logs the analytics result there, then on the main thread
     * opens the captcha page or reports success or failure to its callback.
     */
    class LoginGooglePlusTask extends AsyncTask<Void, Void, LoginRestCalls.CallResult>
    {
        private GooglePlusData googleData;
        private LoginCallback loginCallback;
        
        public LoginGooglePlusTask(GooglePlusData data, LoginCallback callback)
        {
            googleData = data;
            loginCallback = callback;
        }
        
        @Override
        protected void onPreExecute ()
        {
            // The callback is dereferenced without a null check, so the task needs one.
            loginCallback.onLoginStarted();
        }

        @Override
        protected LoginRestCalls.CallResult doInBackground(Void... params)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > LoginGooglePlusAccountTask.doInBackground() data:{"+
                    this.googleData.givenName+","+this.googleData.accountName+","+this.googleData.birthday+","+this.googleData.gender+","+this.googleData.flags+","+this.googleData.imageUrl+","+(this.googleData.extraData!=null?"<hidden>":"null")+"}");
            // Sends the full Google data, with extraData as the token argument, through the
            // eight-argument socialLogin.
            LoginRestCalls.CallResult result = LoginRestCalls.socialLogin("google",
                                                                          this.googleData.extraData,
                                                                          this.googleData.accountName,
                                                                          this.googleData.givenName,
                                                                          this.googleData.birthday,
                                                                          this.googleData.gender,
                                                                          this.googleData.flags,
                                                                          this.googleData.imageUrl);
            if(result!=null)
            {
                if(result.body!=null)
                {
                    try
                    {
                        result.json = new JSONObject(result.body);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Analytics are logged from the background thread before the result reaches
            // onPostExecute.
            logLoginResult(result);
            return result;
        }

        @Override
        protected void onPostExecute(LoginRestCalls.CallResult result)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > LoginGooglePlusAccountTask.onChatRequestsReceived() " + (result==null?"NULL":("code:"+result.statusCode+" response:"+result.body)));
            if(result==null)
                loginCallback.onLoginFailed(result);
            else
            {
                if(result.json!=null)
                {
                    // optString makes both fields "" when the keys are missing; status_code 53
                    // opens the captcha page in login mode without saving this callback, so
                    // onActivityResult resumes through startUploadTask and the caller's
                    // loginCallback.
                    result.sessionId = result.json.optString("session_id");
                    result.errorDetail = result.json.optString("message");
                    if(result.json.optInt("status_code")==53)
                    {
                        CaptchaWebActivity.startWithGooglePlusData(GooglePlusLoginController.this.activity, result, this.googleData, false);
                        return;
                    }
                }
                // Success depends only on a non-empty session id, not on the HTTP code; when the
                // body was not JSON, sessionId holds only what the call itself set, and an empty
                // value fails.
                if(result.sessionId!=null && result.sessionId.length()>0)
                    loginCallback.onLoginSuccess(result);
                else
                    loginCallback.onLoginFailed(result);
            }
        }
    }
    
    /**
     * Handles the plain login started by loginWithGooglePlus, forwarding to the caller's listener
     * and choosing a recovery step by status code.
     */
    class GooglePlusLoginCallback implements LoginCallback
    {
        private GooglePlusData googleData;
        
        public GooglePlusLoginCallback(GooglePlusData data)
        {
            this.googleData = data;
        }
        
        @Override
        public void onLoginStarted()
        {
            // Forwards the start to the caller's optional listener.
            if(GooglePlusLoginController.this.loginCallback!=null)
                GooglePlusLoginController.this.loginCallback.onLoginStarted();
        }

        @Override
        public void onLoginSuccess(LoginRestCalls.CallResult loginResult)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > LoginCallback.onLoginSuccess() finished");
            // Plain login means an existing user with nothing to upload, so the upload task goes
            // on to launch the next activity.
            startUploadTask(loginResult, false, false, this.googleData);
        }
        
        @Override
        public void onLoginFailed(LoginRestCalls.CallResult result)
        {
            DebugLog.logVerbose("gplusflow", "GPLM > LoginCallback > LoginCallback.onLoginFail() " + (result==null?"NULL":("code:"+result.statusCode+" response:"+result.body)));
            // The caller is notified first; a 401 then opens the more-info page without a toast.
            if(GooglePlusLoginController.this.loginCallback!=null)
                GooglePlusLoginController.this.loginCallback.onLoginFailed(result);
            if(result!=null && result.statusCode==401)
                requestMoreInfo(this.googleData);
            else
            {
                if(result!=null && result.statusCode==400)
                {
                    // For a 400, the token in extraData is removed from Google's token cache so
                    // that a later getToken fetches a fresh one, before the usual toast and
                    // report.
                    GoogleAuthUtil.invalidateToken(GooglePlusLoginController.this.activity, this.googleData.extraData);
                }
                // A null result still gets the default login_error toast and an analytics report
                // that carries "onLoginFail".
                showErrorToast("auth/social-login", result);
                reportError("onLoginFail", result);
            }
        }
    }
}
