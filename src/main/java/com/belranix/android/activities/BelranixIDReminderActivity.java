/*
 * Runs the screen where the user edits their ID, with a live availability check on each edit and a
 * save that can be rolled back. Each text change cancels any pending check and sorts the input
 * into one of four states by length, match with the stored ID and connectivity; only a new,
 * plausible ID triggers a server check. updateState maps each state onto the progress view, the
 * warning icon and the confirm button, so the button is enabled only in the OK state. Submitting
 * an unchanged ID finishes at once; otherwise SaveIdTask uploads the current user after the new ID
 * is set in memory, and restores the old ID if the upload fails.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AlphanumericInputFilter;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.NetworkHelper;
import unnamed.ProfileApi;
import unnamed.StringUtils;
import unnamed.UploadState;

/**
 * Lets the user pick a Belranix ID, checking availability on the server while they type, and saves it
 * to the current user.
 */
public class BelranixIDReminderActivity extends FeatureActivity {

    private EditText belranixIdEdit;
    private View progressView;
    private Button confirmButton;
    private CheckIdTask checkTask;
    private SaveIdTask saveTask;
    private ImageView warningIcon;

    /**
     * The four states passed to updateState; they differ only in which views are shown and whether
     * the confirm button is enabled.
     */
    private final int stateOk = 0;
    private final int stateLoading = 1;
    private final int stateInvalid = 2;
    private final int stateEmpty = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belranix_id_reminder_activity);

        ((TextView) findViewById(R.id.belranix_id_reminder_activity_text)).setText(AppUtils.getFormattedString(R.string.pick_belranix_id_text));

        belranixIdEdit = (EditText) findViewById(R.id.belranix_id_reminder_activity_edit);
        // Appends the alphanumeric filter to any filters already on the field instead of replacing
        // them.
        if (belranixIdEdit.getFilters() != null) {
            ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(belranixIdEdit.getFilters()));
            filters.add(new AlphanumericInputFilter(this));
            InputFilter[] filtersItems = new InputFilter[filters.size()];
            filters.toArray(filtersItems);
            belranixIdEdit.setFilters(filtersItems);
        }
        else {
            belranixIdEdit.setFilters(new InputFilter[]{new AlphanumericInputFilter(this)});
        }
        String belranixId = UserService.getCurrentUser().getBelranixID();
        // A missing ID is treated as empty, so the screen starts in the empty state.
        if (belranixId == null) belranixId = "";
        belranixIdEdit.setText(belranixId.trim());
        belranixIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cancelCheck();

                // Examples: "a" or a 33-character string is invalid, "" is empty, the stored ID is
                // OK without a server call, and any other 2 to 32 characters are checked online.
                if (s == null || s.length() == 1 || s.length() > 32) {
                    updateState(stateInvalid);
                } else if (s.length() == 0) {
                    updateState(stateEmpty);
                } else if (s.toString().equals(UserService.getCurrentUser().getBelranixID())) {
                    updateState(stateOk);
                } else {
                    if (NetworkHelper.isConnected()) {
                        checkTask = new CheckIdTask();
                        checkTask.execute(s.toString());
                    } else {
                        // Offline, a changed ID is marked invalid instead of being checked.
                        updateState(stateInvalid);
                    }
                }
            }
        });
        belranixIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The Done action is consumed even when the button is disabled; it submits only in
                // the OK state.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (confirmButton.isEnabled()) {
                        submitBelranixId();
                    }
                    return true;
                }
                return false;
            }

        });

        confirmButton = (Button) findViewById(R.id.belranix_id_reminder_activity_button);
        confirmButton.setText(AppUtils.getFormattedString(R.string.set_belranix_id));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBelranixId();
            }
        });

        progressView = findViewById(R.id.belranix_id_reminder_activity_progress);
        warningIcon = (ImageView) findViewById(R.id.belranix_id_reminder_activity_warning);
        // A non-empty prefilled ID starts as OK without a server check.
        updateState(belranixIdEdit.getText().length() == 0 ? stateEmpty : stateOk);
        setTitle(AppUtils.getFormattedString(R.string.skoutid));
    }

    private void submitBelranixId() {
        final String newBelranixId = belranixIdEdit.getText().toString();
        // Leaving the ID unchanged still runs finishWithSuccess, so the success toast shows and the changed
        // flag is set without a save.
        if (newBelranixId.equals(UserService.getCurrentUser().getBelranixID())) {
            // belranix id is the same, no need to update
            finishWithSuccess();
        } else if (NetworkHelper.isOnlineOrNotify(BelranixIDReminderActivity.this)) {
            // When offline, isOnlineOrNotify handles the notice and nothing is saved.
            saveBelranixId(newBelranixId);
        }
    }

    /**
     * Loading shows only the progress view, invalid and OK show the matching icon, and empty hides
     * both; the button is enabled only in the OK state.
     */
    private void updateState(int state) {
        progressView.setVisibility(state == stateLoading ? View.VISIBLE : View.GONE);
        warningIcon.setVisibility(state == stateInvalid || state == stateOk ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(state == stateOk);
        if (state == stateInvalid) warningIcon.setImageResource(R.drawable.generic_input_verification_incorrect);
        if (state == stateOk) warningIcon.setImageResource(R.drawable.generic_input_verification_correct);
    }

    private void saveBelranixId(String belranixId) {
        // An unfinished earlier save is cancelled before the new one starts.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) saveTask.cancel(true);

        // The new ID is set on the in-memory user before saving, because updateUserFromCurrent sends the
        // current user.
        String previousBelranixId = UserService.getCurrentUser().getBelranixID();
        UserService.getCurrentUser().setBelranixID(belranixId);
        saveTask = new SaveIdTask();
        // Kept so onPostExecute can restore the in-memory ID if the upload fails.
        saveTask.previousBelranixId = previousBelranixId;
        saveTask.execute();
    }

    private void hideKeyboard() {
        if (belranixIdEdit != null) {
            InputMethodManager imm = (InputMethodManager) belranixIdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(belranixIdEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Shared by the unchanged and the saved paths: it sets UploadState.belranixIdChanged, shows
     * the success toast and closes.
     */
    private void finishWithSuccess() {
        UploadState.belranixIdChanged = true;

        Toast.makeText(BelranixIDReminderActivity.this, AppUtils.getFormattedString(R.string.belranix_set_id_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void cancelCheck() {
        if (checkTask != null && checkTask.getStatus() != AsyncTask.Status.FINISHED) checkTask.cancel(true);
    }

    class CheckIdTask extends AsyncTask<String, Void, Boolean> {

        private CheckIdTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateState(stateLoading);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            if (params != null && params.length != 0) {
                String username = params[0];

                // An empty or missing name returns false, which onPostExecute turns into the
                // invalid state.
                if (StringUtils.isEmpty(username)) return false;
                try {
                    // Waits 200 ms before querying; a newer keystroke calls cancelCheck during
                    // that window.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                result = ProfileApi.isUsernameAvailable(username);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updateState(result ? stateOk : stateInvalid);
        }
    }

    class SaveIdTask extends AsyncTask<Void, Integer, Boolean> {

        private String previousBelranixId;

        private SaveIdTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the current in-memory user, which already carries the new ID.
            return UserService.updateUserFromCurrent();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
            // The progress indicator is hidden for both outcomes.
            setSupportProgressBarIndeterminateVisibility(false);
            if (result) {
                BelranixIDReminderActivity.this.finishWithSuccess();
            } else {
                // Restores the old ID so the in-memory user matches what the server still has.
                UserService.getCurrentUser().setBelranixID(previousBelranixId);
                AlertDialog.Builder adb = new AlertDialog.Builder(BelranixIDReminderActivity.this);

                adb.setTitle(R.string.common_failed_excl);
                adb.setPositiveButton(R.string.ok, null);
                adb.setMessage(getResources().getString(R.string.settings_save_failed));

                // show can throw BadTokenException once the activity's window is gone; it is
                // caught so a late failure dialog does not crash.
                try {
                    adb.show();
                } catch (WindowManager.BadTokenException btx) {
                    btx.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Cancels a pending availability check before the save starts.
            cancelCheck();
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }
}
