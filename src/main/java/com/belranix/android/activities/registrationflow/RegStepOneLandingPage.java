/*
 * Runs the first registration screen, which offers log in, sign up, Facebook and Google+ buttons,
 * sends a funnel analytics event for each choice and passes navigation to RegistrationFlowManager.
 * Google+ sign-in runs in stages: googlePlusHelper.signIn reports to GooglePlusSignInCallback,
 * which asks the helper for a token, and GooglePlusTokenCallback then hands the account data plus
 * token to signInHandler. Activity results and dialogs go to the helper first and fall back to the
 * controller or the base class. onStart puts the background image in place and onStop removes it
 * again.
 */
package com.belranix.android.activities.registrationflow;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.utils.GooglePlusSignInHelper;
import com.branovan.android.R;

import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.GooglePlusLoginController;
import unnamed.NetworkHelper;
import unnamed.MeetMeHelper;
import unnamed.RegistrationBaseActivity;
import unnamed.ServerConfigManager;

/**
 * Registers itself as the click listener of every button, so all taps are routed through onClick.
 */
public class RegStepOneLandingPage extends RegistrationBaseActivity implements View.OnClickListener {

    private TextView loginButton;

    private View signupButton;

    private View facebookButton;
    private View googlePlusButton;
    /**
     * Built in onCreate with the base class's sign-up and login listeners. It finishes the Google+
     * login once a token arrives, and it also receives activity results that the helper did not
     * claim.
     */
    public GooglePlusLoginController signInHandler;

