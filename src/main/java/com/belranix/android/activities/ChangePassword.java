/*
 * Changes the password on a form with old, new and confirm fields. Watchers on the new and confirm
 * fields strip spaces as the user types, and the new field also drives a strength label. The
 * button validates the trimmed entries through SignupValidator; if they pass, ChangePasswordTask
 * shows a progress dialog, calls ProfileApi off the main thread and, on success, stores the new
 * password in the login preferences. The outcome appears in a dialog, and acknowledging success
 * closes the screen.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.PasswordUtils;
import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.ProfileApi;
import unnamed.SignupValidator;

public class ChangePassword extends FeatureActivity {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView passwordStrengthView;
    private ProgressDialog progressDialog;
    /**
     * Set by the click listener on the main thread and read later by the background task.
     */
    private String oldPassword;
    private String newPassword;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);

        setContentView(R.layout.change_pass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyContentWidth();

        oldPasswordField = (EditText) findViewById(R.id.oldPasswordField);
        newPasswordField = (EditText) findViewById(R.id.pwField);
        confirmPasswordField = (EditText) findViewById(R.id.rePwField);
        passwordStrengthView = (TextView) findViewById(R.id.password_strength);

        newPasswordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replacing the text fires this watcher again, but the nested pass sees no spaces
                // and takes the else branch, so the recursion ends. Clearing and then appending
                // leaves the cursor at the end.
                if (s.toString().contains(" ")) {
                    String strippedString = PasswordUtils.stripSpaces(s);
                    newPasswordField.setText("");
                    newPasswordField.append(strippedString);
                    updateStrengthIndicator(PasswordUtils.evaluateStrength(strippedString));
                } else {
                    updateStrengthIndicator(PasswordUtils.evaluateStrength(s.toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space stripping as the new field, without a strength update.
                if (s.toString().contains(" ")) {
                    String strippedString = PasswordUtils.stripSpaces(s);
                    confirmPasswordField.setText("");
                    confirmPasswordField.append(strippedString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        Button changePassBtn = (Button) findViewById(R.id.changePassBtn);
        changePassBtn.setOnClickListener(changeClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any dismiss error is ignored so that pausing continues.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
    }

    /**
     * Shows the dialog for an id: 2 is a cancellable progress spinner, 3 is success with an OK
     * that closes the screen, and 4 is failure with a plain OK. Other ids show nothing.
     */
    private void showPasswordDialog(int dialogId) {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setInverseBackgroundForced(true);
        builder.setTitle(R.string.change_pass_change_password);
        builder.setPositiveButton(R.string.ok, null);
        switch (dialogId) {
        case 2: // changing...
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // Cancelling the spinner, for example with back, also asks the running task to
                // cancel.
                public void onCancel(DialogInterface dialog) {
                    changeTask.cancel(true);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {}
                }

            });
            message = getString(R.string.change_pass_changing_password);
            progressDialog.setMessage(message);
            progressDialog.show();
            break;
        case 3: // password changed ok
            builder.setMessage(R.string.change_pass_password_successfully_changed);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            break;
        case 4: // not valid password
            builder.setMessage(R.string.change_pass_invalid_password);
            builder.show();
            break;
        }
    }

    private void updateStrengthIndicator(PasswordUtils.PasswordStrength strength) {
        if (passwordStrengthView != null) {
            if (strength == PasswordUtils.PasswordStrength.EMPTY) {
                passwordStrengthView.setVisibility(View.GONE);
            } else {
                passwordStrengthView.setVisibility(View.VISIBLE);
                passwordStrengthView.setText(PasswordUtils.getStrengthLabel(this, strength));
                passwordStrengthView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                PasswordUtils.getStrengthDrawable(this, strength,
                                        PasswordUtils.PasswordStrengthDrawables.OLD_REG_FLOW),
                                null);
                passwordStrengthView.setCompoundDrawablePadding(PasswordUtils.getTenDpInPixels(this));
            }
        }
    }

    /************************ BUTTONS RESPONSE **************************/

    private final View.OnClickListener changeClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Inputs are trimmed, so leading or trailing spaces never reach validation.
            oldPassword = oldPasswordField.getText().toString().trim();
            newPassword = newPasswordField.getText().toString().trim();
            String rePassword = confirmPasswordField.getText().toString().trim();

            String screenTitleForAnalytics = getString(R.string.change_pass_change_password);
            // Any failure feedback is left to SignupValidator; the task starts only when it
            // returns true.
            if (SignupValidator.isPasswordValid(ChangePassword.this, newPassword,
                    rePassword, oldPassword, screenTitleForAnalytics)) {
                changeTask = new ChangePasswordTask();
                changeTask.execute(new Void[0]);
            }

        }

    };

    /**
     * Change password task
     *
     */
    private ChangePasswordTask changeTask;

    class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private ChangePasswordTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // On success the login preferences get the new password under the same key.
            boolean success = ProfileApi.changePassword(oldPassword, newPassword);
            if (success) {
                getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE)
                        .edit()
                        .remove("password")
                        .putString("password", newPassword)
                        .apply();
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so the spinner is visible while
            // ProfileApi works.
            showPasswordDialog(2);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            // Any false result shows the invalid-password dialog.
            if (result == true) {
                showPasswordDialog(3);
            } else {
                showPasswordDialog(4);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentWidth();
    }

    /**
     * Caps the content width; it is called from onCreate and on each configuration change so the
     * cap is applied again after rotation.
     */
    private void applyContentWidth() {
        applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
    }

}
