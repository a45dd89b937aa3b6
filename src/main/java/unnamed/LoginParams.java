/*
 * Holds the credentials and optional registration profile for one login and is built only through
 * static factories. loadSavedLogin restores a previous login from LOGIN_PREFS. loadPreLogin reads
 * details entered before login. createWithProfile wraps an email registration, and createFacebook
 * puts a Facebook token on top of the pre-login data. String fields not set by a factory keep
 * their empty defaults.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.utils.login.LoginManager;

public class LoginParams {

	/**
	 * true only from loadSavedLogin; every other factory sets false.
	 */
	private boolean fromPrefs = true; //where did this info come from?
	private String email = "";
	private String password = "";
	private String fbAccessToken = "";
	private boolean isFacebook = false;
	private LoginManager.RegistrationProfile profile = null;
	private String sessionId = "";

	/**
	 * email and sessionId are always read. Facebook entries restore the token and leave password
	 * empty; others restore the password and leave the token empty.
	 */
	public static LoginParams loadSavedLogin() {
		LoginParams params = new LoginParams();
		params.fromPrefs = true;
		SharedPreferences prefs = AppController.getCtx().getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
		params.isFacebook = prefs.getBoolean("isFB", false);
		params.email = prefs.getString("email", "");
		params.sessionId = prefs.getString("sessionId", "");
		if (params.isFacebook) {
			params.fbAccessToken = prefs.getString("fbAccessToken", "");
		} else{
			params.password = prefs.getString("password", "");
		}
		return params;
	}
	
	/**
	 * Reads data saved before login from a separate prefs file, with fromPrefs false. A profile is
	 * always created, and gender and interestedIn are -1 when unset.
	 */
	public static LoginParams loadPreLogin() {
		SharedPreferences preLoginData = AppController.getApp().getApplicationContext().getSharedPreferences("prelogin_shared_prefs", Context.MODE_PRIVATE);
		LoginParams params = new LoginParams();
		params.fromPrefs = false;
		params.email=preLoginData.getString("prelogin_email", "");
		// The password is read even for Facebook entries, unlike in loadSavedLogin.
		params.password=preLoginData.getString("prelogin_password", "");
		params.isFacebook=preLoginData.getBoolean("prelogin_facebook", false);
		if (params.isFacebook) {
			params.fbAccessToken = preLoginData.getString("prelogin_token", "");
		}
		
		params.profile = new LoginManager.RegistrationProfile();
		params.profile.emailNotifications = preLoginData.getBoolean("emailNotifications", false);
		params.profile.birthday = preLoginData.getString("birthday", "");
		params.profile.gender = preLoginData.getInt("gender", -1);
		params.profile.interestedIn = preLoginData.getInt("searching", -1);
		params.profile.name = preLoginData.getString("name", "");
		params.profile.registrationSource = 11;

		return params;
	}
	
	/**
	 * fbAccessToken and sessionId keep their empty defaults.
	 */
	public static LoginParams createWithProfile(String email, String password, LoginManager.RegistrationProfile profile) {
		LoginParams params = new LoginParams();
		params.fromPrefs = false;
		params.isFacebook = false;
		params.email = email;
		params.password = password;
		params.profile = profile;
		return params;
	}
	
	public static LoginParams createFacebook(String fb_access_token) {
		// Starting from pre-login data keeps its email and password. The given token replaces any
		// stored one, and the profile built there is dropped.
		LoginParams params = LoginParams.loadPreLogin();
		params.fromPrefs = false;
		params.isFacebook = true;
		params.fbAccessToken = fb_access_token;
		params.profile = null;
		return params;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Login Params ").append(super.toString());
		sb.append(" isFB: ").append(this.isFacebook);
		sb.append(" email: ").append(this.email).append(" password: ").append(this.password);
		sb.append(" is from SP: ").append(this.fromPrefs);
		return sb.toString();
	}

	private LoginParams() {
		//restrict usage
	}
	
	public boolean isFromPrefs() {
		return fromPrefs;
	}
	
	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}
	
	public boolean isFacebook() {
		return isFacebook;
	}

	public LoginManager.RegistrationProfile getProfile() {
		return profile;
	}

	public String getSessionId() {
		return sessionId;
	}
	
}
