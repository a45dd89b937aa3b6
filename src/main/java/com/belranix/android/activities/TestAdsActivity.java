/*
 * Shows the test ads layout in a FeatureActivity, with no behavior of its own.
 */
package com.belranix.android.activities;

import android.os.Bundle;

import com.branovan.android.R;

import unnamed.FeatureActivity;

public class TestAdsActivity extends FeatureActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_ads);
	}
}
