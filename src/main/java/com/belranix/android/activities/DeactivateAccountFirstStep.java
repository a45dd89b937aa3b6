package com.belranix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branovan.android.R;

import unnamed.FeatureActivity;

/**
 * First step of deactivation: says what deactivating removes. Going on opens the second step,
 * which asks why and deactivates; its result goes back to whoever opened this step.
 */
public class DeactivateAccountFirstStep extends FeatureActivity {

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		setContentView(R.layout.deactivate_first_step);
		setTitle(R.string.settings_deactivate_account);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.deactivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DeactivateAccountFirstStep.this, DeactivateAccountSecondStep.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		});
	}
}
