package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.registrationflow.RegistrationFlowManager;
import com.belranix.android.activities.registrationflow.RegistrationFlowManager.PreLoginPageType;
import com.belranix.android.activities.Login;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.branovan.android.R;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the sign-up screens: the form fields they share, the birthday picker, the progress and
 * error dialogs, and the Facebook and Google+ sign-in callbacks. Each screen validates and saves
 * its part of the form in validateAndSaveForm; submitting then moves on to the next sign-up step, or signs up
 * from the last one (isLastStep). It is also the login outcome callback of the sign-up it runs.
 */
@SuppressLint("Registered")
public abstract class RegistrationBaseActivity extends FeatureActivity implements PurchaseCallback, ComponentSettings {

	/** The progress dialog; also shown by RegistrationFlowManager's sign-up task. */
	public static final int DIALOG_PROGRESS = 233;
	private static final int DIALOG_INVALID_EMAIL = 1;
	private static final int DIALOG_EMPTY_EMAIL = 3;

	// Sex codes as in SexAgeUtils: 2 men, 1 women, 0 both; -1 while nothing is picked.
	protected int gender = -1;
	protected int interestedIn = -1;
	protected Date birthday;
	protected int birthDay;
	protected int birthMonth;
	protected int birthYear = -1;
	protected boolean hasPhoto = false;
	protected boolean allowMessages = true;

	protected EditText nameField;
	protected TextView birthdayField;
	protected RadioGroup genderGroup;
	protected RadioGroup interestGroup;
	protected ImageView pictureView;
	protected ProgressBar progressView;
	protected EditText emailField;
	protected EditText passwordField;
	protected EditText confirmPasswordField;
	protected TextView strengthView;
	protected Button doneButton;

	protected final FacebookManager facebookManager = new FacebookManager();
	/** Picks the sign-up photo; the picture is uploaded as the profile picture once signed up. */
	private ImageCaptureFeature photoPicker;
	private boolean facebookSignUp = false;
	private boolean creatingAccount = false;

