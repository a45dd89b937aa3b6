/*
 * Lets the user replace the stored login email. The field is prefilled from the LOGIN_PREFS
 * preferences. On click the trimmed input is checked, and an accepted address is handed to a
 * ChangeEmailTask. Problems are reported through numbered dialogs that onCreateDialog builds
 * through ChangeEmailDialogs, passing the current task. A successful change updates currentEmail,
 * so submitting the same address again counts as unchanged.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branovan.android.R;

import unnamed.BaseActivity;
import unnamed.ChangeEmailAsyncTask;
import unnamed.ChangeEmailDialogs;
import unnamed.EmailProviderChecker;
import unnamed.AppUtils;

public class ChangeEmail extends BaseActivity {

	private EditText emailField;
	/**
	 * Last address known to be saved. It is compared with the input to detect an unchanged email,
	 * and it is replaced after a successful change.
	 */
	private String currentEmail;
	private ChangeEmailTask changeTask;

	public void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.change_email);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they return null.
		onCreateContent(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", 0);

		// Set the current email address
		emailField = (EditText) findViewById(R.id.change_email_field);
		emailField.setText(prefs.getString("email", ""));
		currentEmail = prefs.getString("email", "");

		// change button
		((Button) findViewById(R.id.change_email_button)).setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Because the text is trimmed, input made only of spaces counts as empty and gets
			// dialog 3.
			final String email = emailField.getText().toString().trim();

			if (email.equals("")) {
				showDialog(3); // no email entered
			} else if (!AppUtils.isValidEmail(email)) { // email is not valid
				showDialog(1);
			} else if (currentEmail.equals(email)) {
				showDialog(0); // email unchanged
			} else { // email is valid
				// A non-null suggestion means the address looks like a misspelled provider. The
				// user sees both addresses and can either continue with the typed one or go back
				// and edit it.
				final String emailProviderFix = EmailProviderChecker.getSuggestedCorrection(email);

				if (emailProviderFix != null) { // we probably want the user to change the email before changing it
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangeEmail.this);
					alert.setInverseBackgroundForced(true);
					alert.setTitle(R.string.changeEmail);

					alert.setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeTask = new ChangeEmailTask(ChangeEmail.this);
							changeTask.executeTask(email);
						}
					});

					// The negative button has no listener, so it only closes the dialog and leaves
					// the field as typed for editing.
					alert.setNegativeButton(R.string.changeEmail, null);

					alert.setMessage(getString(R.string.wrong_email_text, emailProviderFix, email));
					alert.show();
				} else { // use as usual
					changeTask = new ChangeEmailTask(ChangeEmail.this);
					changeTask.executeTask(email);
				}
			}
		}
	};

	class ChangeEmailTask extends ChangeEmailAsyncTask {

		public ChangeEmailTask(Activity host) {
			super(host);
		}

		@Override
		protected ChangeEmailDialogs.Result runInBackground(String... params) {

			// currentEmail is updated only on CHANGE_SUCCESSFUL, so after a failed attempt the
			// same address is still accepted as a change.
			ChangeEmailDialogs.Result res = super.runInBackground(params);

			// update the current email
			if (res == ChangeEmailDialogs.Result.CHANGE_SUCCESSFUL)
				currentEmail = params[0];

			return res;
		}

	}

	@Override
	protected Dialog onCreateDialog(int which) {
		// changeTask is null here until a change has been started, for example when dialog 0, 1 or
		// 3 is shown before any submit.
		return ChangeEmailDialogs.create(this, changeTask, which);
	}

}
