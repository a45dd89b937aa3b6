/*
 * Signs users in, registers them and signs them out against the server, keeping the "LOGIN_PREFS"
 * shared preferences in step with each result. A login validates its input locally, sends an
 * email/password or Facebook-token REST request, and passes the reply to handleRestResponse (or
 * handleSoapResponse for SOAP replies), which parse it and let handleLoginStatus map the numeric
 * status code to a Results value. On success with remember set, applyLoginParam stores the
 * credentials and session id, and then startSession installs the session on SoapCalls and starts
 * user, push, location and favourite-prompt work, some of it on background threads. Registration
 * follows the same pattern through handleRegisterRestResult or handleRegisterSoapResult and then
 * onUserCreated. relogin repeats a saved login with a growing delay and reports through
 * broadcasts.
 */
package com.belranix.android.utils.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.c2dm.C2DMessaging;
import com.belranix.android.activities.registrationflow.FacebookRegistrationEmailActivity;
import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.AdReferrer;
import unnamed.AppController;
import unnamed.CrashReporter;
import unnamed.DarwinChallengeManager;
import unnamed.EventLogger;
import unnamed.FacebookManager;
import unnamed.FavoritePromptCache;
import unnamed.FirstLoginState;
import unnamed.GooglePlusLoginController;
import unnamed.LocationApi;
import unnamed.LocationCache;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.LoginPrefs;
import unnamed.NagTimer;
import unnamed.NetworkHelper;
import unnamed.ProfileApi;
import unnamed.ProfileFeatureImpl;
import unnamed.PushRegistrar;
import unnamed.DebugLog;
import unnamed.SoapCalls;
import unnamed.StringUtils;
import unnamed.TwitterUtils;

public class LoginManager {

    /**
     * Outcome categories a login or registration can end in; handleLoginStatus and the register
     * handlers choose one from the server status code, and relogin branches on SUCCESSFUL and
     * SUSPICIOUS.
     */
    public static enum Results {

        SUCCESSFUL,
        SUCCESSFUL_REGISTERED,
        UNSUCCESSFUL,
        CONNECTION_FAIL,
        SERVER_DOWN,
        MISSING_USERNAME_OR_PASSWORD,
        NOT_REGISTERED,
        NEEDS_VERIFICATION,
        SUSPICIOUS;
    }

    /**
     * Plain holder of sign-up fields, read through LoginParams.getProfile(); registerUser sends
     * the name, gender, birthday, interest, ethnicity and search fields, while updateProfile sends
     * only name, gender, interestedIn and ethnicity.
     */
    public static class RegistrationProfile {

        public String name;
        public int gender;
        public String birthday;
        public int interestedIn;
        public int ethnicity;
        public int searchLevel;
        public int searchMinAge;
        public int searchMaxAge;
        public boolean showAge;
        public boolean emailNotifications;
        public int registrationSource;
    }

    private static int loginAttempts = 0;

    /**
     * Logs in with the credentials saved by an earlier login and with remember set, so on success
     * the session is stored again and started; relogin uses this for accounts that are not Google
     * Plus.
     */
    public static LoginOutcome loginWithDefaults(Context ctx) {
        return loginWithRemember(ctx, LoginParams.loadSavedLogin());
    }

    public static boolean isFacebookLogin(final Context ctx) {
        return LoginPrefs.isFacebookLogin(ctx);
    }

    public static boolean isGooglePlusLogin(final Context ctx) {
        return LoginPrefs.isSignedInGooglePlus(ctx);
    }

    /**
     * Marking a Facebook login also sets the login access type to 2; clearing the flag leaves the
     * access type as it was.
     */
    public static void setFacebookLogin(final Context ctx, final boolean isFb) {
        LoginPrefs.setFacebookLogin(ctx, isFb);
        if (isFb) {
            LoginPrefs.setLoginAccessType(ctx, 2);
        }
    }

