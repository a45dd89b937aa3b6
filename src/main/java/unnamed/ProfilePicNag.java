/*
 * Decides whether the current user lacks a profile picture and shows at most one nag dialog at a
 * time. The dialog is held in a static field that every button and cancel path clears, so a later
 * call can show it again. A nag counter and a disabled flag are kept as static state for callers;
 * the dialog code itself does not read them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

public class ProfilePicNag {

	private static AlertDialog dialog = null;
	private static int nagCount = 0;
	private static boolean nagDisabled = false;

	/**
	 * No current user gives false; otherwise a non-null picture list decides by emptiness, and
	 * only a null list falls back to hasProfilePic.
	 */
	public static boolean needsProfilePic() {
		boolean ret = true;
		User user = UserService.getCurrentUser();
		if (user != null) {
			if (user != null && user.getProfilePictures() != null) {
				if (user.getProfilePictures().size() != 0) {
					ret = false;
				}
			} else {
				if (user.hasProfilePic()) {
					ret = false;
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public static void showProfilePicNag(final Context context) {
		showProfilePicNagWithListener(context, null);
	}

	public static void showProfilePicNagWithListener(final Context context, final DialogInterface.OnClickListener listener) {
		// While a dialog is recorded as showing, further calls do nothing.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.set_profile_pic);
			builder.setMessage(R.string.profile_pic_nag_text);
			builder.setNegativeButton(R.string.btn_no_thanks_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A supplied listener replaces the default dismiss, so it decides whether the
					// dialog closes.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
					ProfilePicNag.dialog = null;
				}
			});
			builder.setPositiveButton(R.string.profile_pic_nag_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ProfilePicNag.dialog = null;
					Intent i = new Intent(context, EditInfo.class);
					context.startActivity(i);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ProfilePicNag.dialog = null;
				}
			});

			try {
				// If the window token is gone, show throws and dialog stays null, so the next call
				// tries again.
				dialog = builder.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}

	public static void reset() {
		setNagDisabled(false);
		setNagCount(0);
	}

	public static int getNagCount() {
		return nagCount;
	}

	public static void setNagCount(int c) {
		nagCount = c;
	}

	public static void incrementNagCount() {
		setNagCount(getNagCount() + 1);
	}

	public static boolean isNagDisabled() {
		return nagDisabled;
	}

	public static void setNagDisabled(boolean nagDisabled) {
		ProfilePicNag.nagDisabled = nagDisabled;
	}

}
