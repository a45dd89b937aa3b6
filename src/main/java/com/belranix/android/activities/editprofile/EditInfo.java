/*
 * A profile editing screen. onCreate binds the info tab to the current user if that user is
 * loaded. onResume shows a loading view until the user is loaded, shows a one-time tutorial
 * tracked in shared preferences, refreshes the tab and pictures, and opens the picture editor once
 * when started with "photo_upload". Done and Back lead to saveProfile or a discard prompt; a valid
 * save runs SaveTask, which locks editing while UserService uploads. onFinished supplies the user
 * when it loads after creation.
 */
package com.belranix.android.activities.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.belranix.android.activities.ProfileTutorial;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.CrashReporter;
import unnamed.Finishable;
import unnamed.FooterComponent;
import unnamed.NetworkHelper;
import unnamed.PictureHelper;
import unnamed.ProfileFeatureImpl;

public class EditInfo extends FeatureActivity implements Finishable {

    /**
     * Null until the user is loaded, either in onCreate or later in onFinished.
     */
    User currentUser;

    /**
     * Set by saveProfile right before SaveTask starts, read in onPostExecute, and reset there
     * after a successful save.
     */
    private boolean finishOnSave = false;
    /**
     * False while SaveTask runs, so Done, Home and Back are ignored during a save.
     */
    private boolean editable     = true;

    /**
     * Only the invalid-profile dialog is stored here, so onPause can dismiss it.
     */
    Dialog currentDialog = null;

    /**
     * Lazy cache of the stored flag; null means preferences have not been read yet.
     */
    private Boolean profileFirstStart = null;

    private EditProfileInfoTab profileInfoTab;
    private PictureHelper pictureHelper;

    public static void launch(Context context) {
        Intent intent = new Intent(context, EditInfo.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserService.isCurrentUserLoaded()) {
            setSupportProgressBarIndeterminateVisibility(false);
            findViewById(R.id.edit_info_loading_view).setVisibility(View.GONE);
        } else {
            setSupportProgressBarIndeterminateVisibility(true);
            findViewById(R.id.edit_info_loading_view).setVisibility(View.VISIBLE);
        }

        // Logged only as a warning; the screen still goes on, with the loading view shown.
        if (!UserService.isCurrentUserLoaded()) {
            CrashReporter.logException(new Exception("Warning: EditInfo is resumed before UserService User is initialized"));
        }

        // Handle first time start tutorial.
        if(isProfileFirstStart()) {
            // The tutorial is shown once: the flag is cleared in memory and persisted, so later
            // resumes and later launches skip it.
            startActivity(new Intent(this, ProfileTutorial.class));
            profileFirstStart = false;
            setFirstTimeStart(false);
        }

        // Both are refreshed on every resume, so changes made in other screens appear here.
        profileInfoTab.refresh();
        pictureHelper.refresh();

        Intent i = getIntent();
        boolean isUpload = i.getBooleanExtra("photo_upload", false);
        if (isUpload) {
            // Removing the extra and resetting the intent keeps a later resume from opening the
            // picture screen again.
            i.removeExtra("photo_upload");
            setIntent(i);
            Intent belranixGalleryIntent = EditProfilePictures.createIntent(this, true);

            // The outcome returns through onActivityResult, which passes it to
            // pictureHelper.handleResult.
            launchForResult(belranixGalleryIntent, 9723);
        }
    }

    private boolean isProfileFirstStart() {
        if (profileFirstStart == null) {
            SharedPreferences settings = getSharedPreferences("MY_PROFILE_PREFS", MODE_PRIVATE);
            // Defaults to true when the key has never been written, so a first launch sees the
            // tutorial.
            profileFirstStart = settings.getBoolean("my_profile_started_first_time", true);
        }
        return profileFirstStart;
    }

    private void setFirstTimeStart(boolean firstTime) {
        SharedPreferences settings = getSharedPreferences("MY_PROFILE_PREFS", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("my_profile_started_first_time", firstTime);
        // apply writes asynchronously, while the in-memory flag has already been cleared.
        editor.apply();
    }

    @Override
    public void readArguments(Bundle extras) {
        // requestWindowFeature only takes effect before a content view is set; the indeterminate
        // progress toggled later depends on it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.readArguments(extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the user has not loaded yet, currentUser stays null and the tab receives null until
        // onFinished.
        if (UserService.isCurrentUserLoaded()) {
            currentUser = UserService.getCurrentUser();
        }

        setContentView(R.layout.edit_profile_new);

        // Called again from onConfigurationChanged so both containers are re-centered after
        // rotation.
        applyWideLayout();

        profileInfoTab = (EditProfileInfoTab) findViewById(R.id.edit_info_scroll_info);
        profileInfoTab.setUser(currentUser);

        pictureHelper = new PictureHelper(this);

        setEditable(true);
    }

    private void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done and Home count as handled even while editing is locked, so they are consumed with
        // no action.
        boolean handled = true;
        if (item.getItemId() == R.id.menu_done) {
            if (editable) {
                saveProfile(true);
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (editable) {
                confirmDiscardChanges();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureHelper.handleResult(requestCode, resultCode, data);
    }

    /**
     * With no changes it navigates back at once; otherwise Yes navigates back and No keeps the
     * screen open.
     */
    private void confirmDiscardChanges() {
        if (profileInfoTab.hasChanges()) {
            new AlertDialog.Builder(EditInfo.this)
            .setTitle(R.string.warning)
            .setMessage(getResources().getString(R.string.you_have_made_changes_do_you_want_to_discard_them))
            .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigateBack();
                }
            })
            .setNegativeButton(R.string.common_no, null)
            .create().show();
        } else {
            navigateBack();
        }
    }

