/*
 * Acts as the app's entry screen: it resolves the launch URI, may jump straight to another screen,
 * and otherwise shows a splash while a background task prepares the app before routing the user
 * onward. onCreate first honours deep-link redirects and the nextActivityHop extra. It then saves
 * or clears an invite link in CONTACT_PREFS and copies the notification extras view and customId
 * into NotificationHelper statics. Loading starts in one of three ways: a server chooser with a
 * ten-second timer, a Google+ revoke, or straight away. The canProceed flag gates startLoading so
 * competing triggers start only one run, and proceedAfterLoading then sends the user to login, the
 * main screen or registration.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.openudid.android.OpenUDIDManager;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import unnamed.AppConfig;
import unnamed.AppController;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.DefaultComponentSettings;
import unnamed.DeepLinkResolver;
import unnamed.DeviceIds2;
import unnamed.FileCache;
import unnamed.IntentExtras;
import unnamed.IntentRouter;
import unnamed.KochavaTracker;
import unnamed.MeetMeHelper;
import unnamed.NotificationHelper;
import unnamed.RestartLoginListener;
import unnamed.ServerConfigLoader;
import unnamed.CaptchaRegistrationFeature;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class Belranix extends BaseActivity {

    /**
     * Starts true; onDestroy clears it, and nothing in this class sets it back.
     */
    public static boolean firstInstance = true;
    /** True while a splash instance is in the foreground (between onResume and onPause). */
    public static boolean isActive = false;
    protected boolean splashEnabled = true;

    /**
     * Receives the onCreate, onResume, onPause and onActivityResult calls forwarded from this
     * activity; it is built at the end of onCreate, after the early-return paths, each of which
     * calls finish.
     */
    CaptchaRegistrationFeature lifecycleManager;

    private View progressView;
    private Button chooseServerButton;
    private Button goImmediatelyButton;
    /**
     * Holds the latest init task; startLoading replaces it and the server chooser button cancels
     * it while it is pending or running.
     */
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * True only from onCreate until the next onResume, so that onResume does not re-read the
     * notification extras onCreate just stored.
     */
    private boolean resumedFromCreate = false;
    /**
     * Gates startLoading. It is cleared when a load starts, when the admin screen opens and on
     * pause, and set again by onResume in chooser mode and by the admin result, so the timer, the
     * go button and the admin result start at most one load per reset.
     */
    private boolean canProceed = true;
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DeepLinkResolver deepLinkResolver = new DeepLinkResolver(this, getIntent().getData());
        // The deep-link path is reported only when it is non-empty.
        if (!StringUtils.isEmpty(deepLinkResolver.getPath())) {
            KochavaTracker.getInstance(this).trackDeepLink(deepLinkResolver.getPath());
        }

        // Redirect order: the resolver's fallback intent wins whether or not a session exists; its
        // target intent is used only with a valid session; otherwise the splash continues and the
        // URI is forwarded later by proceedAfterLoading.
        final Intent fallbackIntent = deepLinkResolver.getFallbackIntent();
        if (fallbackIntent != null) {
            startActivity(fallbackIntent);
            finish();
            return;
        } else if (LoginManager.isSessionValid()) {
            final Intent intent = deepLinkResolver.buildIntent();
            if (intent != null) {
                startActivity(intent);
                finish();

                return;
            }
        }

        final Intent inviteIntent = deepLinkResolver.getInviteIntent();
        // An invite link is stored for later use; with no invite, the whole CONTACT_PREFS file is
        // cleared so an invite saved by an earlier launch is not reused.
        if (inviteIntent != null) {
            final String url = inviteIntent.getStringExtra("PARAM_INVITE_LINK");
            final SharedPreferences.Editor editor = AppController.getApp()
                    .getSharedPreferences("CONTACT_PREFS", MODE_PRIVATE).edit();
            editor.putString("PARAM_INVITE_LINK", url);
            editor.apply();
            AppController.showMyFriendsAfterStart = true;
        } else {
            AppController.getApp().getSharedPreferences(
                    "CONTACT_PREFS", MODE_PRIVATE).edit().clear().apply();

            AppController.showMyFriendsAfterStart = false;
        }


        // The same copy into NotificationHelper is repeated in onResume and onNewIntent, so the
        // statics always reflect the latest intent.
        final String view = IntentExtras.getStringExtra("view", getIntent());
        final String customId = IntentExtras.getStringExtra("customId", getIntent());
        DebugLog.log("skoutmessage", "on create:");
        DebugLog.log("skoutmessage", "view is: " + view);
        DebugLog.log("skoutmessage", "custom id is: " + customId);
        NotificationHelper.view = view;
        NotificationHelper.customId = customId;
        this.resumedFromCreate = true;

        // The hop check runs before setContentView, so a hop finishes without inflating the splash
        // layout.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && handleNextActivityHop()) {
            return;
        }

        setContentView(R.layout.splash_background);
        MeetMeHelper.setPoweredByMeetMe((TextView)findViewById(R.id.powered_by));

        progressView = findViewById(R.id.splash_background_progress);
        chooseServerButton = (Button) findViewById(R.id.choose_server_button);
        chooseServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any queued or running init before opening the admin screen; loading
                // resumes only when result 8201 arrives in onActivityResult.
                if (initTask != null && (initTask.getStatus() == AsyncTask.Status.RUNNING
                        || initTask.getStatus() == AsyncTask.Status.PENDING)) {
                    initTask.cancel(true);
                }

                canProceed = false;
                final Intent intent = new Intent(Belranix.this, AdminActivity.class);
                startForResult(intent, 8201);
            }
        });

        goImmediatelyButton = (Button) findViewById(R.id.go_immediately_button);
        goImmediatelyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startLoading();
            }
        });


        AnalyticsTracker.sendAppStart(this);

        // Three start modes: chooser with a timeout, Google+ revoke followed by loading, or
        // loading at once.
        if (AppConfig.showServerChooser) {
            progressView.setVisibility(View.GONE);
            chooseServerButton.setVisibility(View.VISIBLE);
            goImmediatelyButton.setVisibility(View.VISIBLE);

            // continue on its own if no server gets chosen within ten seconds
            final Handler handler = new Handler();
            // If the go button was tapped or the admin screen opened first, canProceed is already
            // false and this delayed call does nothing.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    startLoading();
                }
            }, 10000);
        } else if (AppConfig.revokeGooglePlusOnStart) {
            // Loading starts only after the Google+ revoke has finished or the connection has
            // failed; see revokeGooglePlus.
            revokeGooglePlus();
        } else {
            startLoading();
        }


        KochavaTracker.getInstance(this);

        lifecycleManager = new CaptchaRegistrationFeature(new RestartLoginListener(this), new DefaultComponentSettings());
        lifecycleManager.onCreate(this, savedInstanceState);
    }

    /**
     * Does nothing while canProceed is false. Otherwise it cancels any earlier task, swaps the
     * chooser buttons for the progress view, runs the set-up off the main thread and then routes
     * through proceedAfterLoading.
     */
    public void startLoading() {
        if (canProceed) {

            if (initTask != null) {
                initTask.cancel(true);
            }

            initTask = new AsyncTask<Void, Void, Void>() {
                @Override protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    if (chooseServerButton != null) {
                        chooseServerButton.setVisibility(View.GONE);
                    }

                    if (goImmediatelyButton != null) {
                        goImmediatelyButton.setVisibility(View.GONE);
                    }
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // Background steps run in this order: device ID sync, server config load,
                    // invite URL from the launch data, then the cache storage state.
                    OpenUDIDManager.sync(Belranix.this);
                    ServerConfigLoader.getInstance().loadConfig();

                    if(getIntent()!=null && getIntent().getData()!=null){
                        DebugLog.log("belranix", "Activity started with data: "+getIntent().getData().toString());
                        AppController.setInviteUrl(getIntent().getData());
                    }

                    //update storage state
                    FileCache.getInstance().updateStorageState(Belranix.this);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    proceedAfterLoading();
                }
            };

            // Cleared before execute, so a second trigger arriving meanwhile, such as the timer
            // after a button tap, is ignored.
            canProceed = false;
            initTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Re-reads the notification extras only on resumes that did not directly follow onCreate,
        // e.g. returning to the splash from another screen.
        if (this.resumedFromCreate == false) {
            final String view = IntentExtras.getStringExtra("view", getIntent());
            final String customId = IntentExtras.getStringExtra("customId",
                    getIntent());
            DebugLog.log("skoutmessage", "on resume:");
            DebugLog.log("skoutmessage", "view is: " + view);
            DebugLog.log("skoutmessage", "custom id is: " + customId);
            NotificationHelper.view = view;
            NotificationHelper.customId = customId;
        }
        this.resumedFromCreate = false;

        trackInstallAndUpdate();

        // In chooser mode every resume shows the chooser again, re-enables loading and posts a
        // fresh ten-second timer.
        if (AppConfig.showServerChooser) {
            progressView.setVisibility(View.GONE);
            chooseServerButton.setVisibility(View.VISIBLE);
            goImmediatelyButton.setVisibility(View.VISIBLE);
            canProceed = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    startLoading();
                }
            }, 10000);
        }

        lifecycleManager.onResume(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8201 matches the request code of the chooser button; loading restarts whatever
        // resultCode the admin screen returns.
        if (requestCode == 8201) {
            canProceed = true;
            startLoading();
        }
        lifecycleManager.onActivityResult(requestCode, resultCode, data, this);
    }


    /**
     * Uses the BELRANIX preferences: it sends the install event once, sends first-launch tracking
     * once and only without a valid session, and otherwise compares version codes. The whole body
     * is wrapped so any failure is only logged.
     */
    private void trackInstallAndUpdate(){
        try{

            // Stays 0 if the package lookup below throws.
            int versionCode = 0;
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("BELRANIX", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("has_sent_installed_event", false)) {
                AppUtils.sendEvent("ORGANIC", DeviceIds2.getDeviceId(AppController.getApp().getApplicationContext()));
                prefs.edit().putBoolean("has_sent_installed_event", true).apply();
            }

            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            }
            catch (Exception ex) {
            }

            boolean hasSentDataTraining = prefs.getBoolean("has_sent_data_tracking", false);
            DebugLog.log("skoutref", "ANDROID FIRST LAUNCH");
            DebugLog.log("skoutref", "will send first launch data tracking event: " + hasSentDataTraining);

            // A user who already has a valid session skips first-launch tracking and falls through
            // to the update check.
            if(hasSentDataTraining == false && LoginManager.isSessionValid() == false){
                DebugLog.log("skoutref", "calling trackFirstLaunch()");
                AnalyticsJsonBuilder.trackFirstLaunch();
                prefs.edit().putBoolean("has_sent_data_tracking", true).apply();
                DebugLog.logDebug("skoutcommon", "Install detected");
            }
            else {
                // The code is -1 when none was stored yet. For example, a stored 41 with a current
                // 42 logs an update from 41 to 42.
                int last = prefs.getInt("last_version_code", -1);
                if (last != versionCode)
                    DebugLog.logDebug("skoutcommon", "Update detected from version code " + last + " to " + versionCode);
            }

            // Stored on every resume, so the next comparison is against this run's version.
            prefs.edit().putInt("last_version_code", versionCode).apply();
        }
        catch(Exception e){
            DebugLog.logError("skoutcommon", e.getMessage(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls, such as in proceedAfterLoading and
        // openLoginScreen, see the new extras and URI.
        setIntent(intent);

        DebugLog.log("skoutmessage", "on new intent:");
        final String view = IntentExtras.getStringExtra("view", getIntent());
        final String customId = IntentExtras.getStringExtra("customId", getIntent());
        DebugLog.log("skoutmessage", "view is: " + view);
        DebugLog.log("skoutmessage", "custom id is: " + customId);
        NotificationHelper.view = view;
        NotificationHelper.customId = customId;
    }


    /**
     * Reads the int extra nextActivityHop, which defaults to -1. Only the value 1 acts: it passes
     * an intent carrying the launch URI to AppUtils.routeToMeetPeople, finishes, starts that
     * intent and returns true so onCreate stops. Any other value returns false.
     */
    private boolean handleNextActivityHop(){
        DebugLog.log("belranix", "Belranix.java: starting and finishing activity...");
        int nextActivity = getIntent().getIntExtra("nextActivityHop", -1);
        boolean finished = false;

        if(nextActivity>-1){
            Intent intent = new Intent();
            if(getIntent()!=null && getIntent().getData()!=null){
                intent.setData(getIntent().getData());
            }

            if(nextActivity==1){
                DebugLog.log("belranix", "Belranix.java: jump to find flirts...");
                AppUtils.routeToMeetPeople(this, intent);
                finished = true;
            }

            if(finished){
                finish();
                startActivity(intent);
                return true;
            }
        }


        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Blocks a pending chooser timer from starting a load while the splash is hidden.
        this.canProceed = false;
        lifecycleManager.onPause(this);
    }

    /**
     * Runs after the init task or from onContinue. A logged-in user whose current user id is 0
     * goes through openLoginScreen; other logged-in users go to Login.startMainActivity; everyone else goes to
     * registration.
     */
    private void proceedAfterLoading() {
        if (LoginManager.isSessionValid()) {
            if (UserService.getCurrentUser().getId()==0) {
                openLoginScreen();
            } else {
                Login.startMainActivity(this, true, getIntent());
            }
        } else {
            DebugLog.log("skoutreg", "diving in registration flow!");

            // Removes the SIGNED_IN_GOOGLE_PLUS flag before the registration flow starts.
            SharedPreferences lPreferences = getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE);
            lPreferences.edit().remove("SIGNED_IN_GOOGLE_PLUS").apply();

            Intent mainActivityIntent = new Intent(Belranix.this, IntentRouter.class);
            mainActivityIntent.putExtra("nextActivity", IntentRouter.REGISTRATION_START);
            // The launch URI and the CLEAR_TOP and NEW_TASK flags are added only when the launch
            // intent carries data.
            if(getIntent()!=null && getIntent().getData()!=null){
                mainActivityIntent.setData(getIntent().getData());
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            finish();
            IntentRouter.startNextActivity(mainActivityIntent, Belranix.this);
        }
    }

    /**
     * Forwards the launch URI with the same flags as registration; customId is always put, even
     * when null, while view is put only when non-null.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(Belranix.this, Login.class);
        if(getIntent()!=null && getIntent().getData()!=null){
            intent.setData(getIntent().getData());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String view = IntentExtras.getStringExtra("view", getIntent());
        String customId = IntentExtras.getStringExtra("customId",
                getIntent());
        intent.putExtra("customId", customId);
        if (view != null) {
            intent.putExtra("view", view);
        }
        finish();
        Belranix.this.startActivity(intent);
    }

    /**
     * Routes directly, without rerunning the init task.
     */
    protected void onContinue() {
        proceedAfterLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Belranix.firstInstance = false;
    }

    protected boolean isLoginRequired() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView imageView = (ImageView)findViewById(R.id.splash_logo);
        imageView.setImageResource(R.drawable.onboarding_landing_logotype);

        // A solid background colour is used when either config flag is set; otherwise the
        // background image is loaded.
        if (!AppConfig.solidSplashBackground && !AppConfig.solidSplashBackgroundOverride) {
            imageView = (ImageView)findViewById(R.id.splash_background);
            imageView.setImageResource(R.drawable.funfunnel_background_image);
        } else {
            ((ImageView)findViewById(R.id.splash_background)).setImageDrawable(null);
            ((ImageView)findViewById(R.id.splash_background)).setBackgroundColor(getResources().getColor(R.color.landing_background));
        }


    }

    @Override
    protected void onStop() {
        // Drops both drawables while the activity is stopped; onStart sets them again.
        super.onStop();
        ((ImageView)findViewById(R.id.splash_background)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.splash_logo)).setImageDrawable(null);
    }

    /**
     * Clears the stored Google+ sign-in flag, connects a Plus client, clears the default account,
     * then revokes access and disconnects. startLoading runs once the revoke result arrives,
     * whatever its status, or when the connection fails; a suspended connection does nothing, so
     * loading waits.
     */
    private void revokeGooglePlus() {
        SharedPreferences lPreferences = getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE);
        lPreferences.edit().remove("SIGNED_IN_GOOGLE_PLUS").apply();

        final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

                Plus.AccountApi.clearDefaultAccount(googleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient)
                        .setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(com.google.android.gms.common.api.Result result) {
                                handleStatus((com.google.android.gms.common.api.Status) result);
                            }
                            public void handleStatus(com.google.android.gms.common.api.Status status){
                                startLoading();
                            }
                        });

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
        final GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                startLoading();
            }
        };
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(listener)
                .build();
        googleApiClient.connect();
    }

}
