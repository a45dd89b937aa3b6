/*
 * Lists app offers from a shared destination cache under a disclaimer header. onCreate builds the
 * list and an adapter over a list the activity owns, then asks the cache to refresh with this
 * activity as listener. onDestinationsRefreshed copies the cache's offers into that list and
 * notifies the adapter. setupOffersList must run before the refresh request because the callback
 * writes to the list and adapter it creates.
 */
package com.belranix.android.activities.offerwalls;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppOffer;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.DestinationCache;
import unnamed.OfferListAdapter;

public class FlurryOffers extends FeatureActivity implements DestinationCache.DestinationCacheListener{

	private ListView offersList;
	private OfferListAdapter offersAdapter;
	private List<AppOffer> offers;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flurry_offers);
		setActionBarTitle(getString(R.string.flurry_offers_title));

		setupOffersList();

		DestinationCache.getInstance().refreshDestinations(this);
	}


	@Override
	public void initExtensions() {
		super.initExtensions();

	}

	private void setupOffersList() {
		offers = new ArrayList<AppOffer>();

		offersList = (ListView) findViewById(R.id.lv_offers);

		offersList.setFooterDividersEnabled(false);
		TextView disclaimer = new TextView(this);
		disclaimer.setText(R.string.flurry_offers_description);
		disclaimer.setBackgroundResource(R.drawable.round_corners_grey_border);
		disclaimer.setTextSize(14.0f);
		disclaimer.setTextAppearance(this, R.style.Grey25BrightnessWithShadow);
		int padding = AppUtils.dpToPxWithContext(20.0f, this);
		disclaimer.setPadding(padding, padding, padding, padding);
		disclaimer.setGravity(Gravity.CENTER);
		FrameLayout spacingView = new FrameLayout(this);
		spacingView.setBackgroundColor(Color.TRANSPARENT);
		spacingView.setMinimumHeight(AppUtils.dpToPxWithContext(20.0f, this));
		offersList.setHeaderDividersEnabled(false);
		offersList.addHeaderView(disclaimer);
		offersList.addHeaderView(spacingView);
		// A new FrameLayout is made for the footer because the header spacer already has a parent,
		// and a view can be attached to only one parent.
		spacingView = new FrameLayout(this);
		spacingView.setBackgroundColor(Color.TRANSPARENT);
		spacingView.setMinimumHeight(AppUtils.dpToPxWithContext(20.0f, this));
		offersList.setFooterDividersEnabled(false);
		offersList.addFooterView(spacingView);

		// The headers and footer are added before setAdapter, which older Android versions require
		// for ListView.
		offersAdapter = new OfferListAdapter(this, android.R.layout.simple_list_item_1, offers);
		offersList.setAdapter(offersAdapter);

	}

	@Override
	public void onDestinationsRefreshed() {

		List<AppOffer> patchedDestinations = DestinationCache.getInstance().getDestinations();

		// The list is cleared and refilled in place rather than replaced, because the adapter
		// holds this same list instance.
		offers.clear();
		for (AppOffer offer : patchedDestinations) {
			offers.add(offer);
		}

		offersAdapter.notifyDataSetChanged();

		offersList.setVisibility(View.VISIBLE);

	}



}
