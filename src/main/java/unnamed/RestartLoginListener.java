package unnamed;

import com.belranix.android.utils.login.LoginManager;

/**
 * Every other outcome, onFacebookAccountCreated included, saves the login prefs with false and
 * restarts the app. onAccountCreated and onExistingAccountLoggedIn need no action.
 */
public class RestartLoginListener implements PurchaseCallback {
 
	private final BaseActivity activity;
	
	public RestartLoginListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConnectionFailure(LoginParams loginParams) {
	    relaunchApp();
	}

    @Override
    public void onRefused(String s, LoginParams loginParams) {
        relaunchApp();
    }

	@Override
	public void onServerDown(LoginParams loginParams) {
		relaunchApp();
	}
	
	private void relaunchApp() {    
	    // The prefs are written before restartApp is called.
	    LoginManager.saveLoginPrefs(activity, false);
	    AppController.restartApp(activity);
	}
	
	@Override
	public void onAccountCreated() {
	}

	@Override
	public void onExistingAccountLoggedIn() {
	}

	@Override
	public void onFacebookAccountCreated() {
		CrashReporter.log("WTF facebook import in-app");
		relaunchApp();
	}
}
