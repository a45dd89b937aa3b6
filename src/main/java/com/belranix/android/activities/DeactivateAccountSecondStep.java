/*
 * Second step of account deactivation: the user must enter feedback, the feedback is sent to
 * analytics, and then the account is deleted in the background. The button's click handler trims
 * the feedback. If the text is empty it blinks a marker view; if the device is online it sends the
 * feedback event and starts DeactivateTask. After a successful delete, DeactivateTask wipes local
 * data and login preferences, marks the app logged out and restarts it. It then opens the
 * deactivation URL that onCreate resolved, when that URL is not empty.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.AnalyticsJsonBuilder;
import unnamed.FeatureActivity;
import unnamed.MeetMeHelper;
import unnamed.NetworkHelper;
import unnamed.ServerConfigManager;
import unnamed.SoapCalls;
import unnamed.StringUtils;

public class DeactivateAccountSecondStep extends FeatureActivity {

	private EditText feedbackEditText;
	private Button deactivateButton;
	private View blinkerView;
	
	// UI parameters
	private final long animationDuration = 100;
	private final float alphaMax = 1.0f;
	private final float alphaMin = 0.0f;
	/**
	 * The blinker fades from transparent to opaque over 100 ms and repeats five more times with
	 * the direction reversing each time, so an empty submission gives a short flashing hint.
	 */
	private AlphaAnimation blinkAnimation;
	
	private String webUrl = "";
	
	@Override
	public void readArguments(Bundle bundle)
	{
		super.readArguments(bundle);
		// The window feature must be requested before setContentView. It enables the title-bar
		// spinner that DeactivateTask turns on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.deactivate_second_step);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		blinkAnimation = new AlphaAnimation(alphaMin, alphaMax);
		blinkAnimation.setDuration(animationDuration);
		blinkAnimation.setRepeatCount(5);
		blinkAnimation.setRepeatMode(Animation.REVERSE);	
		
		deactivateButton = (Button)findViewById(R.id.deactivate_second_step_button);
		deactivateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starting from an empty string means a missing edit text is treated like missing
				// feedback, which leads to the blink.
				String feedback = "";
				if(feedbackEditText != null)
				{
					feedback = feedbackEditText.getText().toString().trim();
				}
					
				if(TextUtils.isEmpty(feedback))
				{
					blinkerView.startAnimation(blinkAnimation);
				} 
				else 
				{
					if (NetworkHelper.isOnlineOrNotify(view.getContext()))
					{
						JSONObject msg = AnalyticsJsonBuilder.buildBaseMessage();
						try 
						{
							msg.put("feedback", feedback);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						AnalyticsJsonBuilder.sendInBackground("account.deactivated.android.feedback", msg.toString());
						// The feedback event is sent before the delete starts, so it is reported
						// whatever the delete returns.
						new DeactivateTask().execute();
					}
				}
			}
		});
		feedbackEditText = (EditText)findViewById(R.id.deactivate_second_step_edit_text);
		feedbackEditText.setText(R.string.empty_string);
		blinkerView = findViewById(R.id.deactivate_second_step_blinker);
		blinkerView.setOnClickListener(null);
		// Resolved once here from the current server config and read only after a successful
		// delete; an empty result means no page is opened.
		webUrl = MeetMeHelper.replaceBelranixId(ServerConfigManager.getCurrentConfig().getDeactivationUrl());
	}

	@Override
	public void initExtensions()
	{
		super.initExtensions();
	}
	
	class DeactivateTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return SoapCalls.deleteUser(9L);
		}

		@Override
		protected void onPostExecute(Boolean b)
		{
			setSupportProgressBarIndeterminateVisibility(false);
			// On a false result the spinner is hidden and nothing else happens, so the user stays
			// on this screen.
			if(b)
			{
				DeactivateAccountSecondStep all = DeactivateAccountSecondStep.this;

				AppController.cleanData();

				SharedPreferences settings = all.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				LoginManager.applyRememberMe(false, editor);
				// Editor.clear() takes effect before any put in the same batch, whatever the call
				// order, so values applyRememberMe writes to this editor outlive the clear while
				// the other login preferences are removed.
				editor.clear().apply();
				UserService.clearCurrentUser();
				UserService.clearUpdateFlag();
				AppController.setLoggedIn(false);

				AppController.restartApp(all);
                if (!StringUtils.isEmpty(webUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webUrl));
                    startActivity(intent);
                }
			}
		}
		
	}

	
}
