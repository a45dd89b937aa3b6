/*
 * Shows a tutorial screen without a title bar, whose heading states how many profile pictures the
 * server config allows; the done button just closes it.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.BaseActivity;
import unnamed.ServerConfigManager;

public class ProfileTutorial extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_tutorial);
		
		Button doneButton = (Button) findViewById(R.id.profile_tutorial_done_button);
		
		TextView tv = (TextView) findViewById(R.id.profile_tutorial_title);
		// The count comes from ServerConfigManager on each create, not from the string resource.
		tv.setText(getResources().getString(R.string.profile_tutorial_add_up_to_7_pictures, ServerConfigManager.getCurrentConfig().getMaxProfilePictures()));
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	

}