    /**
     * Clears the signed-in state in memory and in both preference files, and keeps only the last
     * used email so a login screen can offer it again. The email is kept only when the account was
     * not signed in through Google Plus; otherwise an empty string is stored.
     */
    public static void logout(final Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("LOGIN_PREFS", 0);
        SharedPreferences.Editor edit = prefs.edit();
        // Editor.clear() is applied before any put when the editor is applied, so whatever
        // applyRememberMe puts into this editor survives the clear below, along with
        // lastUsedEmail.
        applyRememberMe(false, edit);
        // The pending "add to favourites" prompts are written while the user is still known.
        FavoritePromptCache.flushToDb();
        UserService.clearCurrentUser();
        AppController.setLoggedIn(false);
        AppController.cleanData();
        TwitterUtils.clearAccessToken();
        // Read before the clear below, because this flag decides whether the saved email is kept.
        boolean signedInGooglePlus = prefs.getBoolean("SIGNED_IN_GOOGLE_PLUS", false);
        String lastUsedEmail = "";
        if (!signedInGooglePlus) {
            lastUsedEmail = prefs.getString("email", "");
        }
        edit.clear()
                .putString("lastUsedEmail", lastUsedEmail)
                .apply();
        // The second preference file is wiped completely; nothing in it is kept.
        ctx.getSharedPreferences("prelogin_shared_prefs", 0).edit().clear().apply();
    }

    /**
     * Removes only the Google Plus flag and leaves the rest of LOGIN_PREFS, unlike logout.
     */
    public static void clearGooglePlusLogin(final Context ctx) {
        ctx.getSharedPreferences("LOGIN_PREFS", 0).edit().remove("SIGNED_IN_GOOGLE_PLUS").apply();
    }

