/*
 * Logs the user out, either directly or after a yes/no confirmation dialog, and then restarts the
 * app. performLogout records the login type and logs out and unregisters through LoginManager. A
 * background task then calls the server logout, clears the session id and app data, and on the
 * main thread clears the user, signs out of Google+ for login type 3, resets the event logger and
 * restarts. confirmDialog is kept so onPause and the final step can dismiss it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.GooglePlusSignInHelper;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

public class LogoutFeature extends EmptyFeature {

	private static final String logTag = LogoutFeature.class.getSimpleName();
	
	private FeatureActivity activity;
	
	/**
	 * Stays -1 until performLogout reads the login type, before LoginManager runs; onPostExecute
	 * switches on that saved value.
	 */
	private int pendingAction = -1;
	
	Dialog confirmDialog = null;
	
	public LogoutFeature(FeatureActivity act) {
		activity = act;
	}

	public void showConfirmDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setInverseBackgroundForced(true);
		builder.setTitle(R.string.common_are_you_sure);
		builder.setMessage(R.string.settings_are_you_sure_you_want_to_logout);
	    builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {	        	
	            performLogout();
	        }
	    });
	    builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	    });
	    
	    confirmDialog = builder.create();
	    
	    confirmDialog.show();
	}
	
	public void logout() {
		performLogout();
	}
	
	
	private void performLogout() {
		pendingAction = LoginPrefs.getLoginAccessType(activity);

		LoginManager.logoutAndUnregister(activity);

		new AsyncTask<Void, Void, Boolean>() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setIndeterminate(true);
				String progressTitle = AppController.getCtx().getString(R.string.logout);
				progressDialog.setMessage(progressTitle);
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... nothing) {
				// The session id and app data are cleared whatever the server call returns.
				boolean ret = GeneralRestCalls.logout();
				SoapCalls.setSessionId("");
				AppController.cleanData();
				
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The progress dialog is dismissed only while the activity is not finishing.
				if (!activity.isFinishing()) {
					progressDialog.dismiss();
				}


				UserService.clearCurrentUser();

				UserService.clearUpdateFlag();

				switch (pendingAction) {
					// Google+ login
					case 3:
						reauthenticateGooglePlus();
						break;
					default:
						break;
				}

				EventLogger.getInstance().reset();

				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}

				AppController.restartApp(activity);
			}
		}.execute((Void) null);
	}
	
	/**
	 * Signs in through the helper and signs out in the success callback; a cancelled sign-in does
	 * nothing.
	 */
	private void reauthenticateGooglePlus() {
		// sign out of Google+ once the helper is connected
		final GooglePlusSignInHelper helper = new GooglePlusSignInHelper(activity);
		helper.signIn(new GooglePlusSignInHelper.SignInCallback() {
			
			@Override
			public void onSignInSuccess(GooglePlusSignInHelper.GooglePlusData googlePlusData) {
				helper.signOut();
			}
			
			@Override
			public void onSignInCancelled() {
			}
		});
	}
	
	@Override
	public void onStart(Context ctx) {
		
	}

	@Override
	public void onStop(Context ctx) {
		
	}

	@Override
	public void onResume(Context ctx) {
		
	}

	@Override
	public void onPause(Context ctx) {
		// Dismisses the confirmation so it does not outlive the paused screen.
		if(confirmDialog != null)
			confirmDialog.dismiss();
	}

	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {
		
	}


	@Override
	public void onDestroy(Context ctx) {
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context activity) {
		
	}
}
