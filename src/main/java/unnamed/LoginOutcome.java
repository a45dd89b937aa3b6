/*
 * Carries the LoginManager result of one login attempt with its message, numeric result code,
 * finished flag, captcha and session ids and a from-push flag. Getters return the fields as
 * stored, with no checks or conversion.
 */
package unnamed;

import com.belranix.android.utils.login.LoginManager;

/**
 * Result of one login attempt. Public fields are filled after construction; message and sessionId
 * default to "", captchaSessionId to null.
 */
public class LoginOutcome {

	public LoginManager.Results results;
	private String message = "";
	public int resultCode;
	public boolean finished;
	public String captchaSessionId;
	/**
	 * Has no getter; callers read the field directly.
	 */
	public boolean fromPush = false;
	public String sessionId = "";	
	
	public LoginOutcome(final LoginManager.Results result) {
		this.results = result;
	}

	public String getMessage() {
		return message;
	}

	public LoginManager.Results getResults() {
		return results;
	}
	
	public void setMessage(final String message) {
	    this.message = message;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCaptchaSessionId() {
		return captchaSessionId;
	}
	
}
