/*
 * Reuses the daily reward screen for the daily takeover, changing only where the offer comes from
 * and its three texts.
 */
package com.belranix.android.activities;

import com.branovan.android.R;

import unnamed.AppOffer;
import unnamed.DailyTakeoverPopup;

/**
 * The daily takeover: the offer DailyTakeoverPopup loaded, shown like the daily reward.
 */
public class DailyTakeover extends DailyReward {

	@Override
	protected AppOffer getOffer() {
		// The offer is read from the popup singleton, not the intent, so a null here also closes
		// the screen.
		return DailyTakeoverPopup.getInstance().getOffer();
	}

	@Override
	protected int getTitleRes() {
		return R.string.daily_takeover_description;
	}

	@Override
	protected int getPointsRes() {
		return R.string.daily_takeover_points;
	}

	@Override
	protected int getActionRes() {
		return R.string.daily_takeover_download_and_install;
	}
}
