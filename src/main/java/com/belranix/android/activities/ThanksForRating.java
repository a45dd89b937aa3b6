/*
 * Shows a thank-you screen with a close button and a heart image that pulses continuously until
 * the screen is destroyed.
 */
package com.belranix.android.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.branovan.android.R;

import unnamed.BaseActivity;

public class ThanksForRating extends BaseActivity {

	private ObjectAnimator heartAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thanks_for_rating);
		
		findViewById(R.id.thanks_for_rating_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView heart = (ImageView) findViewById(R.id.thanks_for_rating_heart);
		// With one value per property, the animator runs from the heart's current scale to 1.2.
		ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(heart, 
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                );
        scaleAnim.setDuration(500);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Infinite reverse repeat makes each 500 ms leg grow and then shrink back, a one-second
        // pulse.
        scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scaleAnim.start();
        // Kept so onDestroy can cancel it; an infinite animator otherwise keeps running.
        heartAnim = scaleAnim;
	}

	@Override
	protected void onDestroy() {
		// Nulled after cancel so the finished activity no longer holds the animator and its view.
		if (heartAnim != null) {
			heartAnim.cancel();
			heartAnim = null;
		}
		super.onDestroy();
	}
}
