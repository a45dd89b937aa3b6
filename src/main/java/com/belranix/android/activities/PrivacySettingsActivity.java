/*
 * Shows four privacy switches, loaded from and saved to the server, and a button that opens the
 * blocked users list. On create, all switches share one listener and are disabled while a
 * background task loads the current settings. On success the values are applied and the switches
 * are enabled; on failure a toast is shown and they stay disabled. Each toggle of an enabled
 * switch starts a background save of all four values, and a failed save shows a toast. Teen
 * accounts have the location and interested sections hidden.
 */
package com.belranix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.GeneralRestCalls;
import unnamed.VisibilitySettings;

public class PrivacySettingsActivity extends FeatureActivity {

	private Switch locationSwitch;
	private Switch interestedSwitch;
	private Switch buzzSwitch;
	private Switch meetSwitch;

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only when the screen is created.
		restartIfLoggedOut();
	}

	@Override
	public void readArguments(Bundle icicle) {
		super.readArguments(icicle);
		// The window feature must be requested before setContentView. It provides the title-bar
		// progress indicator that disableControls and enableControls toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.privacy_settings);
	}
	
	@Override
	public void onCreate(Bundle icicle){
	    super.onCreate(icicle);
	    findViewById(R.id.settings_btn_blocked_users).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              startActivity(new Intent(PrivacySettingsActivity.this, BlockedUsers.class));
          }
       });
	    
	    locationSwitch = (Switch)findViewById(R.id.privacy_location_switch);
	    interestedSwitch = (Switch)findViewById(R.id.privacy_profile_interested_switch);
	    buzzSwitch = (Switch)findViewById(R.id.privacy_profile_buzz_switch);
	    meetSwitch = (Switch)findViewById(R.id.privacy_profile_meet_switch);
	    
	    locationSwitch.setOnCheckedChangeListener(checkedListener);
	    interestedSwitch.setOnCheckedChangeListener(checkedListener);
	    buzzSwitch.setOnCheckedChangeListener(checkedListener);
	    meetSwitch.setOnCheckedChangeListener(checkedListener);
	    
	    // The switches stay disabled until the server values arrive, so no toggle can save before
	    // the real settings are known.
	    disableControls();

        loadSettings();
        
        User user = UserService.getCurrentUser();
        // Only the sections are hidden for teens. Their switches still exist and are still
        // included in every save.
        if (user.isTeen()) {
          findViewById(R.id.privacy_location_explanation).setVisibility(View.GONE);
          findViewById(R.id.privacy_location_section).setVisibility(View.GONE);
          findViewById(R.id.privacy_interested_section).setVisibility(View.GONE);
        }
	}
	
	private void loadSettings() {
        new LoadSettingsTask().execute();
	}
	
	private void disableControls() {
        // The progress indicator is shown for as long as the controls are disabled.
        setProgressBarIndeterminateVisibility(true);
	    
        buzzSwitch.setEnabled(false);
        interestedSwitch.setEnabled(false);
        meetSwitch.setEnabled(false);
        locationSwitch.setEnabled(false);
	}
	
	private void enableControls() {
        setProgressBarIndeterminateVisibility(false);
        
        buzzSwitch.setEnabled(true);
        interestedSwitch.setEnabled(true);
        meetSwitch.setEnabled(true);
        locationSwitch.setEnabled(true);
	}
	
	/**
	 * Any toggle saves all four switches as one complete settings object. The loaded values are
	 * applied while the switches are disabled, and those changes save nothing.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener(){
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        // This isEnabled check is what skips the loaded values. For it to work, enableControls
	        // must run after the setChecked calls in LoadSettingsTask.
	        if (!buttonView.isEnabled()) return;
	        VisibilitySettings newSettings = new VisibilitySettings();
	        newSettings.showMyDistance = locationSwitch.isChecked();
	        newSettings.showInInterested = interestedSwitch.isChecked();
	        newSettings.showInBuzz = buzzSwitch.isChecked();
	        newSettings.showInMeet = meetSwitch.isChecked();
	        // Each toggle starts its own save task with a full snapshot of all four switches.
	        new SaveSettingsTask(newSettings).execute();
	    }
	};

	class LoadSettingsTask extends AsyncTask<Void, Void, VisibilitySettings> {
		public LoadSettingsTask() {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			disableControls();
		}

		@Override
		protected VisibilitySettings doInBackground(Void... params) {
			return GeneralRestCalls.getPrivacySettings();
		}

		@Override
		protected void onPostExecute(VisibilitySettings settings) {
			
			// A null result counts as a load failure. The switches stay disabled and the progress
			// indicator keeps showing, so nothing can be changed on this visit.
			if(settings == null){
				Toast.makeText(PrivacySettingsActivity.this, getString(R.string.privacy_could_not_load), Toast.LENGTH_SHORT).show();
			} else {
			    // These setChecked calls run while the switches are still disabled, which keeps
			    // the listener from saving the loaded values back.
			    interestedSwitch.setChecked(settings.showInInterested);
			    buzzSwitch.setChecked(settings.showInBuzz);
			    meetSwitch.setChecked(settings.showInMeet);
			    locationSwitch.setChecked(settings.showMyDistance);
			    enableControls();
			}
		}
	}
	
    class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
           private VisibilitySettings settings;
           
           public SaveSettingsTask(VisibilitySettings settings) {
               this.settings = settings;
           }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return GeneralRestCalls.updatePrivacySettings(settings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            
            // A null or false result counts as failure. The switches are left as the user toggled
            // them.
            if(success == null || !success){
                Toast.makeText(PrivacySettingsActivity.this, getString(R.string.privacy_could_not_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