    /**
     * Logs out locally first, then unregisters from C2DM push on its own thread so the caller does
     * not wait on that call, and finally clears the Facebook flag and logs out of Facebook.
     * Exceptions from the unregister and from the Facebook steps are discarded.
     */
    public static void logoutAndUnregister(final Context ctx) {
        logout(ctx);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    C2DMessaging.unregister(ctx);
                } catch (Exception e) {
                }
            }
        })).start();

        try {
            LoginManager.setFacebookLogin(ctx, false);
            FacebookManager mgr = new FacebookManager();
            mgr.logOut();
        } catch (Exception e) {
        }
    }

    /**
     * Logs in without remember: on success nothing is written to preferences, no session is
     * started, and the outcome is flagged fromPush instead.
     */
    public static LoginOutcome login(Context ctx, LoginParams params) {
        return loginWithCredentials(ctx, params, false);
    }

    /**
     * Logs in with remember: on success, and also on status 51, the credentials and session id are
     * saved and startSession runs.
     */
    public static LoginOutcome loginWithRemember(Context ctx, LoginParams params) {
        return loginWithCredentials(ctx, params, true);
    }

    public static LoginOutcome loginWithCredentials(Context ctx, LoginParams params, boolean remember) {
        String email;
        String password = "";
        String fbtoken = "";

        boolean isfb = params.isFacebook();
        email = params.getEmail();
        params.getSessionId();
        if (!isfb) {
            password = params.getPassword();
        } else {
            fbtoken = params.getFbAccessToken();
        }

        // local validation
        LoginOutcome outcome = null;

        // Facebook logins need only a token, and the email is not checked on that path; email
        // logins need both email and password.
        if ((isfb && StringUtils.isEmpty(fbtoken)) ||
                (!isfb && (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)))) {

            // A failed local check also turns remember-me off in LOGIN_PREFS.
            saveLoginPrefs(ctx, false);

            outcome = new LoginOutcome(Results.MISSING_USERNAME_OR_PASSWORD);
        } else {

            try {
                // Any exception from the location lookup is ignored, so it cannot stop the login.
                LocationService.getLastLocation();
            } catch (Exception e) {
            }

            if (isfb) {
                // The Facebook request sends the token together with the email from params, which
                // may be empty because it was not validated.
                outcome = handleRestResponse(
                        ctx,
                        LoginRestCalls.socialLogin("facebook", fbtoken, params.getEmail()),
                        params,
                        remember);
            } else {
                outcome = handleRestResponse(
                        ctx,
                        LoginRestCalls.loginMobile(email, password),
                        params,
                        remember);
            }

            // Status -10 on an explicit Facebook login overwrites the stored login with an empty
            // Facebook token and an empty session id, since applyLoginParam turns the null into
            // "", and then logs out of Facebook.
            if (params.isFacebook() && outcome != null
                    && outcome.getResultCode() == -10) { // only do this if explicitly login with FB
                applyLoginParam(LoginParams.createFacebook(""), null);
                FacebookManager mgr = new FacebookManager();
                mgr.logOut();
            }

        }

        return outcome;
    }

    /**
     * SOAP counterpart of handleRestResponse that reads statusCode, sessionId and description from
     * the SOAP object. A null response gives SERVER_DOWN when NetworkHelper.active is false and
     * CONNECTION_FAIL otherwise.
     */
    public static LoginOutcome handleSoapResponse(
            Context ctx,
            SoapObject response,
            LoginParams params,
            boolean remember) {
        LoginOutcome outcome;

        if (response == null) {
            if (!NetworkHelper.active) {
                outcome = new LoginOutcome(Results.SERVER_DOWN);
            } else {
                outcome = new LoginOutcome(Results.CONNECTION_FAIL);
            }
        } else {
            // A missing statusCode defaults to -1, which handleLoginStatus treats as a plain
            // UNSUCCESSFUL.
            int statusCode = NetworkHelper.getSoapIntProperty(response, "statusCode", -1);
            String sessionId = NetworkHelper.getSoapStringProperty(response, "sessionId", "");
            String description = NetworkHelper.getSoapStringProperty(response, "description", "");
            outcome = handleLoginStatus(ctx, sessionId, statusCode, description, params, remember);
        }

        return outcome;
    }

    /**
     * Parses the REST body as JSON and reads status_code, session_id and description, with -1 and
     * empty strings as defaults, then lets handleLoginStatus decide. A body that is not valid JSON
     * is handled like a missing response: SERVER_DOWN when NetworkHelper.active is false,
     * otherwise CONNECTION_FAIL.
     */
    public static LoginOutcome handleRestResponse(
            Context ctx,
            LoginRestCalls.CallResult response,
            LoginParams params,
            boolean remember) {
        LoginOutcome outcome;

        JSONObject json = null;
        try {
            if (response != null) {
                json = new JSONObject(response.body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response == null || json == null) {
            if (!NetworkHelper.active) {
                outcome = new LoginOutcome(Results.SERVER_DOWN);
            } else {
                outcome = new LoginOutcome(Results.CONNECTION_FAIL);
            }
        } else {
            int statusCode = json.optInt("status_code", -1);
            String sessionId = json.optString("session_id", "");
            String description = json.optString("description", "");
            outcome = handleLoginStatus(ctx, sessionId, statusCode, description, params, remember);
        }

        return outcome;
    }

    /**
     * Turns a server status code into a LoginOutcome: only 0 counts as logged in, and every other
     * code gives a failure result. The outcome always carries the raw code in resultCode and the
     * normalized description as its message, unless a branch replaces it. Example: code 53 with
     * session "abc" gives SUSPICIOUS with captchaSessionId "abc" and saves nothing; code 0 with
     * remember false gives SUCCESSFUL with fromPush set and no session started.
     */
    public static LoginOutcome handleLoginStatus(
            Context ctx,
            String sessionId,
            int statusCode,
            String description,
            LoginParams params,
            boolean remember) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOGIN_PREFS", 0);

        LoginOutcome outcome = null;

        String message = StringUtils.normalize(description);
        // A session id of "_" is treated as no session and becomes empty before it is stored or
        // checked.
        if (sessionId.equals("_")) {
            sessionId = "";
        }

        boolean loggedIn;

        outcome = new LoginOutcome(Results.UNSUCCESSFUL);
        outcome.setMessage(message);

        outcome.resultCode = statusCode;

        loggedIn = (statusCode == 0);

        if (!loggedIn) {
            // Failure codes: 2 is NOT_REGISTERED, -4 swaps in the localized blocked-user message,
            // 51 is NEEDS_VERIFICATION, 53 is SUSPICIOUS, and 50, -12 and any other code stay
            // UNSUCCESSFUL.
            if (statusCode == 2) {
                outcome.results = Results.NOT_REGISTERED;
            } else if (statusCode == -4) {
                outcome.results = Results.UNSUCCESSFUL;
                outcome.setMessage(ctx.getString(R.string.you_have_been_blocked));
            } else if (statusCode == 50) {
                outcome.results = Results.UNSUCCESSFUL;
            } else if (statusCode == 51) {
                outcome.results = Results.NEEDS_VERIFICATION;

                // Although 51 is a failure result, the session it returns is still saved and
                // started when remember is set, just as for a successful login.
                if (remember) {
                    saveAndStartSession(ctx, params, sharedPreferences, sessionId);
                } else {
                    outcome.fromPush = true;
                }


            } else if (statusCode == -12) {
                outcome.results = Results.UNSUCCESSFUL;
            } else if (statusCode == 53) {
                outcome.results = Results.SUSPICIOUS;
                outcome.captchaSessionId = sessionId;
            } else {
                // Display the error message.
                if (params.isFacebook()) {
                    outcome.setMessage("Please login again with Facebook.");
                }
                outcome.results = Results.UNSUCCESSFUL;
            }
        }

        if (loggedIn) {

            // A success without a session id is only reported to the crash log; the empty id is
            // still stored and used.
            if (StringUtils.isEmpty(sessionId)) {
                CrashReporter.log("SessionId is missing, but logged in = true; statusCode: " + statusCode + ", message:" + message);
            }

            outcome.setSessionId(sessionId);

            // Without remember, the caller receives the session id on the outcome and nothing is
            // written to preferences.
            if (remember) {
                saveAndStartSession(ctx, params, sharedPreferences, sessionId);
            } else {
                outcome.fromPush = true;
            }

            outcome.results = Results.SUCCESSFUL;
            outcome.setSessionId(sessionId);

        }

        return outcome;
    }

    /**
     * Replaces the outcome message with the response's errorDetail only when that detail is
     * non-empty, so a description set earlier survives an empty detail.
     */
    private static void applyErrorMessage(LoginRestCalls.CallResult response, LoginOutcome outcome) {
        if (!StringUtils.isEmpty(response.errorDetail)) {
            outcome.setMessage(response.errorDetail);
        }
    }

    /**
     * Copies a non-empty SOAP description into the outcome message; any exception while reading
     * the property is discarded and the message stays as it was.
     */
    private static void applySoapDescription(SoapObject response, LoginOutcome outcome) {
        try {
            if (response.hasProperty("description") && response.getProperty("description") != null) {
                String description = response.getProperty("description").toString();

                if (!StringUtils.isEmpty(description)) {
                    outcome.setMessage(description);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the login in LOGIN_PREFS first and only then starts the session.
     */
    private static void saveAndStartSession(Context ctx, LoginParams params, SharedPreferences sharedPreferences, String sessionId) {
        applyLoginParam(params, sessionId);
        startSession(ctx, sessionId);
    }

    /**
     * Makes sessionId the active SoapCalls session before the invite, user refresh and push
     * registration calls that follow. It then marks the app logged in, resets cached user state,
     * starts UserService with operation 3, and starts two background threads: one sends the cached
     * location and one loads favourite prompts from the database.
     */
    public static void startSession(final Context ctx, String sessionId) {
        SoapCalls.setSessionId(sessionId);
        AdReferrer.getInstance().acceptInviteIfPending();
        AdReferrer.getInstance().submitInviteUrl();
        UserService.refreshCurrentUser(ctx);
        AppController.resetGettingNewMessages();

        PushRegistrar.getInstance().registerDevice(ctx);
        FirstLoginState.getInstance().setWasShown(false);
        AppController.setLoggedIn(true);
        resetSessionState();

        // send location
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so the location upload does not delay the return of
                // startSession.
                LocationApi.sendLocationInfo(LocationCache.getInstance().getLocation(ctx));
            }
        }))
                .start();

        Intent i = new Intent(ctx, UserService.class);
        i.putExtra("operation", 3);
        ctx.startService(i);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Reloads the favourite prompts that logout flushes to the database, now that a
                // user is signed in again.
                FavoritePromptCache.loadFromDb();
            }
        }))
                .start();
    }

    /**
     * Writes the login to LOGIN_PREFS through the application context. The old sessionId and the
     * Google Plus flag are always removed, and credentials are written only when params are not
     * from preferences: Facebook logins store isFB true and the access token, others store isFB
     * false and the password. The session id is always stored, with null becoming an empty string.
     */
    private static void applyLoginParam(LoginParams params, String sessionId) {
        Context app = AppController.getCtx();
        SharedPreferences sharedPreferences = app.getSharedPreferences("LOGIN_PREFS", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("sessionId").remove("SIGNED_IN_GOOGLE_PLUS");

        // When params report isFromPrefs, the stored remember-me flag, email and secret are left
        // untouched; only the session entries change.
        boolean fromPrefs = params.isFromPrefs();
        if (!fromPrefs) {
            applyRememberMe(true, editor);
            editor.putString("email", params.getEmail());

            boolean isfb = params.isFacebook();
            if (isfb) {
                editor.putBoolean("isFB", true);
                editor.putString("fbAccessToken", params.getFbAccessToken());
            } else {
                editor.putBoolean("isFB", false);
                editor.putString("password", params.getPassword());
            }
        }
        if (sessionId == null) {
            sessionId = "";
        }
        editor.putString("sessionId", sessionId);
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        editor.apply();
    }

    /**
     * Sends name, gender, interest and ethnicity from the registration profile, with zero, empty
     * or null for every other argument. The boolean result becomes SUCCESSFUL, or UNSUCCESSFUL
     * with a localized message. params.getProfile() must be non-null.
     */
    public static LoginOutcome updateProfile(LoginParams params) {
        LoginOutcome outcome;
        if (!ProfileApi.updateProfile(
                params.getProfile().name,
                params.getProfile().gender,
                params.getProfile().interestedIn,
                params.getProfile().ethnicity,
                0,
                0,
                "",
                null,
                0,
                null,
                "",
                null)) {
            outcome = new LoginOutcome(Results.UNSUCCESSFUL);
            outcome.setMessage(AppController.getApp().getApplicationContext().getString(R.string.could_not_update_profile));
        } else {
            outcome = new LoginOutcome(Results.SUCCESSFUL);
        }

        return outcome;
    }

    /**
     * Registers through the email or the Facebook REST call and always passes remember as true, so
     * a completed registration also runs onUserCreated. A null response gives CONNECTION_FAIL with
     * finished false and does not consult NetworkHelper.active.
     */
    public static LoginOutcome registerUser(LoginParams params) {
        LoginRestCalls.CallResult response = null;
        if (!params.isFacebook()) {
            response = LoginRestCalls.registerMobile(
                    params.getEmail(),
                    params.getPassword(),
                    params.getProfile().name,
                    params.getProfile().gender,
                    params.getProfile().birthday,
                    params.getProfile().interestedIn,
                    params.getProfile().ethnicity,
                    params.getProfile().searchLevel,
                    params.getProfile().searchMinAge,
                    params.getProfile().searchMaxAge);
        } else {
            response = LoginRestCalls.socialRegister("facebook", params.getFbAccessToken(), params.getEmail());
        }

        LoginOutcome outcome;
        if (response == null) {
            outcome = new LoginOutcome(Results.CONNECTION_FAIL);
            outcome.finished = false;
        } else {
            outcome = handleRegisterRestResult(params, response, true);
        }

        return outcome;
    }

    /**
     * SOAP counterpart of handleRegisterRestResult with the same code mapping. It expects a
     * non-null response, reads the session id for SUSPICIOUS and for Facebook code 2 only when
     * that property exists, and takes the message from the SOAP description when one is present.
     */
    public static LoginOutcome handleRegisterSoapResult(LoginParams params, SoapObject response, boolean remember) {
        LoginOutcome outcome;

        boolean isregistered = false;
        boolean createprofile = false;
        boolean showNotification = true;

        outcome = new LoginOutcome(Results.UNSUCCESSFUL);

        int statusCode = -1;
        if (response.hasProperty("statusCode")) {
            statusCode = NetworkHelper.getSoapIntProperty(response, "statusCode", -1);
        }

        if (!params.isFacebook()) {
            isregistered = (statusCode == 0);

            if (isregistered) {
                outcome = new LoginOutcome(Results.SUCCESSFUL);
                NagTimer.startNagTimer();
                DarwinChallengeManager.getInstance().setFirstChallengeTime(-1L);
            } else if (statusCode == 51) {
                outcome = new LoginOutcome(Results.NEEDS_VERIFICATION);
                isregistered = true;
            } else if (statusCode == 50 || statusCode == -1) {
                outcome = new LoginOutcome(Results.UNSUCCESSFUL);
            } else if (statusCode == 53) {
                outcome = new LoginOutcome(Results.SUSPICIOUS);
                if (response.hasProperty("sessionId")) {
                    outcome.captchaSessionId = response.getProperty("sessionId").toString();
                }
            } else if (statusCode == 0) {
                showNotification = false;
                outcome = new LoginOutcome(Results.SUCCESSFUL);
                isregistered = true;
            }

        } else {
            // For Facebook sign-up, code 2 means a new account was made: the result is
            // SUCCESSFUL_REGISTERED, and a profile update follows only if a profile with a
            // non-empty name was supplied.
            if (statusCode == 2) {
                outcome = new LoginOutcome(Results.SUCCESSFUL_REGISTERED);

                if (response.hasProperty("sessionId")) {
                    String sessionId = response.getProperty("sessionId").toString();
                    outcome.sessionId = sessionId;
                }

                isregistered = true;
                createprofile = params.getProfile() != null && !StringUtils.isEmpty(params.getProfile().name);

                NagTimer.startNagTimer();
                DarwinChallengeManager.getInstance().setFirstChallengeTime(-1L);
            } else if (statusCode == 51) {
                outcome = new LoginOutcome(Results.NEEDS_VERIFICATION);
                isregistered = true;
            } else if (statusCode == 50 || statusCode == -1) {
                outcome = new LoginOutcome(Results.UNSUCCESSFUL);
            } else if (statusCode == 53) {
                outcome = new LoginOutcome(Results.SUSPICIOUS);
                if (response.hasProperty("sessionId")) {
                    outcome.captchaSessionId = response.getProperty("sessionId").toString();
                }
            } else if (statusCode == 0) {
                outcome = new LoginOutcome(Results.SUCCESSFUL);
                isregistered = true;
                showNotification = false;
            }

            // A failed Facebook registration clears the pre-login email kept by
            // FacebookRegistrationEmailActivity.
            if (outcome.getResults() == Results.UNSUCCESSFUL) {
                Context ctx = AppController.getCtx();
                FacebookRegistrationEmailActivity.clearPreloginEmail(ctx);
            }
        }

        applySoapDescription(response, outcome);
        // finished is true only for the cases counted as registered, and that includes
        // NEEDS_VERIFICATION.
        outcome.finished = isregistered;

        // The session id is read again, with an empty default, for every result and is what
        // onUserCreated receives.
        String sessionId = NetworkHelper.getSoapStringProperty(response, "sessionId", "");
        outcome.setSessionId(sessionId);

        if (isregistered && remember) {
            onUserCreated(params, sessionId, showNotification, createprofile);
        }

        return outcome;
    }

    /**
     * Parses the REST registration reply and maps its status code to an outcome, as
     * handleLoginStatus does for logins. It also sets finished and, when the account counts as
     * registered and remember is set, runs onUserCreated. A missing or unparseable reply gives
     * SERVER_DOWN or CONNECTION_FAIL depending on NetworkHelper.active, and finished keeps its
     * default.
     */
    public static LoginOutcome handleRegisterRestResult(LoginParams params, LoginRestCalls.CallResult response, boolean remember) {
        LoginOutcome outcome;

        boolean isregistered = false;
        boolean createprofile = false;
        boolean showNotification = true;

        outcome = new LoginOutcome(Results.UNSUCCESSFUL);

        JSONObject json = null;
        try {
            if (response != null) {
                json = new JSONObject(response.body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (response == null || json == null) {
            if (!NetworkHelper.active) {
                outcome = new LoginOutcome(Results.SERVER_DOWN);
            } else {
                outcome = new LoginOutcome(Results.CONNECTION_FAIL);
            }
        } else {
            int statusCode = json.optInt("status_code", -1);
            String sessionId = json.optString("session_id", "");
            String description = json.optString("description", "");
            // An empty description falls back to the "message" field. Example:
            // {"status_code":50,"message":"taken"} gives UNSUCCESSFUL with message "taken", unless
            // errorDetail replaces it below.
            description = description.isEmpty() ? json.optString("message", "") : description;

            if (!params.isFacebook()) {
                // Example: email sign-up with code 51 gives NEEDS_VERIFICATION with finished true,
                // so with remember it still goes through onUserCreated. Code 50 or -1 gives
                // UNSUCCESSFUL with finished false, and unlisted codes keep the initial
                // UNSUCCESSFUL outcome.
                isregistered = (statusCode == 0);

                if (isregistered) {
                    outcome = new LoginOutcome(Results.SUCCESSFUL);
                    NagTimer.startNagTimer();
                    DarwinChallengeManager.getInstance().setFirstChallengeTime(-1L);
                } else if (statusCode == 51) {
                    outcome = new LoginOutcome(Results.NEEDS_VERIFICATION);
                    isregistered = true;
                } else if (statusCode == 50 || statusCode == -1) {
                    outcome = new LoginOutcome(Results.UNSUCCESSFUL);
                } else if (statusCode == 53) {
                    outcome = new LoginOutcome(Results.SUSPICIOUS);
                    outcome.captchaSessionId = sessionId;
                } else if (statusCode == 0) {
                    showNotification = false;
                    outcome = new LoginOutcome(Results.SUCCESSFUL);
                    isregistered = true;
                }

            } else {
                // Code 2 is the Facebook new-account case; only here is createprofile computed,
                // from a non-null profile with a non-empty name.
                if (statusCode == 2) {
                    outcome = new LoginOutcome(Results.SUCCESSFUL_REGISTERED);

                    outcome.sessionId = sessionId;

                    isregistered = true;
                    createprofile = params.getProfile() != null && !StringUtils.isEmpty(params.getProfile().name);

                    NagTimer.startNagTimer();
                    DarwinChallengeManager.getInstance().setFirstChallengeTime(-1L);
                } else if (statusCode == 51) {
                    outcome = new LoginOutcome(Results.NEEDS_VERIFICATION);
                    isregistered = true;
                } else if (statusCode == 50 || statusCode == -1) {
                    outcome = new LoginOutcome(Results.UNSUCCESSFUL);
                } else if (statusCode == 53) {
                    outcome = new LoginOutcome(Results.SUSPICIOUS);
                    outcome.captchaSessionId = sessionId;
                } else if (statusCode == 0) {
                    outcome = new LoginOutcome(Results.SUCCESSFUL);
                    isregistered = true;
                    showNotification = false;
                }

                if (outcome.getResults() == Results.UNSUCCESSFUL) {
                    Context ctx = AppController.getCtx();
                    FacebookRegistrationEmailActivity.clearPreloginEmail(ctx);
                }
            }

            // The description is set first and errorDetail replaces it when non-empty, so
            // errorDetail takes precedence.
            outcome.setMessage(description);
            applyErrorMessage(response, outcome);
            outcome.finished = isregistered;


            outcome.setSessionId(sessionId);

            // remember gates every local side effect of a new account: notification, session,
            // stored login, profile update, push registration and location.
            if (isregistered && remember) {
                onUserCreated(params, sessionId, showNotification, createprofile);
            }

        }

        return outcome;
    }

    /**
     * Shared by startSession and onUserCreated; it drops cached users and sets the reload flags so
     * the people grid and profile screens fetch again under the new session.
     */
    private static void resetSessionState() {
        AppController.clearUsers();
        // clear this so the MeetPeopleActivityFeature can fetch the ids
        MeetPeopleActivityFeature.clearUserIds();
        MeetPeopleActivityFeature.noMoreUsers = false; // so the grid can fetch all the users
        ProfileFeature.forceReload = true;
        ProfileFeatureImpl.needsReload = true;
    }

    /**
     * Finishes setting up a new account in order: optional notification, a usable session id,
     * logged-in and first-login state, the stored login, sign-up analytics, the SoapCalls session,
     * an optional profile update, push registration and location upload. Unlike startSession, all
     * of it runs on the calling thread, including any login request sent by resolveSessionId.
     */
    public static void onUserCreated(LoginParams params, String sessionId, boolean showNotification, boolean createprofile) {
        Context ctx = AppController.getApp().getApplicationContext();
        showAccountCreatedNotification(showNotification, ctx);

        // Must run before applyLoginParam so that, if a new login was needed, the fresh session id
        // is the one stored.
        sessionId = resolveSessionId(ctx, sessionId, params);
        AppController.setLoggedIn(true);
        resetSessionState();
        FirstLoginState.getInstance().setFirstLogin(true);
        applyLoginParam(params, sessionId);

        // Analytics failures, Errors included, are only reported, so they cannot abort account
        // setup.
        try {
            EventLogger.getInstance().setSignUpType(ctx);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }


        if (DebugLog.debugEnabled) {
            DebugLog.logVerbose("skoutreg", "doAfterCreateUser! new session created");
        }

        // Set again because resolveSessionId may have replaced the id it installed first.
        SoapCalls.setSessionId(sessionId);

        if (createprofile) {
            updateProfile(params);
        }

        PushRegistrar.getInstance().registerDevice(ctx);

        // location
        LocationApi.sendLocationInfo(LocationCache.getInstance().getLocation(ctx));
    }

    /**
     * Builds an account-created notification with sound, vibration and auto-cancel, then posts and
     * cancels it under the same id 3456; exceptions while posting are ignored.
     */
    private static void showAccountCreatedNotification(boolean showNotification, Context ctx) {
        if (showNotification) {
            NotificationManager nmgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            ComponentName comp = new ComponentName(ctx.getPackageName(), ctx.getClass().getName());
            PendingIntent pintent = PendingIntent.getActivity(
                    ctx,
                    0,
                    new Intent().setComponent(comp),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notif = new Notification.Builder(ctx)
                    .setSmallIcon(R.drawable.statusbar)
                    .setTicker(ctx.getString(R.string.account_created))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pintent)
                    .build();

            // sound
            notif.defaults |= Notification.DEFAULT_SOUND;
            // Android reads this as off/on durations in milliseconds: wait 0, vibrate 100, pause
            // 200, vibrate 300.
            notif.vibrate = new long[]{0, 100, 200, 300};
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            try {
                nmgr.notify(3456, notif);
                nmgr.cancel(3456);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Installs the given id on SoapCalls. If SoapCalls then reports no login, it logs in again
     * with the same credentials and returns that reply's session id, or "" when the reply or its
     * id is null. Because the method is static synchronized, overlapping calls run one after
     * another.
     */
    public static synchronized String resolveSessionId(Context context, String sessionId, LoginParams params) {
        SoapCalls.setSessionId(sessionId);

        // without a usable session, log in again to get a fresh one
        if (!SoapCalls.isLoggedIn()) {
            LoginRestCalls.CallResult response = null;
            if (!params.isFacebook()) {
                response = LoginRestCalls.loginMobile(params.getEmail(), params.getPassword());
            } else {
                response = LoginRestCalls.socialLogin("facebook", params.getFbAccessToken(), params.getEmail());
            }

            sessionId = (response != null && response.sessionId != null) ? response.sessionId : "";
        }

        return sessionId;
    }

    /**
     * Every caller here applies the editor after this call; the flag itself is handled by
     * LoginPrefs.
     */
    public static void applyRememberMe(boolean rememberMe, SharedPreferences.Editor editor) {
        LoginPrefs.saveAuthenticated(rememberMe,editor);
    }

    /**
     * Opens its own editor and applies it immediately, for callers that have no editor at hand.
     */
    public static void saveLoginPrefs(final Context ctx, final boolean rememberMe) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOGIN_PREFS", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        applyRememberMe(rememberMe, editor);

        editor.apply();
    }

    /**
     * relogin does nothing and returns false when this reports false.
     */
    public static boolean isSessionValid() {
        return LoginPrefs.isAuthenticated();
    }

    // Logs in with the saved credentials and returns true on success; retries with a growing delay
    public static boolean relogin(int numAttempts, int delaySeconds, final Context appCtx) {
        // Each attempt first sleeps delaySeconds, so numAttempts 3 with delaySeconds 2 waits 2, 3
        // and then 4 seconds, recursing once after each failed try. A captcha demand stops the
        // retries at once, and when the last attempt fails the chat-service relogin broadcast is
        // sent. Each recursive call checks isSessionValid again.
        LoginOutcome loginResult = null;
        boolean success = false;
        if (isSessionValid()) {
            try {
                // Interruption only cuts the wait short; the attempt still goes ahead.
                Thread.sleep(delaySeconds * 1000);
            } catch (InterruptedException e) {
            }
            DebugLog.logVerbose("skoutlogin", "relogin()");

            LoginRestCalls.CallResult response;
            // Google Plus accounts log in through the Google controller; an empty session or a
            // status 53 reply ends relogin at once with false, broadcasting a relogin trigger or a
            // captcha request, and never retries.
            if (isGooglePlusLogin(appCtx)) {
                // if google plus, relogin with google
                response = GooglePlusLoginController.loginWithGoogleAccount(appCtx);
                if (response == null || StringUtils.isEmpty(response.sessionId)) {
                    appCtx.sendBroadcast(new Intent("com.belranix.android.CHAT_SERVICE_TRIGGER_RELOGIN"));
                    return success;
                }
                if (response.json != null && response.json.optInt("status_code", -1) == 53) {
                    SoapCalls.setSessionId(response.sessionId);
                    appCtx.sendBroadcast(new Intent("com.belranix.android.CHAT_SERVICE_CAPTCHA_NEEDED"));
                    return success;
                }
            } else {
                // Other accounts reuse loginWithDefaults, whose remember path saves and starts the
                // session on success.
                loginResult = loginWithDefaults(appCtx);
                response = null;
            }

            // Success is either a SUCCESSFUL outcome or a Google Plus reply with a non-empty
            // session id; the Google path never sets loginResult, and the other path never sets
            // response.
            if ((loginResult != null && Results.SUCCESSFUL.equals(loginResult.getResults())) ||
                    (response != null && response.sessionId != null && !response.sessionId.isEmpty())) {
                appCtx.sendBroadcast(new Intent("com.belranix.android.RE_LOGGED_IN"));
                success = true;
            } else if (loginResult != null && Results.SUSPICIOUS.equals(loginResult.getResults())) {
                // SUSPICIOUS installs the captcha session id on SoapCalls before the broadcast,
                // and no retry follows.
                SoapCalls.setSessionId(loginResult.getCaptchaSessionId());
                appCtx.sendBroadcast(new Intent("com.belranix.android.CHAT_SERVICE_CAPTCHA_NEEDED"));
            } else if (numAttempts > 1) {
                success = relogin(numAttempts - 1, delaySeconds + 1, appCtx);
            } else {
                appCtx.sendBroadcast(new Intent("com.belranix.android.CHAT_SERVICE_TRIGGER_RELOGIN"));
            }
        }

        return success;
    }
}
