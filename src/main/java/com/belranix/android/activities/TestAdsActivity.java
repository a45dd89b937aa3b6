package com.belranix.android.activities;

import android.os.Bundle;

import com.branovan.android.R;

import unnamed.BaseActivity2;

public class TestAdsActivity extends BaseActivity2 {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only shows the test-ads layout. Nothing is wired here.
		setContentView(R.layout.activity_test_ads);
	}
}
