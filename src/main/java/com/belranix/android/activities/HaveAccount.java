/*
 * Signs in an existing account with email and password, switching the screen between the login
 * form and a loading view. Each submit validates the fields, then runs performLogin on a new
 * thread. handleLoginResult turns the outcome into messages to a main-thread Handler, which
 * rebuilds the form or shows an error dialog by id. A successful login either returns RESULT_OK to
 * the caller or, when the intent asks to proceed directly, waits for the user to load and routes
 * onward through IntentRouter with the redirect extras. A suspicious result hands off to a captcha
 * screen, and its result goes back through handleLoginResult.
 */
package com.belranix.android.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.registrationflow.CaptchaWebActivity;
import com.belranix.android.connector.enums.BelranixMenuRedirector;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.FirstLoginState;
import unnamed.IntentExtras;
import unnamed.IntentRouter;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.NetworkHelper;
import unnamed.MeetMeHelper;
import unnamed.RateDialogCounter;
import unnamed.ServerConfigLoader;
import unnamed.DebugLog;
import unnamed.SoapCalls;

public class HaveAccount extends BaseActivity {

    private EditText emailField;
    private EditText passwordField;

    private Button loginButton;
    private View forgotButton;
    
    /**
     * Comes from an intent extra. It decides whether a successful login opens the main flow here
     * or just finishes with RESULT_OK.
     */
    private boolean proceedDirectly=false;

    /**
     * lastEmail and password hold the trimmed values from the last attempt, or the values restored
     * from saved state. initLoginForm writes them back into the fields each time the form is
     * rebuilt, so entries survive the loading screen and rotation.
     */
    String lastEmail = "";
    String password = "";
    /**
     * Server text from the last UNSUCCESSFUL result, shown by dialog 3. It keeps its value until
     * the next such failure overwrites it.
     */
    private String dialogMessage;

    private Handler handler;
    
