package com.belranix.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belranix.android.BaseConstants;
import com.branovan.android.R;

import unnamed.BaseActivity;

/**
 * The server chooser of test builds, opened from the splash. It shows the server setting (the
 * server's base URL) and lets the tester change it; the addresses are then read again from it.
 */
public class AdminActivity extends BaseActivity {

	private EditText serverUrlField;

	/**
	 * The chooser runs before any login, so no chat connection is made from it.
	 */
	@Override
	public boolean needsChatService() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_activity);

		serverUrlField = (EditText) findViewById(R.id.admin_server_url);
		serverUrlField.setText(BaseConstants.baseUrl);
		findViewById(R.id.admin_server_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field keeps the current setting.
				String serverUrl = serverUrlField.getText().toString().trim();
				if (serverUrl.length() > 0) {
					System.setProperty(BaseConstants.SERVER_URL_PROPERTY, serverUrl);
					BaseConstants.setServers(BaseConstants.getAppNameResId());
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
