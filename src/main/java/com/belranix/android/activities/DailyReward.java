/*
 * Fills a popup with one app offer. readArguments sets the layout, then onCreate writes the title,
 * app name, points and icon from the offer and wires the action and close buttons. The offer and
 * the three texts come from overridable getters, so a subclass can change where the offer comes
 * from and its wording while keeping the layout and wiring.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.AppOffer;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.ImageLoader;
import unnamed.ImageRequest;

/**
 * The daily reward offer of a live notification: an app to get for points. The offer comes in the
 * "appOffer" extra; the action button opens the offer's link.
 */
public class DailyReward extends FeatureActivity {

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.daily_offer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AppOffer offer = getOffer();
		// With no offer there is nothing to fill, so the screen closes, and the return stops
		// onCreate before any view is touched.
		if (offer == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.daily_offer_title)).setText(getTitleRes());
		((TextView) findViewById(R.id.daily_offer_app_name)).setText(offer.getAppName());
		((TextView) findViewById(R.id.daily_offer_points)).setText(getString(getPointsRes(), offer.getPoints()));
		// The icon is fetched from the offer's icon URL into the icon view.
		new ImageLoader(true).putImage(new ImageRequest((ImageView) findViewById(R.id.daily_offer_icon), offer.getAppIconUrl()));

		TextView action = (TextView) findViewById(R.id.daily_offer_action);
		action.setText(getActionRes());
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link opens first, and then the popup closes so it is not left under the
				// opened page.
				AppUtils.openUrl(offer.getActionUrl(), DailyReward.this);
				finish();
			}
		});
		findViewById(R.id.daily_offer_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only dismisses the popup and opens nothing.
				finish();
			}
		});
	}

	/**
	 * Null without the extra.
	 */
	protected AppOffer getOffer() {
		Bundle offer = getIntent().getBundleExtra("appOffer");
		return offer != null ? new AppOffer(offer) : null;
	}

	protected int getTitleRes() {
		return R.string.daily_reward;
	}

	/**
	 * This format string gets offer.getPoints() as its argument in onCreate.
	 */
	protected int getPointsRes() {
		return R.string.you_receive_n;
	}

	protected int getActionRes() {
		return R.string.download_now;
	}
}
