package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.branovan.android.R;

/**
 * The dialogs of the change-e-mail screen, by id: 0 unchanged, 1 not valid, 2 changing, 3 empty,
 * 4 changed, 5 failed.
 */
public class ChangeEmailDialogs {

	public static final int DIALOG_PROGRESS = 2;

	/**
	 * How a change ended, with the id of the dialog that tells it.
	 */
	public enum Result {
		CHANGE_SUCCESSFUL(4), CHANGE_FAILED(5);

		final int dialogId;

		Result(int dialogId) {
			this.dialogId = dialogId;
		}
	}

	/**
	 * Cancelling the progress dialog cancels the task; task may be null for the other ids.
	 */
	public static Dialog create(Activity activity, final ChangeEmailAsyncTask task, int which) {
		if (which == DIALOG_PROGRESS) {
			ProgressDialog progress = new ProgressDialog(activity);
			progress.setMessage(activity.getString(R.string.email_change_progress));
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						task.cancel(true);
					}
				}
			});
			return progress;
		}
		int message;
		switch (which) {
			case 0:
				message = R.string.emailIsTheSame;
				break;
			case 1:
				message = R.string.emailInvalid;
				break;
			case 3:
				message = R.string.emailEmpty;
				break;
			case 4:
				message = R.string.email_change_success;
				break;
			case 5:
				message = R.string.email_change_failed;
				break;
			default:
				return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.changeEmail)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