    /**
     * Offline, it offers to leave without saving. If the user is not loaded, currentUser is null
     * or nothing changed, it just navigates back. If profileInfoTab.save() rejects the input, it
     * shows the empty-name dialog and stays.
     */
    public void saveProfile(final boolean finishOnSave) {
        if (NetworkHelper.isConnected()) {
            if (UserService.isCurrentUserLoaded() && (currentUser != null) && profileInfoTab.hasChanges()) {
                if (profileInfoTab.save()) {
                    // Stored before the task starts because onPostExecute reads the field and not
                    // the parameter.
                    this.finishOnSave = finishOnSave;
                    new SaveTask().execute();
                } else {
                    // profile invalid message
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setInverseBackgroundForced(true);
                    builder.setTitle(R.string.edit_profile);
                    builder.setMessage(R.string.common_name_empty);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Kept in currentDialog so onPause can dismiss it and leave no dialog attached
                    // to a paused activity.
                    this.currentDialog = builder.create();
                    this.currentDialog.show();
                }
            } else {
                navigateBack();
            }
        } else {
            new AlertDialog.Builder(EditInfo.this)
                    .setTitle(R.string.common_failed_excl)
                    .setMessage(getResources().getString(R.string.offline_mode) + " " + getResources().getString(R.string.settings_save_failed))
                    .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateBack();
                        }
                    })
                    .setNegativeButton(R.string.common_no, null)
                    .create().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onCreate has found the tab.
        if(profileInfoTab != null) profileInfoTab.hideKeyboard();
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWideLayout();
    }

    private void applyWideLayout() {
        centerView(R.id.edit_profile_pictures_layout, R.dimen.wide_content_max_width);
        centerView(R.id.edit_profile_holder, R.dimen.wide_content_max_width);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed only while editable. Every other key, and Back during a save, returns
        // false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editable) {
                confirmDiscardChanges();
                result = true;
            }
        }
        return result;
    }

    /**
     * onPreExecute shows progress and locks editing, doInBackground pushes the current user
     * through UserService, and onPostExecute unlocks. On success it sets RESULT_OK and flags the
     * profile for reload; on failure it offers to leave.
     */
    class SaveTask extends AsyncTask<Void, Integer, Boolean> {
        private SaveTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            return UserService.updateUserFromCurrent();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            setSupportProgressBarIndeterminateVisibility(false);
            setEditable(true);

            String errorMessage;
            if (success) {
                setResult(RESULT_OK);
                // Static flag set so the profile feature reloads its data after a successful save.
                ProfileFeatureImpl.needsReload = true;
                if (finishOnSave) {
                    // Only saves started with finishOnSave true leave the screen.
                    navigateBack();
                }
                EditInfo.this.finishOnSave = false;
            } else {
                errorMessage = getResources().getString(R.string.settings_save_failed);

                new AlertDialog.Builder(EditInfo.this)
                .setTitle(R.string.common_failed_excl)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateBack();
                    }
                })
                .setNegativeButton(R.string.common_no, null)
                .create().show();
            }
        }

        @Override
        protected void onPreExecute() {
            setSupportProgressBarIndeterminateVisibility(true);
            setEditable(false);
        }
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        extensions.add(new FooterComponent());
    }

    /**
     * Hides the loading view and assigns the user only if none was set in onCreate, so a user
     * already bound is kept.
     */
    @Override
    public void onFinished() {
        setSupportProgressBarIndeterminateVisibility(false);
        findViewById(R.id.edit_info_loading_view).setVisibility(View.GONE);

        if (currentUser == null) {
            currentUser = UserService.getCurrentUser();
            profileInfoTab.setUser(currentUser);
        }

        pictureHelper.onUserLoaded();
    }

    public boolean canFinish() {
        // Always false, whatever the screen's state.
        return false;
    }
}
