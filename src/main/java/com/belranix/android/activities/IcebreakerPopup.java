package com.belranix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.IcebreakerChecker;
import unnamed.UserCache;

/**
 * Shown instead of a chat or a wink while the other user only takes a first contact that comes
 * with a gift (IcebreakerChecker decides). Sending a gift unlocks the user and then does what the
 * caller asked for in "icebreaker_next_action".
 */
public class IcebreakerPopup extends FeatureActivity {

	private static final int GIFT_REQUEST_CODE = 8331;

	private long userId;
	private String nextAction;

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		userId = getIntent().getLongExtra("userId", -1);
		nextAction = getIntent().getStringExtra("icebreaker_next_action");
		setContentView(R.layout.icebreaker_popup);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Already unlocked, for example by a gift sent meanwhile: nothing to ask.
		if (!IcebreakerChecker.isIcebreakerBusy(userId)) {
			onUnlocked();
			return;
		}

		((TextView) findViewById(R.id.icebreaker_popup_title)).setText(getString(R.string.user_busy_do_you_want_to_unlock, getUserName()));
		findViewById(R.id.icebreaker_popup_send_gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyGifts.launch(IcebreakerPopup.this, userId, getUserName(), GIFT_REQUEST_CODE, "gifts.open.icebreaker", null);
			}
		});
		findViewById(R.id.icebreaker_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GIFT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			sendBroadcast(new Intent("com.belranix.android.ICEBREAKER_USER_UNLOCKED"));
			onUnlocked();
		}
	}

	/**
	 * Opens the chat when the caller asked for it; any other next action goes back to the caller
	 * with RESULT_OK and the action in the result.
	 */
	private void onUnlocked() {
		if ("icebreaker_open_chat".equals(nextAction)) {
			Intent chat = new Intent(this, Chat.class);
			chat.putExtra("userID", userId);
			startActivity(chat);
		}
		setResult(Activity.RESULT_OK, new Intent().putExtra("icebreaker_next_action", nextAction));
		finish();
	}

	private String getUserName() {
		User user = UserCache.getInstance().getUser(userId);
		return user != null ? user.getFirstName() : getString(R.string.someone);
	}
}