	/**
	 * A Facebook login goes on to the app's own login with the Facebook token, which also signs up
	 * an account that is not registered yet.
	 */
	protected final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result) {
			RegistrationFlowManager.startFacebookLogin(RegistrationBaseActivity.this, AccessToken.getCurrentAccessToken().getToken());
		}

		@Override
		public void onCancel() {
			hideProgress();
		}

		@Override
		public void onError(FacebookException error) {
			hideProgress();
			Toast.makeText(RegistrationBaseActivity.this, R.string.setup_profile_join_failed, Toast.LENGTH_LONG).show();
		}
	};

	/** Google+ sign-up progress; GooglePlusLoginController opens the next screen itself. */
	protected final GooglePlusLoginController.RegisterCallback signUpListener = new GooglePlusLoginController.RegisterCallback() {
		@Override
		public void onRegisterStarted() {
			showCreatingAccount();
		}

		@Override
		public void onRegisterSuccess() {
		}

		@Override
		public void onRegisterFailed(LoginRestCalls.CallResult result) {
			hideProgress();
			Toast.makeText(RegistrationBaseActivity.this, R.string.setup_profile_join_failed, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Google+ login progress. GooglePlusLoginController tells of a failed login itself, and a new
	 * account's failure (HTTP 401) goes on to ask for the rest of its profile.
	 */
	protected final GooglePlusLoginController.LoginCallback loginListener = new GooglePlusLoginController.LoginCallback() {
		@Override
		public void onLoginStarted() {
			showLoginProgress();
		}

		@Override
		public void onLoginSuccess(LoginRestCalls.CallResult result) {
			hideProgress();
		}

		@Override
		public void onLoginFailed(LoginRestCalls.CallResult result) {
			hideProgress();
		}
	};

	@Override
	public void initExtensions() {
		super.initExtensions();
		photoPicker = new ImageCaptureFeature(new ImageCaptureFeature.BitmapCallback() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				hasPhoto = bitmap != null;
				if (hasPhoto) {
					pictureView.setImageDrawable(new CircleBitmapDrawable(bitmap));
					showPlaceholder(false);
				}
			}
		});
		addExtension(photoPicker);
	}

	/**
	 * Finds the form's views in the layout set before; a layout without one of them leaves its
	 * field null.
	 */
	protected void setupViews() {
		nameField = (EditText) findViewById(R.id.signup_name);
		birthdayField = (TextView) findViewById(R.id.signup_birthday);
		genderGroup = (RadioGroup) findViewById(R.id.signup_gender);
		interestGroup = (RadioGroup) findViewById(R.id.signup_interest);
		pictureView = (ImageView) findViewById(R.id.signup_photo);
		progressView = (ProgressBar) findViewById(R.id.signup_photo_progress);
		emailField = (EditText) findViewById(R.id.emailField);
		passwordField = (EditText) findViewById(R.id.pwField);
		confirmPasswordField = (EditText) findViewById(R.id.confirmPwField);
		strengthView = (TextView) findViewById(R.id.password_strength);
		doneButton = (Button) findViewById(R.id.doneBtn);

		if (pictureView != null) {
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoPicker.pickImage(RegistrationBaseActivity.this);
				}
			});
		}
		if (birthdayField != null) {
			birthdayField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBirthdayPicker();
				}
			});
		}
		if (genderGroup != null) {
			genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					gender = checkedId == R.id.signup_gender_male ? 2 : checkedId == R.id.signup_gender_female ? 1 : -1;
				}
			});
		}
		if (interestGroup != null) {
			interestGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					interestedIn = checkedId == R.id.signup_interest_male ? 2 : checkedId == R.id.signup_interest_female ? 1
							: checkedId == R.id.signup_interest_both ? 0 : -1;
				}
			});
		}
	}

	/**
	 * Fills the form from what an earlier step or a Facebook login saved before login.
	 */
	protected void setupFields() {
		SharedPreferences prefs = getSharedPreferences("prelogin_shared_prefs", MODE_PRIVATE);
		if (nameField != null) {
			nameField.setText(prefs.getString("name", ""));
		}
		if (emailField != null) {
			emailField.setText(prefs.getString("prelogin_email", ""));
		}
		int savedGender = prefs.getInt("gender", -1);
		if (genderGroup != null && savedGender > 0) {
			genderGroup.check(savedGender == 2 ? R.id.signup_gender_male : R.id.signup_gender_female);
		}
		int savedInterest = prefs.getInt("searching", -1);
		if (interestGroup != null && savedInterest >= 0) {
			interestGroup.check(savedInterest == 2 ? R.id.signup_interest_male
					: savedInterest == 1 ? R.id.signup_interest_female : R.id.signup_interest_both);
		}
	}

	private void showBirthdayPicker() {
		Calendar start = Calendar.getInstance();
		if (birthYear > 0) {
			start.set(birthYear, birthMonth, birthDay);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				birthYear = year;
				birthMonth = month;
				birthDay = dayOfMonth;
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year, month, dayOfMonth);
				birthday = picked.getTime();
				birthdayField.setText(DateFormat.getDateInstance(DateFormat.LONG).format(birthday));
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void setContinueClickListener(View.OnClickListener listener) {
		doneButton.setOnClickListener(listener);
	}

	/**
	 * Validates and saves this screen's part of the form; false keeps the user on the screen.
	 */
	protected boolean validateAndSaveForm() {
		return true;
	}

	/**
	 * True on the last step, whose submit signs up instead of moving on.
	 */
	protected boolean isLastStep() {
		return false;
	}

	protected void submitForm() {
		if (validateAndSaveForm()) {
			if (isLastStep()) {
				RegistrationFlowManager.signUp(this);
			} else {
				RegistrationFlowManager.getInstance().proceedToNextPage(this, null);
			}
		}
	}

	/**
	 * Shows the camera placeholder over the picture, or hides it once a picture is shown.
	 */
	protected void showPlaceholder(boolean show) {
		findViewById(R.id.signup_camera).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setFacebookSignUp(boolean facebookSignUp) {
		this.facebookSignUp = facebookSignUp;
	}

	/**
	 * Signs in to an account that exists already, from the login screen.
	 */
	public boolean startSignIn() {
		startActivity(RegistrationFlowManager.getInstance().createHaveAccountIntent(this, PreLoginPageType.findByClass(this)));
		return true;
	}

	protected void setHomeUpEnabled(boolean enabled) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	protected boolean showsBackButton() {
		return true;
	}

	@Override
	protected boolean shouldDisplayHomeAsUp() {
		return showsBackButton();
	}

	/**
	 * False on the first sign-up screen: back there leaves the app rather than going to the main
	 * screen, as back does on the last screen of a stack.
	 */
	protected boolean keepsTaskOnBack() {
		return true;
	}

	@Override
	public boolean navigateToParent() {
		if (keepsTaskOnBack()) {
			return super.navigateToParent();
		}
		finish();
		return true;
	}

	/**
	 * Screens that need the server say so; their actions wait for a connection.
	 */
	protected boolean requiresNetwork() {
		return false;
	}

	/**
	 * False while a sign-up or login runs, or while a screen that needs the server is offline.
	 */
	protected boolean isReady() {
		return !creatingAccount && (!requiresNetwork() || NetworkHelper.isConnected());
	}

	/**
	 * A new sign-up starts here, without the Facebook-connect path of an earlier one.
	 */
	protected void loadPreLoginState() {
		RegistrationFlowManager.inviteFriendsEnabled = false;
	}

	/**
	 * Coming back to the screen leaves no progress showing from a sign-in that was given up.
	 */
	protected void restorePreLoginState() {
		hideProgress();
	}

	protected void trackScreenView() {
		EventLogger.getInstance().logEvent("SignUp - " + getClass().getSimpleName() + " Viewed");
	}

	protected void initViews() {
	}

	public void showProgress() {
		showDialog(DIALOG_PROGRESS);
	}

	public void showLoginProgress() {
		showProgress();
	}

	public void showCreatingAccount() {
		creatingAccount = true;
		showProgress();
	}

	public void hideProgress() {
		creatingAccount = false;
		removeDialog(DIALOG_PROGRESS);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.setMessage(getString(creatingAccount || facebookSignUp ? R.string.login_creating_account_please_wait : R.string.loggingIn));
				return progress;
			case DIALOG_INVALID_EMAIL:
				return new AlertDialog.Builder(this).setMessage(R.string.login_not_valid_email_address)
						.setPositiveButton(R.string.ok, null).create();
			case DIALOG_EMPTY_EMAIL:
				return new AlertDialog.Builder(this).setMessage(R.string.enter_a_valid_value)
						.setPositiveButton(R.string.ok, null).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookManager.onActivityResult(requestCode, resultCode, data);
	}

	/** The sign-ups and logins these screens start report to the screen. */
	@Override
	public PurchaseCallback createLoginCallback() {
		return this;
	}

	@Override
	public ComponentSettings createSettings() {
		return this;
	}

	// Login outcome (PurchaseCallback). The outcomes can arrive on the task's worker thread.

	/** The account was created: on to the next sign-up step. */
	@Override
	public void onAccountCreated() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				RegistrationFlowManager.getInstance().proceedToNextPage(RegistrationBaseActivity.this, null);
			}
		});
	}

	/** An existing account logged in: on to the main screen. */
	@Override
	public void onExistingAccountLoggedIn() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				Login.startMainActivity(RegistrationBaseActivity.this, true, getIntent());
			}
		});
	}

	/** A Facebook account was signed up from its Facebook profile: the user checks that profile next. */
	@Override
	public void onFacebookAccountCreated() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				RegistrationFlowManager.getInstance().startPage(PreLoginPageType.UpdateFacebookAfterLogin, RegistrationBaseActivity.this, null);
			}
		});
	}

	/** The server refused, with its message. */
	@Override
	public void onRefused(final String message, LoginParams params) {
		showFailure(message);
	}

	/** No connection. */
	@Override
	public void onConnectionFailure(LoginParams params) {
		showFailure(getString(R.string.setup_profile_join_failed_check_connection));
	}

	/** The server is down. */
	@Override
	public void onServerDown(LoginParams params) {
		showFailure(getString(R.string.setup_profile_join_failed));
	}

	private void showFailure(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				Toast.makeText(RegistrationBaseActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Progress of the captcha-resumed sign-up and login (ComponentSettings).

	/** Runs on the sign-up task's worker thread; its dialog is shown by the task itself. */
	@Override
	public void onSignUpStarted() {
	}

	@Override
	public void onRegistrationStarted() {
		showCreatingAccount();
	}

	@Override
	public void onRegistrationFinished() {
		hideProgress();
	}

	@Override
	public void onLoginStarted() {
		showLoginProgress();
	}

	@Override
	public void onLoginFinished() {
		hideProgress();
	}
}
