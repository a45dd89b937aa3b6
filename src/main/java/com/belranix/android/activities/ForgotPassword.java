/*
 * Lets a user ask for a password reminder by email. The Done key and the resend button both call
 * requestPasswordReset, which runs ResetPasswordTask with the typed address. The task shows the
 * shared progress dialog, calls AuthRestCalls.sendPasswordReminder in the background, then sends
 * an analytics event and shows a success or failure alert. Confirming the success alert finishes
 * the activity, while a failure leaves the user on the screen to try again.
 */
package com.belranix.android.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AuthRestCalls;
import unnamed.BaseActivity;
import unnamed.NetworkHelper;
import unnamed.AppUtils;

public class ForgotPassword extends BaseActivity {
	/**
	 * Created once in initViews and reused by every ResetPasswordTask. It is never made
	 * non-cancelable.
	 */
	private ProgressDialog progressDialog;
	private Button resendButton;
	private EditText emailField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		applyWideLayout();
		initViews();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				navigateToParent();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initViews() {
		emailField = (EditText) findViewById(R.id.emailField);
		emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// The Done key and the button both go through requestPasswordReset. It does nothing offline
				// and rejects malformed email before any request is made.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestPasswordReset();
					handled = true;
				}

				return handled;
			}
		});

		resendButton = (Button) findViewById(R.id.resendPasswordBtn);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPasswordReset();
			}
		});

		progressDialog = new ProgressDialog(ForgotPassword.this, R.style.Theme_CustomProgressDialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.please_wait));
	}

	private void requestPasswordReset() {
		if (NetworkHelper.isOnlineOrNotify(ForgotPassword.this)) {
			String email = emailField.getText().toString();
			if (AppUtils.isValidEmail(email)) {
				new ResetPasswordTask().execute(email);
			} else {
				Toast.makeText(ForgotPassword.this, getString(R.string.password_remind_please_enter), Toast.LENGTH_LONG).show();
			}
		}
	}

	class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

		private ResetPasswordTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only params[0], the email read when the task started, is sent.
			return AuthRestCalls.sendPasswordReminder(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean success) {

			try {
				// A failed dismiss is swallowed so it cannot stop the result alert from being
				// built.
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore dismiss failures
			}

			Context c = ForgotPassword.this;
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			// This default OK only closes the alert. The success branch replaces it with a button
			// that finishes the activity.
			builder.setPositiveButton(R.string.ok, null); // default button

			JSONObject json = new JSONObject();
			try {
				// The event records the field's current text and the current time in milliseconds.
				json.put("email", emailField.getText().toString());
				json.put("datetime", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (success) {
				AnalyticsJsonBuilder.sendInBackground("account.forgot.android.request.success", json.toString());
				builder.setTitle(c.getString(R.string.password_remind_success_title));
				builder.setMessage(c.getString(R.string.password_remind_success_text));
				// Not cancelable, so the success alert can only be left through OK, which closes
				// the screen.
				builder.setCancelable(false);
				builder.setPositiveButton(c.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ForgotPassword.this.finish();
					}
				});
			} else {
				AnalyticsJsonBuilder.sendInBackground("account.forgot.android.request.failure", json.toString());
				builder.setTitle(c.getString(R.string.password_remind_fail_title));
				builder.setMessage(c.getString(R.string.password_remind_fail_text));
			}

			AlertDialog ad = builder.create();
			// Showing the alert can throw BadTokenException when the activity's window is no
			// longer valid; the exception is caught and printed.
			try {
				ad.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			super.onPostExecute(success);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyWideLayout();
	}


	/**
	 * Fixes the content layout to the wide-content width. It is rerun after every configuration
	 * change.
	 */
	private void applyWideLayout() {
		applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
	}
}
