/*
 * Runs the first sign-up step, which collects a name, a birthday, a gender and an interest.
 * onCreate sets up the views, registers the device for push, and switches to the invite flow when
 * the intent carries the connect-login flag. On continue, validateAndSaveForm checks the fields in
 * order and stores them through RegistrationFlowManager. Only after that does it send a funnel
 * analytics event with the profile JSON and loginSource, then go either to the email activity or
 * to the next page.
 */
package com.belranix.android.activities.registrationflow;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.branovan.android.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.EventLogger;
import unnamed.PushRegistrar;
import unnamed.RegistrationBaseActivity;
import unnamed.SignupValidator;

public class RegistrationScreenInitial extends RegistrationBaseActivity {
	/**
	 * The login source is 0 by default and 1 when the screen opens from the connect-login intent.
	 * It is attached to every analytics message this screen sends.
	 */
	int loginSource = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventLogger.getInstance().logEvent("SignUp - Profile Info");
		
		setContentView(R.layout.registration_initial);
		applyWideContentWidth();
		setupViews();
		setContinueClickListener(continueClickListener);
		
		// A missing extra defaults to false. In that case the static invite flag and loginSource
		// stay as they were.
		if(getIntent()!= null && getIntent().getBooleanExtra("finishFacebookConnectLoginAttempt", false)) {
			// This is a static flag, so the value set here is still visible when the continue
			// listener reads it later.
			RegistrationFlowManager.inviteFriendsEnabled = true;
			loginSource = 1;
			setupFields();
		}
		
		PushRegistrar.getInstance().registerDevice(this);
		
	}
	
	private View.OnClickListener continueClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Analytics and navigation happen only after validateAndSaveForm has both validated and saved the
			// form.
			boolean onShowSuccess = validateAndSaveForm();
			if (onShowSuccess){
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.continue",
						AnalyticsJsonBuilder.buildDataMessage(buildProfileJson(), loginSource));
				
				// When the invite flag is set, the email activity opens and the completion event
				// is not logged. Otherwise the completion event is logged and the flow manager
				// picks the next page.
				if (RegistrationFlowManager.inviteFriendsEnabled) {
					RegistrationFlowManager.startEmailActivity(RegistrationScreenInitial.this);
				} else {
					EventLogger.getInstance().logEvent("SignUp - Profile Info Completed");
					RegistrationFlowManager.getInstance().proceedToNextPage(RegistrationScreenInitial.this, null);
				}
			}
		}
	};
	
	@Override
	protected boolean validateAndSaveForm() {
		boolean success = false;
		
		if (isFormValid()) {
			String name = nameField.getText().toString();
			// Uses US-locale month/day/year with zero padding. For example, the fifth day of the
			// third month of 1990 becomes "03/05/1990".
			String birthdayStr 
				= new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(this.birthday).toString();
			
			// The gender and interest choice is saved before the name, birthday, photo and message
			// settings.
			RegistrationFlowManager.getInstance().savePreloginGenderSearch(gender, interestedIn);
			RegistrationFlowManager.getInstance().savePreloginProfile(name, birthdayStr, 
					hasPhoto, allowMessages);
			
			success = true;
		}
		
		return success;	
	}

	/**
	 * Returns false with no event when nameField is null. The checks run in the order name,
	 * birthday, gender, interest. The first failure sends one error event built from the current
	 * profile JSON, and the remaining checks are skipped.
	 */
	public boolean isFormValid (){
		boolean valid = false;
		
		if (nameField != null) {
			if (!SignupValidator.isNotEmpty(this, nameField.getText().toString().trim())) {
					AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error",
							AnalyticsJsonBuilder.buildErrorMessage("Invalid name", this.buildProfileJson(), loginSource));
			}
			else if (!SignupValidator.isBirthdayValid(this, birthday)) {
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error",
						AnalyticsJsonBuilder.buildErrorMessage("Invalid birthday", this.buildProfileJson(), loginSource));
			}
			else if (!SignupValidator.isGenderValid(this, gender)) {
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error",
						AnalyticsJsonBuilder.buildErrorMessage("Invalid gender", this.buildProfileJson(), loginSource));
				
			}
			else if (!SignupValidator.isInterestValid(this, interestedIn)) {
				AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error",
						AnalyticsJsonBuilder.buildErrorMessage("Invalid interested in", this.buildProfileJson(), loginSource));
				
			}
			else {
				valid = true;
			}
		}
		
		return valid;
	}
	
	/**
	 * Takes a snapshot of the form for analytics. The birthday uses the ISO-style year-month-day
	 * format, for example "1990-03-05", or an empty string when none is chosen. The photo is sent
	 * as 1 or 0. A JSONException is printed, and whatever keys were added up to that point are
	 * returned.
	 */
	private JSONObject buildProfileJson() {
		JSONObject profileJson = new JSONObject();
		try {
			profileJson.put("gender", gender);
			String birthdayStr = this.birthday != null 
					? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this.birthday) : "";
			profileJson.put("birthday", birthdayStr);
			profileJson.put("interestedin", interestedIn);
			profileJson.put("name", nameField.getText().toString());
			profileJson.put("photo", hasPhoto ? 1 : 0);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return profileJson;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyWideContentWidth();
	}

	private void applyWideContentWidth(){
		applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
	}
}
