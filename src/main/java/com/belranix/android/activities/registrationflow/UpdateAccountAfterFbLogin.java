/*
 * Completes the profile of an account that is already logged in. It fetches the server profile to
 * fill in the name, birthday, gender, interest and picture, and it hides the birthday row. When
 * continue is pressed and the saved form is valid, AccountUpdateTask runs on a background thread.
 * That task reports an age mismatch across the 18-year line, updates the profile, saves search
 * preferences and uploads a pending picture, and on success it refreshes the user and logs the
 * registration. The result callback then either continues the flow or shows the server message.
 * Back and Home both continue the flow without running the update.
 */
package com.belranix.android.activities.registrationflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ActivityTaskHost;
import unnamed.AppConfig;
import unnamed.CancelableTask;
import unnamed.CircleBitmapDrawable;
import unnamed.EventLogger;
import unnamed.GeneralRestCalls;
import unnamed.ImageCache;
import unnamed.KochavaTracker;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.ProfileApi;
import unnamed.RegistrationBaseActivity;
import unnamed.SearchPrefs;
import unnamed.ServerConfigManager;
import unnamed.SignupValidator;
import unnamed.StringUtils;

public class UpdateAccountAfterFbLogin extends RegistrationBaseActivity {
	private View.OnClickListener continueClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The update task starts only after the form has passed validation and been saved.
			if(validateAndSaveForm()) {
				EventLogger.getInstance().logEvent("SignUp - Profile Info Completed");
				submitAccountUpdate();
			}
		}
	};
	
	/**
	 * This is set true only by populateFromUser, when the server profile contains a birthday.
	 * onPostExecute reads it to decide whether to lock the birthday field.
	 */
	private boolean birthdayLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventLogger.getInstance().logEvent("SignUp - Profile Info");
		
		setContentView(R.layout.registration_initial);
		applyWideContentWidth();
		setupViews();
		loadCurrentUser();
		setContinueClickListener(continueClickListener);
		
		// The birthday row is hidden, but its value still comes from the fetched profile, so the
		// birthday check in isProfileValid can still pass.
		findViewById(R.id.signup_birthday).setVisibility(View.GONE);
	}
	
	public boolean isProfileValid (){
		// Only the name and birthday are checked, not gender or interest. A null birthday
		// short-circuits to false before the validator is called.
		boolean isValid = birthday != null && nameField != null && 
							SignupValidator.isNotEmpty(this, nameField.getText().toString().trim()) 
							&& SignupValidator.isBirthdayValid(this, birthday);
		
		return isValid;
	}

	protected void submitAccountUpdate(){
		// The activity is passed as the task's callback host. The task uses it for the progress
		// dialog and to read hasPhoto.
		new AccountUpdateTask(this).execute(new Void[0]);
	}
	
	@Override
	protected boolean validateAndSaveForm() {
		boolean success = false;
		
		if (isProfileValid()) {
			String name = nameField.getText().toString();
			String birthdayStr 
				= new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(this.birthday).toString();
			
			RegistrationFlowManager.getInstance().savePreloginGenderSearch(gender, interestedIn);
			RegistrationFlowManager.getInstance().savePreloginProfile(name, birthdayStr, 
					hasPhoto, allowMessages);
			success = true;
		}
		
		return success;
	};
	
	private void loadCurrentUser() {
		new AsyncTask<Void, Void, User>(){
			// The dialog is created with the task, shown before the fetch, and dismissed after it
			// whether or not a profile came back.
			private ProgressDialog progressDialog = new ProgressDialog(UpdateAccountAfterFbLogin.this);
			
			@Override
			protected void onPreExecute() {
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
			
			@Override
			protected User doInBackground(Void... params) {
				return ProfileApi.getMyProfile();
			}
			
			@Override
			protected void onPostExecute(User result) {
				// A null profile leaves the fields as setupViews set them and skips loading the
				// picture.
				if(result != null) {
					populateFromUser(result);						
					if(!ServerConfigManager.getCurrentConfig().isBirthdayEditable() 
							&& birthdayLoaded ) { // lock the birthday field only once a birthday was loaded
						birthdayField.setOnClickListener(null);
					}
					// A null or empty URL is passed through unchanged, which makes
					// loadProfilePicture poll for a picture. Any other URL gets "_tn65.jpg"
					// appended, so "x/abc" becomes "x/abc_tn65.jpg".
					loadProfilePicture(StringUtils.isNullOrEmpty(result.getPictureUrl()) 
							? result.getPictureUrl() : result.getPictureUrl() + "_tn65.jpg");
				}
				// An IllegalArgumentException from dismiss is swallowed. It is thrown when the
				// dialog's window is no longer attached.
				try {
					progressDialog.dismiss();
				} catch(IllegalArgumentException e) {
					
				}
			}
		}.execute();
	}
	
	private void loadProfilePicture(String pictureUrl) {
		new AsyncTask<String, Void, Bitmap>(){
			@Override
			protected void onPreExecute() {
				progressView.setVisibility(View.VISIBLE);
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bmp = null;
				String url = params[0];
				// A missing or "default" URL means the picture may not exist yet. The profile is
				// fetched up to five times, with waits of 500, 1000, 1500 and 2000 ms between
				// attempts and none after the last. The first profile that has a picture returns
				// its thumbnail. If all five attempts miss, null is returned.
				if(StringUtils.isNullOrEmpty(url) || url.contains("default")) {
					//check for 5 times
					for(int i=0; i<5; i++) {
						User currentUser = ProfileApi.getMyProfile();
						if(currentUser != null && currentUser.hasProfilePic()) {
							return ImageCache.getInstance().loadBitmap
									(currentUser.getPictureUrl() + "_tn65.jpg");
						} 
						if(i<4) {
							try {
								Thread.sleep(500 * (i + 1));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					bmp = ImageCache.getInstance().loadBitmap(url);
				}
					
				return bmp;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				progressView.setVisibility(View.GONE);
				// A null bitmap keeps the placeholder in place.
				if(result != null) {
					showPlaceholder(false);
					pictureView.setImageDrawable(new CircleBitmapDrawable(result));
				}
			}
		}.execute(pictureUrl);
	}	
	
	private void populateFromUser(User result) {
		if(result.getFirstName() != null) {
			nameField.setText(result.getFirstName());
		}
		
		Date birthdayDate = result.getBirthdayDate();
		if(birthdayDate != null) {
			// The birthday is formatted in GMT and then parsed in the default time zone. That way
			// birthday holds the same calendar day at local midnight, even where the GMT date and
			// the local date differ. If parsing fails, the raw server date is used instead.
			SimpleDateFormat d = new SimpleDateFormat("MMMM dd, yyyy");
			d.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateStr = d.format(birthdayDate);
			birthdayField.setText(dateStr);
			
			try {
				birthday = new SimpleDateFormat("MMMM dd, yyyy").parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				this.birthday = birthdayDate;
			}
			
			birthdayLoaded = true;
		}
		
		// The match is exact and case-sensitive, so any other value leaves the gender group as it
		// was.
		if("Female".equals(result.getSex())) {
			this.genderGroup.check(R.id.signup_gender_female);
		} else if("Male".equals(result.getSex())) {
			this.genderGroup.check(R.id.signup_gender_male);
		}
		
		// The isBoyahoy flag always selects male. Otherwise 1 selects female, 2 selects male, and
		// any other value selects both.
		if(AppConfig.isBoyahoy) {
			this.interestGroup.check(R.id.signup_interest_male);
		}
		else {
			if(result.getInterestedInInt() == 1) {
				this.interestGroup.check(R.id.signup_interest_female);			
			} else if(result.getInterestedInInt() == 2) {
				this.interestGroup.check(R.id.signup_interest_male);			
			} else {
				this.interestGroup.check(R.id.signup_interest_both);
			}
		}
	}
	
	protected void continueRegistration() {
		// The next page is started and this activity is finished, so it leaves the back stack.
		RegistrationFlowManager.getInstance().proceedToNextPage(this, null);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home skips validation and the account update and simply moves on in the flow.
			continueRegistration();
			return true;
		} else {
			return super.onOptionsItemSelected (item);
		}
	}
	
	//general callback for Back hardware key press
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back is consumed in the same way as Home: it continues registration and does not
			// close only this screen.
			continueRegistration();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	class AccountUpdateTask extends CancelableTask{
		// untyped task callbacks forwarding to the typed methods below
		@Override
		protected Object doInBackground(Object[] params) {
			return updateAccount((Void[]) params);
		}

		@Override
		protected void onResultDelivered(Object result) {
			onUpdateResult((LoginOutcome) result);
		}

		protected LoginOutcome updateAccount(Void... params){
			// Loads the saved pre-login parameters that updateProfile sends.
			LoginParams loginData = LoginParams.loadPreLogin();
			final User currentUser = UserService.getCurrentUser();
			if (currentUser != null) {
				final Date currentBirthdayDate = currentUser.getBirthdayDateReal();
				if(currentBirthdayDate != null && UpdateAccountAfterFbLogin.this.birthday != null) {
					// The cutoff is the current moment minus 18 years. If the stored birthday is
					// before the cutoff and the entered one after it, or the reverse, the user is
					// reported with "wrong_age". A date exactly on the cutoff never triggers this.
					final Date dateMinus18 = new Date();
					dateMinus18.setYear(dateMinus18.getYear() - 18);
					if(currentBirthdayDate.before(dateMinus18) && UpdateAccountAfterFbLogin.this.birthday.after(dateMinus18) 
							|| currentBirthdayDate.after(dateMinus18) && UpdateAccountAfterFbLogin.this.birthday.before(dateMinus18)) {
						GeneralRestCalls.reportUser(currentUser.getId(), "wrong_age", "other");
					}
				}
			}
			
			// The update, search prefs and photo upload run whatever the outcome. Only the steps
			// below depend on success.
			LoginOutcome outcome = LoginManager.updateProfile(loginData);
            // The search preferences take the interest as their gender value and the user's gender
            // as the looking-for value.
            SearchPrefs p = new SearchPrefs();
            p.applyGenderValue(interestedIn);
            p.applyLookingForValue(gender);
            p.saveAndReload(UpdateAccountAfterFbLogin.this);
            
            // callback is the activity given to the constructor, so its hasPhoto field decides
            // whether the pending picture is uploaded.
            if(((UpdateAccountAfterFbLogin) callback).hasPhoto)
            	RegistrationFlowManager.uploadPendingPicture();
            
			// A null or unsuccessful outcome skips clearing the update flag, refreshing the
			// profile and all registration tracking.
			if(outcome != null && LoginManager.Results.SUCCESSFUL.equals(outcome.getResults())) {
				UserService.clearUpdateFlag();
				UserService.updateCurrentUserProfile();
				
				final Activity activity = UpdateAccountAfterFbLogin.this; 
            	//This will be run in another thread
            	EventLogger.getInstance().logRegistration(UserService.getCurrentUserId());
            	// updateAccount runs on the background thread, so the tracker call is posted to
            	// the UI thread.
            	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						KochavaTracker.getInstance(activity).trackSignUp(activity, UserService.getCurrentUserId());
					}
				});
			}
			
			return outcome;
		}

		public AccountUpdateTask(ActivityTaskHost callback) {
			super(callback);
		}
		
		@Override
		protected void onPreExecute(){
			// Any failure to show the progress dialog is ignored, and the update still runs.
			try{
				((RegistrationBaseActivity)callback).showDialog(RegistrationBaseActivity.DIALOG_PROGRESS);
			}
			catch (Exception ex){}
		}
		
		/**
		 * The dialog is dismissed first. On success, login preferences are saved and the flow
		 * continues. A failure with a message shows a long toast. A null outcome or a failure
		 * without a message does nothing, which leaves the user on this screen.
		 */
		protected void onUpdateResult(LoginOutcome outcome) {
			try{
				((RegistrationBaseActivity)callback).dismissDialog(RegistrationBaseActivity.DIALOG_PROGRESS);
			}
			catch (Exception ex){}
			
			if (outcome != null){
				if (LoginManager.Results.SUCCESSFUL.equals(outcome.getResults())){
					LoginManager.saveLoginPrefs(UpdateAccountAfterFbLogin.this, true);
					continueRegistration();
				} else if(outcome.getMessage() != null) {
					Toast.makeText(UpdateAccountAfterFbLogin.this, outcome.getMessage(), Toast.LENGTH_LONG).show();
				}
			}  
			
		}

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
