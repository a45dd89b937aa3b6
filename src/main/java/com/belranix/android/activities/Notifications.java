package com.belranix.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FeatureActivity;
import unnamed.SoapCalls;
import unnamed.UserSettings;

/**
 * Notification settings: a switch for each kind of push the server lists, with the server's label,
 * and one for e-mail notifications. Each change is saved at once, the saving message showing
 * meanwhile; a save the server refuses says so and leaves the switch as the user set it.
 */
public class Notifications extends FeatureActivity {

	private ViewGroup pushSection;
	private Switch emailSwitch;

	@Override
	protected void onResume() {
		super.onResume();
		restartIfLoggedOut();
	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.notification_settings);
		setTitle(R.string.settings_notifications);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushSection = (ViewGroup) findViewById(R.id.notification_settings_push);
		emailSwitch = (Switch) findViewById(R.id.notification_settings_email);

		// The listener comes after the stored value, so showing it saves nothing.
		emailSwitch.setChecked(UserService.getCurrentUser().isHasEmailNotification());
		emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				new SaveTask() {
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean saved = SoapCalls.updateEmailNotifications(isChecked);
						if (saved) {
							UserService.getCurrentUser().setHasEmailNotification(isChecked);
						}
						return saved;
					}
				}.execute();
			}
		});

		new LoadTask().execute();
	}

	/**
	 * Adds a switch per kind of push, each saving the whole list, in the form it was read, with
	 * its own "enabled" changed.
	 */
	private void showPushKinds(final JSONArray kinds) throws JSONException {
		for (int i = 0; i < kinds.length(); i++) {
			final JSONObject kind = kinds.getJSONObject(i);
			Switch kindSwitch = (Switch) getLayoutInflater().inflate(R.layout.notification_settings_switch, pushSection, false);
			kindSwitch.setText(kind.optString("label"));
			kindSwitch.setChecked(kind.optBoolean("enabled"));
			kindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						kind.put("enabled", isChecked);
					} catch (JSONException e) {
						return;
					}
					final String settings = kinds.toString();
					new SaveTask() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return SoapCalls.savePushNotificationSettings(settings);
						}
					}.execute();
				}
			});
			pushSection.addView(kindSwitch);
		}
		pushSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Without an answer (or with one it cannot read) the push section stays hidden.
	 */
	class LoadTask extends AsyncTask<Void, Void, UserSettings> {

		@Override
		protected UserSettings doInBackground(Void... params) {
			return SoapCalls.getPushNotificationSettings();
		}

		@Override
		protected void onPostExecute(UserSettings settings) {
			if (settings == null || settings.getPushNotificationSettings() == null) {
				return;
			}
			try {
				showPushKinds(new JSONArray(settings.getPushNotificationSettings()));
			} catch (JSONException e) {
				pushSection.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the saving message while doInBackground saves, and the failure message when it
	 * answers false.
	 */
	abstract class SaveTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog savingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savingDialog = ProgressDialog.show(Notifications.this, null, getString(R.string.settings_notifications_saving_prefs), true, false);
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			savingDialog.dismiss();
			if (saved == null || !saved) {
				Toast.makeText(Notifications.this, getString(R.string.settings_notifications_save_failed_try_again), Toast.LENGTH_LONG).show();
			}
		}
	}
}
