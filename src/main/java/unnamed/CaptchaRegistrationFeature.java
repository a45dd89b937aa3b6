/*
 * Connects the captcha screen to the login and registration flow of a BaseActivity. While the
 * screen is resumed, a receiver listens for the captcha-needed broadcast and, with a valid
 * session, opens CaptchaWebActivity. When that screen returns with request code 21521 and
 * RESULT_OK, the login parameters and outcome kept by SoapCalls go to a background task:
 * RegistrationTask for a new user who is not a Facebook user, LoginTask for a login. Each task
 * reports its start and finish through the ComponentSettings callbacks. onCreate must run first,
 * because it stores the activity that every later step uses.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.activities.registrationflow.RegistrationFlowManager;
import com.belranix.android.utils.login.LoginManager;

public class CaptchaRegistrationFeature extends EmptyFeature {
    
    private BaseActivity activity;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    CaptchaReceiver captchaReceiver = new CaptchaReceiver();
    private final PurchaseCallback registration;
    private final ComponentSettings loginCallbacks;
    
    /**
     * registrationCallback receives the outcome of the login flow; stepListener is told when login
     * or registration starts and finishes.
     */
    public CaptchaRegistrationFeature(PurchaseCallback registrationCallback, ComponentSettings stepListener) {
        this.registration = registrationCallback;
        this.loginCallbacks = stepListener;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        super.onActivityResult(requestCode, resultCode, data, context);
        
        // request code of the captcha screen
        if (requestCode == 21521) {
            DebugLog.logVerbose("appcaptcha", "returning: " + resultCode);
            
            if (resultCode == Activity.RESULT_OK) {
                // A missing data intent, or a missing extra, is treated as a returning login
                // rather than a new user.
                boolean creatingNewUser = (data != null && data.getBooleanExtra(CaptchaWebActivity.isCreationExtra, false));
                DebugLog.logVerbose("appcaptcha", "returning from captcha... is creating new user: " + creatingNewUser);
                
                if (creatingNewUser) {
                    LoginParams loginUser = SoapCalls.getCaptchaLoginParams();
                    // A Facebook user is not finished here; the registration callback is told of the new
                    // Facebook account instead.
                    if (loginUser != null && loginUser.isFacebook()) {
                        // The session id is taken from the outcome stored when the captcha was
                        // requested.
                        SoapCalls.setSessionId(SoapCalls.getCaptchaLoginOutcome().getSessionId());
                        registration.onFacebookAccountCreated();
                    }
                    else {
                        DebugLog.logVerbose("appcaptcha", "finishing creating the user...");
                        // The stored activity serves both as the task host and as the activity the
                        // task works with.
                        new RegistrationTask(activity, activity).execute(new Void[0]);
                    }
                    
                }
                else { // this was from Login
                    DebugLog.logVerbose("appcaptcha", "finishing login the user...");
                    // Uses the same SoapCalls parameters and outcome that the captcha step left
                    // behind.
                    new LoginTask(SoapCalls.getCaptchaLoginParams(), SoapCalls.getCaptchaLoginOutcome(), activity, registration).execute(new Void[0]);
                }
            }
            else {
                // Any result other than OK ends both flows, so listeners waiting on either the
                // login or the registration are released.
                loginCallbacks.onRegistrationFinished();
                loginCallbacks.onLoginFinished();
            }
        }
    }
    
    @Override
    public void onStart(Context context) {}
    @Override
    public void onStop(Context context) {}
    
    @Override
    public void onResume(Context context) {
        IntentFilter filter = new IntentFilter("com.belranix.android.CHAT_SERVICE_CAPTCHA_NEEDED");
        // From Android 13 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering this broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(captchaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            context.registerReceiver(captchaReceiver, filter);
        }
    }
    
    @Override
    public void onPause(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored here.
        try {
            context.unregisterReceiver(captchaReceiver);
        }
        catch (IllegalArgumentException e) {
        }
    }
    
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }
    
    @Override
    public void onDestroy(Context context) {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    
    /**
     * Completes the account that was created behind the captcha, then hands the outcome to
     * RegistrationFlowManager.
     */
    class RegistrationTask extends CancelableTask {
        
        BaseActivity activity;
        
        public RegistrationTask(ActivityTaskHost host, BaseActivity activity) {
            super(host);
            this.activity = activity;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            // The params array is cast to Void[], since runRegistration ignores its arguments.
            return runRegistration((Void[]) params);
        }
        
        @Override
        protected void onResultDelivered(Object result) {
            onRegistrationDone((LoginOutcome) result);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start callback runs on the calling thread before the background work begins.
            loginCallbacks.onRegistrationStarted();
        }
        
        /**
         * Counts as successful when the stored results equal SUCCESSFUL or SUCCESSFUL_REGISTERED.
         * LoginManager.onUserCreated is called only when the outcome reports that it is finished.
         * A null outcome leaves both flags false.
         */
        protected LoginOutcome runRegistration(Void... nothing) {
            LoginOutcome um = SoapCalls.getCaptchaLoginOutcome();
            boolean successful = false;
            boolean isFinished = false;
            if (um != null) {
                successful = LoginManager.Results.SUCCESSFUL.equals(um.getResults())
                                || LoginManager.Results.SUCCESSFUL_REGISTERED.equals(um.getResults());
                
                isFinished = um.isFinished();
            }
            
            if (isFinished) {
                LoginManager.onUserCreated(SoapCalls.getCaptchaLoginParams(), um.getSessionId(), successful, false);
            }
            // The last argument is true here and false in LoginTask; the flow manager receives the
            // outer activity and the registration callback.
            RegistrationFlowManager.handleLoginResult(SoapCalls.getCaptchaLoginParams(), SoapCalls.getCaptchaLoginOutcome(),
                            CaptchaRegistrationFeature.this.activity, registration, true);
            // Returns the outcome freshly read from SoapCalls, after handleLoginResult has run.
            return SoapCalls.getCaptchaLoginOutcome();
        }
        
        protected void onRegistrationDone(LoginOutcome result) {
            // The base class receives the result first, then the listener is told that
            // registration has finished.
            super.onResultDelivered(result);
            loginCallbacks.onRegistrationFinished();
        }
    }
    
    class LoginTask extends CancelableTask {
        
        LoginParams user;
        LoginOutcome loginResult;
        BaseActivity activity;
        PurchaseCallback registration;
        
        public LoginTask(LoginParams params, LoginOutcome loginOutcome, BaseActivity activity,
                        PurchaseCallback registrationCallback) {
            // The activity serves as the task host.
            super(activity);
            this.user = params;
            this.loginResult = loginOutcome;
            this.activity = activity;
            this.registration = registrationCallback;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return runFinishLogin((Void[]) params);
        }
        
        @Override
        protected void onResultDelivered(Object result) {
            onLoginDone((Void) result);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loginCallbacks.onLoginStarted();
        }
        
        protected Void runFinishLogin(Void... nothing) {
            // Works on the parameters and outcome captured when the task was built, not on values
            // read at run time.
            RegistrationFlowManager.handleLoginResult(user, loginResult, activity, registration, false);
            return null;
        }
        
        protected void onLoginDone(Void result) {
            // The base class receives the result first, then the listener is told that login has
            // finished.
            super.onResultDelivered(result);
            loginCallbacks.onLoginFinished();
        }
    }
    
    class CaptchaReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginManager.isSessionValid()) {
                // When the receiving context is already the captcha screen, no second one is
                // opened. The launch uses the stored activity, the saved login and the current
                // session id.
                if (CaptchaWebActivity.class.isInstance(context) == false) {
                    CaptchaWebActivity.start(activity, LoginParams.loadSavedLogin(),
                                    SoapCalls.getSessionId());
                }
            }
        }
        
    }
}
