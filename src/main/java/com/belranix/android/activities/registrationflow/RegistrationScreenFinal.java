/*
 * Runs the last sign-up step, which collects an email and a password. onCreate fills in the email
 * from an account found on the device and focuses that field with the keyboard shown. It also
 * marks the app as logged out and updates a strength indicator on every change to the password.
 * The continue button logs an event and then calls the inherited submitForm. validateAndSaveForm
 * stores the trimmed email and the password as pre-login credentials through
 * RegistrationFlowManager, but only when isFormValid passes.
 */
package com.belranix.android.activities.registrationflow;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belranix.android.utils.PasswordUtils;
import com.branovan.android.R;

import org.json.JSONObject;

import unnamed.AccountSelector;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.EventLogger;
import unnamed.RegistrationBaseActivity;
import unnamed.SignupValidator;
import unnamed.DebugLog;

public class RegistrationScreenFinal extends RegistrationBaseActivity {
	final int firstRequestCode = 1234, secondRequestCode = 1235;

	
	/**
	 * Answers the base class's chat-service hook with false.
	 */
	@Override
	public boolean needsChatService(){
		return false;
	}

	/**
	 * Reports this screen to the base class as the final registration step.
	 */
	@Override
	protected boolean isLastStep() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventLogger.getInstance().logEvent("SignUp - Email and Password");
		
		// The layout has to be set before applyWideContentWidth and setupViews look up views in
		// it. The fields used further down are only touched after these calls.
		setContentView(R.layout.registration_final);
		applyWideContentWidth();
		setupViews();
		setupFields();
		
		DebugLog.logVerbose("belranix", "ANDROID_ID: " + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		// Signup runs with the logged-in flag cleared.
		AppController.setLoggedIn(false);
		
		String email = new AccountSelector(this).getAccountName();
		// A null account name leaves the email field as it is.
		if(email != null) this.emailField.setText(email);
		
		
		// Posting defers the keyboard toggle and focus request until the field is attached to a
		// laid-out window.
		emailField.post(new Runnable() {
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				emailField.requestFocus();
			}
		});
		
		setContinueClickListener(createNextClickListener());
		
		passwordField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The strength is computed again on every edit, so the indicator follows each
				// keystroke.
				updatePasswordStrength(PasswordUtils.evaluateStrength(text.toString()));
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
			public void afterTextChanged(Editable arg0) {}
		});
		
		doneButton.setText(R.string.done);
	}
	
	protected View.OnClickListener createNextClickListener(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				// This event is logged on every tap, before submitForm runs, whatever the result
				// of that call.
				EventLogger.getInstance().logEvent("SignUp - Email and Password Completed");
				submitForm();
			}
		};
	}
	
	@Override
	protected boolean validateAndSaveForm(){
		boolean success = false;
		
		// Only the email is trimmed. The password is stored exactly as typed, including any
		// spaces.
		if (isFormValid()){
			RegistrationFlowManager.getInstance().savePreloginCredentials(this, emailField.getText().toString().trim(), 
					passwordField.getText().toString(), false, null);
			success = true;
		}
		
		return success;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Returns false with no analytics when any of the three fields is null. Otherwise it checks
	 * the email first and then the password against its confirmation, and stops at the first
	 * failure. Each failure sends one funnel error JSON and one logger event.
	 */
	public boolean isFormValid(){
		boolean valid = false;
		
		if (this.emailField != null && this.passwordField != null && this.confirmPasswordField != null) {

			if (!SignupValidator.isEmailValid(this, this.emailField.getText().toString().trim())) {
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.complete.error", 
						AnalyticsJsonBuilder.buildErrorMessage("Invalid email", (JSONObject)null, 0));
				
				EventLogger.getInstance().logEvent("SignUp - Error", "Error", "Invalid email");

			}
			else if (!SignupValidator.isNewPasswordValid(this, this.passwordField.getText().toString(), confirmPasswordField.getText().toString())){
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.complete.error", 
						AnalyticsJsonBuilder.buildErrorMessage("Invalid password", (JSONObject)null, 0));
				
				EventLogger.getInstance().logEvent("SignUp - Error", "Error", "Invalid password");
			}
			else	{
				valid = true;
			}
		}

		return valid;
	}

	private void updatePasswordStrength(PasswordUtils.PasswordStrength strength){
		// An unbound indicator view is ignored. The EMPTY strength hides it, and any other
		// strength shows a label and an icon.
		if (strengthView == null) return;
		
		if (strength == PasswordUtils.PasswordStrength.EMPTY){
			strengthView.setVisibility(View.GONE);
		} else {
			strengthView.setVisibility(View.VISIBLE);
			strengthView.setText(PasswordUtils.getStrengthLabel(this, strength));
			// The drawables go in left, top, right, bottom order, so the strength icon sits at the
			// right end of the text.
			strengthView.setCompoundDrawablesWithIntrinsicBounds(null, null, PasswordUtils.getStrengthDrawable(this, strength, PasswordUtils.PasswordStrengthDrawables.OLD_REG_FLOW), null);
			strengthView.setCompoundDrawablePadding(PasswordUtils.getTenDpInPixels(this));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The width limit is applied again after a configuration change, so that a dimension which
		// varies with the configuration is reread.
		applyWideContentWidth();
	}

	private void applyWideContentWidth(){
		applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
	}
}
