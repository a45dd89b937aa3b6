package unnamed;

import com.belranix.android.utils.login.LoginManager;

/**
 * Result of one login attempt. Public fields are filled after construction; message and redirectUrl
 * default to "", errorMessage to null.
 */
public class LoginOutcome {

	public LoginManager.Results results;
	private String message = "";
	public int resultCode;
	public boolean finished;
	public String errorMessage;
	public boolean fromPush = false;
	public String redirectUrl = "";	
	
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

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
}
