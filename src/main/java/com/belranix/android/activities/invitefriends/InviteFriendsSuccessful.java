/*
 * Shows a confirmation screen after inviting friends. Its continue button closes the activity, and
 * the points statement is hidden when the server config grants no invite points.
 */
package com.belranix.android.activities.invitefriends;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branovan.android.R;

import unnamed.ServerConfigManager;
import unnamed.BaseActivity;

public class InviteFriendsSuccessful extends BaseActivity {
	
	
	private View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends_success);
		
		Button btn_continue=(Button)findViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(continueListener);
		
		View txt_no_points = findViewById(R.id.txt_invite_points_done_statement);
		// A value of 0 or below, e.g. 0, hides the statement with GONE so it takes no space; a
		// positive value leaves it as the layout defines it.
		if(ServerConfigManager.getInstance().getConfig().getInvitePoints() <= 0){
			txt_no_points.setVisibility(View.GONE);
		}

	}
}
