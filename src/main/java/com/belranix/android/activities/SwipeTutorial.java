/*
 * Shows a swipe tutorial that closes when the user taps its done button or swipes on the dashed
 * rectangle area.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.branovan.android.R;

import unnamed.BaseActivity;
import unnamed.ProfileSwipeListener;

public class SwipeTutorial extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swipe_tutorial);
		Button doneButton = (Button) findViewById(R.id.swipe_tutorial_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View dashedView = findViewById(R.id.dashed_rect_holder);
		// Swipe handling is attached only if the layout contains the holder. Any swipe amount
		// closes the screen.
		if (dashedView != null) {
			dashedView.setOnTouchListener(new ProfileSwipeListener(null, this, new ProfileSwipeListener.SwipeListener() {
				@Override
				public void onSwipe(int swipeAmount) {
					finish();
				}
			}));
		}
	}
	
}
