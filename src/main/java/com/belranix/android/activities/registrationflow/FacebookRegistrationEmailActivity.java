/*
 * Asks for the email address needed to finish a Facebook sign-up. The field is prefilled from the
 * "prelogin_email" preference. The keyboard's Done action and the Done menu item both call
 * initFacebook, which validates the email, saves it, clears RegistrationFlowManager.emailRequired,
 * and starts the Facebook login. Back, home, and every finish clear the saved email from both
 * preference files.
 */
package com.belranix.android.activities.registrationflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.RegistrationBaseActivity;
import unnamed.StringUtils;

public class FacebookRegistrationEmailActivity extends RegistrationBaseActivity {
    EditText missingEmailField = null;
    TextView titleView = null;
    TextView infoView = null;
    
    @Override
    public void readArguments(Bundle savedInstanceState){
        super.readArguments(savedInstanceState);
        // The layout is set here, so the findViewById calls in onCreate depend on this having run
        // first.
        setContentView(R.layout.facebook_registration_email_activity);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        titleView = (TextView)findViewById(R.id.missing_email_title);
        titleView.setText(AppUtils.getFormattedString(R.string.email_missing_title));
        
        missingEmailField = (EditText)findViewById(R.id.missing_email_field);
        missingEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // initFacebook's return value tells the editor whether the Done action was
                    // consumed.
                    return initFacebook();
                }
                return false;
            }
        });
        
        infoView = (TextView)findViewById(R.id.missing_email_info);
        Spanned title = Html.fromHtml(getString(R.string.email_missing_info));
        infoView.setText(title,TextView.BufferType.SPANNABLE);
        infoView.setMovementMethod(LinkMovementMethod.getInstance());

         SharedPreferences sharedPrefs = getSharedPreferences("prelogin_shared_prefs", MODE_PRIVATE);
         // Shows a previously saved email, or an empty field when none is stored.
         missingEmailField.setText(sharedPrefs.getString("prelogin_email", ""));
    }
    
    @Override
    protected boolean validateAndSaveForm(){
        // Always returns true, because the email checks run in initFacebook instead.
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            // The email is cleared, but the key still goes to the base class, which handles it
            // normally.
            FacebookRegistrationEmailActivity.clearPreloginEmail(this);
        }
        return super.onKeyDown(keyCode, event); 
    }
    
    @Override
    public void finish(){ 
        // Every way of finishing, including after a successful login, removes the saved email.
        FacebookRegistrationEmailActivity.clearPreloginEmail(this);
        super.finish(); 
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            initFacebook();
            return true;
        }
        else if(item.getItemId() == android.R.id.home){
            FacebookRegistrationEmailActivity.clearPreloginEmail(this);
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Blank and malformed emails each open a different dialog and stop there. It returns true
     * whenever the field exists, so the Done action counts as consumed. It returns false only when
     * the field is null.
     */
    private boolean initFacebook() {
        if (missingEmailField != null) {
            String email = missingEmailField.getText().toString().trim();
            if (StringUtils.isBlank(email)) {
                showDialog(3);
                return true;
            } else if (!AppUtils.isValidEmail(email)) {
                showDialog(1);
                return true;
            }
            RegistrationFlowManager.emailRequired = false;

            SharedPreferences sharedPrefs = getSharedPreferences("prelogin_shared_prefs", MODE_PRIVATE);
            // Removing and then putting the same key in one edit leaves just the new value.
            sharedPrefs.edit()
                .remove("prelogin_email")            
                .putString("prelogin_email", email)
                .apply();
            
            setFacebookSignUp(true);
            // The Facebook sign-up flag must be set before logIn starts, with the manager and
            // callback supplied by the base class.
            facebookManager.logIn(this, facebookCallback);
            return true;
        }
        return false;
    }
    
    public static void clearPreloginEmail(Context context){
        // Clears two separate stores: "email" in LOGIN_PREFS and "prelogin_email" in the prelogin
        // preferences.
        SharedPreferences sharedPrefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        sharedPrefs.edit().remove("email").apply();
        
        sharedPrefs = context.getSharedPreferences("prelogin_shared_prefs", Context.MODE_PRIVATE);
        sharedPrefs.edit().remove("prelogin_email").apply();
    }
}
