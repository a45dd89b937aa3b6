package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Changes the account e-mail on the server (me/email/update, with the password saved at login)
 * behind the progress dialog, then shows the dialog of the result. On success the saved login
 * e-mail becomes the new one.
 */
public class ChangeEmailAsyncTask extends AsyncTask<String, Void, ChangeEmailDialogs.Result> {

	private final Activity host;

	public ChangeEmailAsyncTask(Activity host) {
		this.host = host;
	}

	public void executeTask(String email) {
		execute(email);
	}

	@Override
	protected void onPreExecute() {
		host.showDialog(ChangeEmailDialogs.DIALOG_PROGRESS);
	}

	@Override
	protected ChangeEmailDialogs.Result doInBackground(String... params) {
		return runInBackground(params);
	}

	/**
	 * params[0] is the new address.
	 */
	protected ChangeEmailDialogs.Result runInBackground(String... params) {
		SharedPreferences prefs = host.getSharedPreferences("LOGIN_PREFS", 0);
		String response = RestCalls.securePostRequestWithFlag("me/email/update", true, true, "email", params[0],
				"password", prefs.getString("password", ""));
		if (response == null) {
			return ChangeEmailDialogs.Result.CHANGE_FAILED;
		}
		prefs.edit().putString("email", params[0]).apply();
		return ChangeEmailDialogs.Result.CHANGE_SUCCESSFUL;
	}

	@Override
	protected void onPostExecute(ChangeEmailDialogs.Result result) {
		host.dismissDialog(ChangeEmailDialogs.DIALOG_PROGRESS);
		host.showDialog(result.dialogId);
	}
}