    /**
     * The button, the IME Done action and Enter on the password field all lead to attemptLogin.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            attemptLogin();
        }
    };
    
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin();
                return true;
            }
            return false;
        }
    };

    /**
     * Reacts only to Enter pressed down on the password field. Every other key, and any key in
     * another view, is passed on by returning false.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event) {
            if( v == passwordField ) {
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    attemptLogin();
                    return true;
                }
            }
            return false;
        }
    };

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen changes are posted through this handler so that background threads can trigger them.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 rebuilds the login form, 1 shows the loading view, and 2 shows
                // the error dialog whose id is in arg1.
                switch( msg.what ) {
                case 0:
                	HaveAccount.this.setContentView( R.layout.registration_final );
                    applyContentWidth();
                    initLoginForm();
                    break;
                case 1:
                    // Up is off while loading, and initLoginForm turns it back on when the form
                    // returns.
                    setHomeUpEnabled(false);
                    HaveAccount.this.setContentView(R.layout.login_loading);
                    MeetMeHelper.setPoweredByMeetMe((TextView) findViewById(R.id.powered_by));
                    
                    ImageView background = (ImageView) findViewById(R.id.splash_background);
                    // For these two AppConfig flags, the splash image is replaced with the flat
                    // landing background colour.
                    if(background != null && (AppConfig.isBoyahoy || AppConfig.isFlurv)) {
                        background.setImageDrawable(null);
                        background.setBackgroundColor(getResources().getColor(R.color.landing_background));
                    }
                    break;
                case 2:
                    // A login result can arrive after the activity has begun finishing. In that
                    // case no dialog is shown.
                    if( !isFinishing() ) {
                        // onCreateDialog has no case for 4, the server-down code, so it gets its
                        // own reconnect dialog. Codes 2 and 3 map straight to onCreateDialog ids.
                        if( msg.arg1 == 4 ) {
                            showReconnectDialog(null);
                        } else {
                            showDialog( msg.arg1 );
                        }
                    }
                    break;
                }
            };
        };
        proceedDirectly = getIntent().getBooleanExtra("SHOULD_PROCEED_DIRECTLY_TO_FIND_FLIRTS", false);
        
        // Pre-fills the email with the last one stored under this key, or with "" when none is
        // stored.
        SharedPreferences prefs = getSharedPreferences( "LOGIN_PREFS", Context.MODE_PRIVATE );
        lastEmail = prefs.getString("lastUsedEmail", "");
        // The form is only queued here, so it is built after onRestoreInstanceState has run in the
        // same launch, and restored values reach the fields.
        handler.sendEmptyMessage(0);
    }

    private void initLoginForm() {
        // Re-enables Up each time the form returns, pairing with message 1, which turns it off.
        setHomeUpEnabled(true);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.pwField);
        passwordField.setHint(R.string.pw);
        passwordField.setImeOptions( EditorInfo.IME_ACTION_DONE );
        passwordField.setOnEditorActionListener(editorActionListener);
        passwordField.setOnKeyListener( keyListener );

        // The shared registration layout has a confirm-password field. Login needs only one
        // password, so it is hidden.
        findViewById(R.id.confirmPwField).setVisibility( View.GONE );

        loginButton = (Button)findViewById(R.id.doneBtn);
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(doneClickListener);

        emailField.setText(lastEmail);
        emailField.setHint( AppUtils.getFormattedString( R.string.email_id_hint ) );
        passwordField.setText(password);
        emailField.requestFocus();

        forgotButton = findViewById(R.id.forgotBtn);
        forgotButton.setVisibility(View.VISIBLE);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event carries the current time in milliseconds. A JSONException is
                // only printed, so the event is still sent and the screen still opens.
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("datetime", System.currentTimeMillis());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsJsonBuilder.sendInBackground("account.forgot.android.open", eventData.toString());
                HaveAccount.this.startActivity( new Intent(HaveAccount.this, ForgotPassword.class) );
            }
        });
    }

    private void setHomeUpEnabled(boolean enable) {
        // getActionBar can be null, for example under a theme without an action bar. Then nothing
        // changes.
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Uses the field text once the form has been built, and the stored strings before that.
        if( emailField != null ) {
            outState.putString( "email", emailField.getText().toString() );
        } else {
            outState.putString( "email", lastEmail );
        }
        if( passwordField != null ) {
            outState.putString( "password", passwordField.getText().toString() );
        } else {
            outState.putString( "password", password );
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastEmail = savedInstanceState.getString("email");
        password = savedInstanceState.getString("password");
    }


    /**
     * Ids 0 and 1 are the empty-field alerts, 2 is a connection failure with retry, and 3 shows
     * the server's message. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.ok, null);

        switch(id) {
        case 0:
            builder.setMessage(R.string.login_empty_email);
            dialog = builder.create();
            break;
        case 1:
            builder.setMessage(R.string.login_empty_password);
            dialog = builder.create();
            break;
        case 2:
            builder.setTitle(R.string.login_failed).setMessage(R.string.login_failed_check_connection);
            // Replaces the OK button set above with Cancel, and places retry on the negative
            // button.
            builder.setPositiveButton(R.string.cancel, null);
            builder.setNegativeButton(R.string.login_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which )
                {
                	// Retry repeats the attemptLogin thread with the stored email and password,
                	// without validating again or checking connectivity.
                	handler.sendEmptyMessage( 1 );
					new Thread(new Runnable(){
						@Override
						public void run()
						{
							if( !performLogin() ) {
								handler.sendEmptyMessage( 0 );
							}
						}
					}).start();
                }
            });
            dialog = builder.create();
            break;
        case 3:
        {
            // the message is filled in by onPrepareDialog
            builder.setTitle(R.string.login_failed);
            builder.setPositiveButton(R.string.ok, null);
            // A message is set at creation so the AlertDialog has a message view, which lets
            // onPrepareDialog change its text later.
            builder.setMessage("");
            dialog = builder.create();
            break;
        }
        default:
            break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch( id ) {
        case 3:
        {
            if (dialogMessage != null) {
                ((AlertDialog) dialog).setMessage(dialogMessage);
            }
        }
        default:
            break;
        }
    }

    private void attemptLogin() {
        // Close softkeyboard, if it is being shown
        InputMethodManager imm = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( emailField.getWindowToken(), 0 );
        
        // Both values are trimmed, so a whitespace-only entry counts as empty.
        lastEmail = emailField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if( validateInput() ) {
            // When this returns false, neither the loading view nor the login thread starts.
            if( NetworkHelper.isOnlineOrNotify( HaveAccount.this ) ) {
                handler.sendEmptyMessage(1);
                // kick off a thread
                new Thread( new Runnable() {
                    
                    @Override
                    public void run() {
                        if( !performLogin() ) {
                            // login did not go through: show the form again
                            handler.sendEmptyMessage( 0 );
                        }
                    }
                }).start();
            }
        }
    }

    boolean validateInput()
    {
        // The email is checked first, so only the first empty field gets focus and a dialog.
        boolean valid = false;

        if (lastEmail.equals( "" ) ) {        
            emailField.requestFocus();
            showDialog( 0 );
        } else if (password.equals( "" ) ) {
            passwordField.requestFocus();
            showDialog( 1 );
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean performLogin()
    {
    	LoginParams loginParams = LoginParams.createWithProfile(lastEmail, password, null);
    	// A blocking login call. In the shown code, performLogin runs only on the worker threads
    	// started by attemptLogin and by retry.
    	LoginOutcome results = LoginManager.loginWithRemember(this, loginParams);
        return handleLoginResult(loginParams, results);
    }
    
    /**
     * Returns true only for SUCCESSFUL. False tells the calling thread to rebuild the form, and a
     * null outcome is treated as a connection failure. When called from onActivityResult on the
     * main thread, the return value is ignored.
     */
    private boolean handleLoginResult(LoginParams loginParams, LoginOutcome results)
    {
        boolean toReturn = true;
        if( results != null ) {
            switch (results.getResults()) {
                case CONNECTION_FAIL:
                    // what=2 asks for a dialog, and arg1=2 picks the connection-failure dialog.
                    handler.sendMessage( handler.obtainMessage( 2, 2, 0 ) ); // logon failed
                    toReturn = false;
                    break;
        
                case SERVER_DOWN:
                    handler.sendMessage( handler.obtainMessage( 2, 4, 0 ) ); // server down
                    toReturn = false;
                    break;
        
                case SUCCESSFUL:
                    FirstLoginState.getInstance().setFirstLogin(true);
                    if( proceedDirectly ) {
                        openMainWhenUserLoaded();
                    } else {
                        setResult( RESULT_OK );
                        finish();
                    }
                    toReturn = true;
                    break;
                case UNSUCCESSFUL:
                    // The message is used as the text for dialog 3.
                    dialogMessage = results.getMessage();
                    handler.sendMessage( handler.obtainMessage(2, 3, 0 ) );
                    toReturn = false;
                    break;
                case SUSPICIOUS:
                    DebugLog.logVerbose(
                            "skoutcaptcha",
                            "haveaccount: suspicious!!");
                    // The captcha screen gets the same login params plus the session id from the
                    // outcome. false then restores the form behind it.
                    CaptchaWebActivity.start(this, loginParams, results.getCaptchaSessionId());
                    toReturn = false;
                    break;
                default:
                    toReturn = false;
                    break;
            }
        } else {
            handler.sendMessage( handler.obtainMessage( 2, 2, 0 ) ); // logon failed            
            toReturn = false;
        }
        return toReturn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // result of the captcha screen
        if( requestCode == 21521 ) {
            // The captcha outcome and params are read back from SoapCalls and handled like a fresh
            // login result.
            handleLoginResult(SoapCalls.getCaptchaLoginParams(), SoapCalls.getCaptchaLoginOutcome());
        }
    }

    
    private void openMainWhenUserLoaded() {
        // Starts the config load and counts the app start before waiting for the user, so neither
        // waits on it.
        ServerConfigLoader.getInstance().loadConfigAsync();
        RateDialogCounter.getInstance().countAppStart(this);
        
        UserService.runWhenUserLoaded(this, new Runnable(){
            @Override
            public void run() {
                openMainActivity(true);
            }
            
        });
    }
    