    /**
     * Drives account choice, token requests and their dialogs. It is null until onCreate reaches
     * its construction, which is why every use checks for null.
     */
    private GooglePlusSignInHelper googlePlusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are held in portrait; tablets keep the orientation they are in.
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);

        // Must run before the signup check below, because that check reads signupButton, which is
        // assigned here.
        initViews();

        setHomeUpEnabled(true);

        JSONObject json = AnalyticsJsonBuilder.buildFullMessage();
        // Sends the event "funnel.signup.android.splash.begin" with the full analytics message.
        AnalyticsJsonBuilder.sendJson(getFunnelPrefix() + ".begin", json);

        // Event Logger
        String[] params = {};
        EventLogger.getInstance().logEvent("Initial Signin", params);
        googlePlusHelper = new GooglePlusSignInHelper(this);
        signInHandler = new GooglePlusLoginController(this, signUpListener, loginListener);

        // The server config can switch sign-up off. Only the signup button is hidden then; login
        // and the social buttons stay.
        if (!ServerConfigManager.getCurrentConfig().isSignupEnabled()) {
            signupButton.setVisibility(View.GONE);
        }

        loadPreLoginState();

        // Only test builds add the hidden list of device Google accounts.
        if (AppConfig.isCalabash) {
            addTestingAccountsView();
        }
    }

    /**
     * Single prefix for every funnel event on this screen. Callers append ".begin", ".continue" or
     * ".login".
     */
    private String getFunnelPrefix() {
        return "funnel.signup.android.splash";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The first handler that returns true ends the chain. The base class sees the result only
        // when neither the helper nor the controller claimed it.
        boolean isHandled = false;
        if (googlePlusHelper != null) {
            isHandled = googlePlusHelper.onActivityResult(requestCode, resultCode);
        }
        if (!isHandled && signInHandler != null) {
            isHandled = signInHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Falls back to the base class when there is no helper or the helper has no dialog for
        // this id.
        Dialog dialog = null;
        if (googlePlusHelper != null) {
            dialog = googlePlusHelper.onCreateDialog(id);
        }
        if (dialog != null) {
            return dialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void initViews() {
        loginButton = (TextView) findViewById(R.id.prelogin_login);
        loginButton.setOnClickListener(this);

        googlePlusButton = findViewById(R.id.prelogin_gp_button);
        googlePlusButton.setOnClickListener(this);


        signupButton = findViewById(R.id.prelogin_signup);
        signupButton.setOnClickListener(this);

        // Only the Facebook button is null-checked, so the layout may leave it out. The other
        // three views must exist, or setOnClickListener throws.
        facebookButton = findViewById(R.id.prelogin_fb_button);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(this);
        }

        TextView taglineText = (TextView) findViewById(R.id.onboarding_tag_line);
        taglineText.setText(AppUtils.getFormattedString(R.string.belranix_is_the_best_place_to_meet));

        TextView powered = (TextView) findViewById(R.id.powered_by);
        MeetMeHelper.setPoweredByMeetMe(powered);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until the base activity reports that it is ready.
        if (!isReady()) {
            return;
        }

        switch (view.getId()) {

            case R.id.prelogin_signup:

                // The type argument passed to buildTypedMessage is 0 for the signup and login
                // buttons, 1 for Facebook and 2 for Google+.
                JSONObject buildTypedMessage = AnalyticsJsonBuilder.buildTypedMessage(0);
                AnalyticsJsonBuilder.sendJson(getFunnelPrefix() + ".continue", buildTypedMessage);

                EventLogger.getInstance().logEvent("Signup Button Clicked", new String[]{});
                // findByClass maps this activity to Tutorial, whose next page is
                // Registration1PictureSearchDate. startPage therefore opens
                // RegistrationScreenInitial with a null prefill bundle.
                RegistrationFlowManager.getInstance().proceedToNextPage(this, null);

                break;

            case R.id.prelogin_fb_button:
                buildTypedMessage = AnalyticsJsonBuilder.buildTypedMessage(1);
                AnalyticsJsonBuilder.sendJson(getFunnelPrefix() + ".continue", buildTypedMessage);
                // The continue event is sent before the connectivity check. requiresNetwork is
                // always true here, so the online check alone decides. The email activity and the
                // Facebook login are both started.
                if (NetworkHelper.isOnlineOrNotify(view.getContext()) && requiresNetwork()) {
                    DebugLog.logVerbose("appreg", "facebook authorize...");
                    EventLogger.getInstance().logEvent("Facebook Clicked", new String[]{});
                    RegistrationFlowManager.startEmailActivity(this);
                    facebookManager.logIn(this, facebookCallback);
                }
                break;

            case R.id.prelogin_gp_button:
                // Unlike the Facebook branch, this branch sends its analytics only when the device
                // is online.
                if (NetworkHelper.isOnlineOrNotify(view.getContext())) {
                    buildTypedMessage = AnalyticsJsonBuilder.buildTypedMessage(2);
                    AnalyticsJsonBuilder.sendJson(getFunnelPrefix() + ".continue", buildTypedMessage);
                    DebugLog.logVerbose("appreg", "google+ authorize...");
                    EventLogger.getInstance().logEvent("Google Plus - Signin Button Tapped", new String[]{});
                    if (googlePlusHelper != null) {
                        // The progress indicator stays up until the sign-in is cancelled or later
                        // steps take over.
                        showProgress();
                        googlePlusHelper.signIn(new GooglePlusSignInCallback());
                    }
                }
                break;

            case R.id.prelogin_login:
                buildTypedMessage = AnalyticsJsonBuilder.buildTypedMessage(0);
                AnalyticsJsonBuilder.sendJson(getFunnelPrefix() + ".login", buildTypedMessage);

                EventLogger.getInstance().logEvent("Login Button Clicked", new String[]{});

                // CLEAR_TOP removes any activities above an existing HaveAccount instance in the
                // task before showing it.
                Intent intent = RegistrationFlowManager.getInstance().createHaveAccountIntent(this,
                        RegistrationFlowManager.PreLoginPageType.Tutorial);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * First stage of Google+ sign-in. Success moves on to the token request for the chosen
     * account; cancelling logs the event and hides the progress.
     */
    class GooglePlusSignInCallback implements GooglePlusSignInHelper.SignInCallback {

        @Override
        public void onSignInSuccess(GooglePlusSignInHelper.GooglePlusData googlePlusData) {
            // now get access
            googlePlusHelper.requestToken(googlePlusData.accountName, new GooglePlusTokenCallback(googlePlusData));
        }

        @Override
        public void onSignInCancelled() {
            EventLogger.getInstance().logEvent("Google Plus - Signin Cancelled", new String[]{});
            hideProgress();
        }
    }

    /**
     * Keeps the account data across the asynchronous token request so that the token can be
     * attached to it when it arrives.
     */
    class GooglePlusTokenCallback implements GooglePlusSignInHelper.TokenListener {

        private GooglePlusSignInHelper.GooglePlusData googlePlusData;

        public GooglePlusTokenCallback(GooglePlusSignInHelper.GooglePlusData googlePlusData) {
            this.googlePlusData = googlePlusData;
        }

        @Override
        public void onTokenReceived(String authToken) {
            // The token travels to the login controller in the extraData field of the same data
            // object.
            googlePlusData.extraData = authToken;
            EventLogger.getInstance().logEvent("Google Plus - Signin Successfully", new String[]{});
            // now sign in with access
            signInHandler.loginWithGooglePlus(googlePlusData);
        }
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected boolean requiresNetwork() {
        return true;
    }

    @Override
    protected boolean keepsTaskOnBack() {
        return false;
    }

    @Override
    protected void onStop() {
        // Dropping the drawable while the screen is not visible frees the image. onStart sets it
        // again every time the screen returns.
        ImageView backgroundImage = (ImageView)findViewById(R.id.prelogin_background);
        backgroundImage.setImageDrawable(null);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Two build flags swap the background image for a solid colour and clear any image left
        // over.
        if (!AppConfig.isBoyahoy && !AppConfig.isFlurv) {
            ImageView backgroundImage = (ImageView)findViewById(R.id.prelogin_background);
            backgroundImage.setImageResource(R.drawable.funfunnel_background_image);
        } else {
            ImageView backgroundImage = (ImageView)findViewById(R.id.prelogin_background);
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundColor(getResources().getColor(R.color.landing_background));
        }

        restorePreLoginState();
        trackScreenView();
    }

    /**
     * Joins the names of the device's Google accounts with semicolons, so "alpha" and "beta"
     * become "alpha;beta"; with no accounts the text is empty. The result goes into an invisible
     * TextView tagged "testing_google_accounts" so that UI tests can find it. Nothing is added
     * when the layout has no prelogin_layout group.
     */
    private void addTestingAccountsView() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String googleAccounts = "";
        for (Account account : accounts) {
            if (!googleAccounts.isEmpty()) {
                googleAccounts += ";";
            }
            googleAccounts += account.name;
        }

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.prelogin_layout);
        if (mainLayout != null) {
            TextView textView = new TextView(this);
            textView.setTag("testing_google_accounts");
            textView.setVisibility(View.GONE);

            mainLayout.addView(textView);
            textView.setText(googleAccounts);
        }

    }
}
