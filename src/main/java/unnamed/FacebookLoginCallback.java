/*
 * Turns login outcomes into LoginListener calls. A success only counts when the manager reports
 * publish permissions. Otherwise the callback asks once more for them, passing itself, so the next
 * result re-enters handleLoginResult; a second miss shows a toast and reports failure. The
 * permissionsRetried flag carries that state across calls, and markRetried lets callers skip the
 * extra request.
 */
package unnamed;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.branovan.android.R;

/**
 * Facebook login callback that asks once more for publish permissions before reporting failure
 * through onLoginFailed.
 */
public class FacebookLoginCallback implements FacebookCallback{

	
	private Activity activity;
	private LoginListener listener;
    private FacebookManager session;
    private boolean permissionsRetried = false;





	public FacebookLoginCallback(FacebookManager session, Activity activity, LoginListener listener) {
        this.session = session;
		this.activity = activity;
		this.listener = listener;

	}

    @Override
    public void onSuccess(Object loginResult) {
        // The result object is passed on, but handleLoginResult decides only from the manager's
        // permission state.
        handleLoginResult((LoginResult)loginResult);
    }

    public void handleLoginResult(LoginResult loginResult){

        if(session.hasPublishPermissions()){
            if (listener != null) {
                listener.onLoggedIn();
            }
        }
        else if (listener != null)
        {
            if (permissionsRetried) {
                ToastHelper.showToast(activity, activity.getString(R.string.facebook_permissions_not_provided));
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }else{
                // ask once more for the missing permissions
                permissionsRetried = true;
                session.requestPublishPermissions(activity, FacebookLoginCallback.this);
            }
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onLoginFailed();
        }

    }

    @Override
    public void onError(FacebookException e) {

        CrashReporter.logException(e);
        // The manager is logged out on any error before failure is reported.
        session.logOut();

		DebugLog.logError("skouterror", e != null?e.getMessage():"");
		
		if(listener != null)
		{
			listener.onLoginFailed();
		}

    }
	
	public interface LoginListener
	{
		public void onLoggedIn();

		public void onLoginFailed ();
	}

	public void markRetried() {
		this.permissionsRetried = true;
	}
}