    private void openMainActivity(boolean isExplicitLogin) {
        Bundle redirectExtras = getIntent().getExtras();
        // CLEAR_TOP plus the AFTER_LOGIN target makes the router continue the post-login flow.
        Intent i = new Intent( this, IntentRouter.class ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("nextActivity", IntentRouter.AFTER_LOGIN);

        // Forwards view, customId and the menu redirect from the launching intent. Without extras,
        // the redirect is SKIP.
        if(redirectExtras != null) {
            String view = IntentExtras.getStringExtra("view", getIntent());
            i.putExtra( "customId", IntentExtras.getStringExtra("customId", getIntent()) );
            if (view!= null) {
                i.putExtra("view", view);
            }
            i.putExtra("belranix_menu_redirect", (Parcelable) (BelranixMenuRedirector) IntentExtras.getParcelableExtra("belranix_menu_redirect", getIntent()));
        } else {
        	i.putExtra("belranix_menu_redirect", (Parcelable) BelranixMenuRedirector.SKIP);
        }

        i.putExtra("isExplicitLogin", isExplicitLogin);
        // Any intent data, such as a deep link, is passed on to the router.
        if(getIntent() != null && getIntent().getData() != null) {
            i.setData(getIntent().getData());
        }
        IntentRouter.startNextActivity(i, this);
        // Finishes so that the login screen does not stay behind the next activity.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            navigateBack();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean allowsSearch() {
        return false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width limit is applied again because a configuration change can change the available
        // width.
        applyContentWidth();
    }

    private void applyContentWidth() {
        // Caps the content layout at the wide-content maximum width.
        applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
    }
    
}
