/*
 * Shows a server-side offer wall in a paged list that loads automatically and can be refreshed by
 * swiping. readArguments sets up the layout, the list adapter and the swipe listener.
 * initExtensions then wraps that adapter in a loader whose page source fetches all offers in one
 * REST call, so it needs readArguments to have run first.
 */
package com.belranix.android.activities.offerwalls;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belranix.android.connector.OfferS2S;
import com.branovan.android.R;

import java.util.List;

import unnamed.FeatureActivity;
import unnamed.GeneralRestCalls;
import unnamed.OfferWallAdapter;
import unnamed.PagedAsyncList;
import unnamed.PagedListSource;

public class OfferWallS2S extends FeatureActivity implements SwipeRefreshLayout.OnRefreshListener{


	private PagedAsyncList<OfferS2S> offerLoader;
	private OfferWallAdapter offerTracker;
	private SwipeRefreshLayout swipeRefresh;

	@Override
	public void readArguments(Bundle arguments) {
		super.readArguments(arguments);
		setContentView(R.layout.offer_wall);

		offerTracker = new OfferWallAdapter(this);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.offer_wall_list_wrapper);
		swipeRefresh.setOnRefreshListener(this);

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}



	@Override
	public void initExtensions() {
		super.initExtensions();

		offerLoader = new PagedAsyncList<OfferS2S>(R.id.offer_wall_list, offerTracker).setServerCall(new PagedListSource<Void, Void, OfferS2S>() {
			@Override
			public void onFinished() {

			}

			@Override
			public List<OfferS2S> loadPage(int page, int amount, Void... arg2) {
				// retry up to three times while no offers come back
				int attempts = 3;
				// The page and amount arguments are unused. After three attempts, the result of
				// the last call is returned even if it is still null or empty.
				List<OfferS2S> offersList;
				do {
					offersList = GeneralRestCalls.getOfferwallOffers(OfferWallS2S.this);
					attempts--;
				} while ((offersList == null||offersList.size()==0) && attempts > 0);
				return offersList;
			}

			@Override
			public void onItemsLoaded(List<OfferS2S> items) {
				// Stops the swipe spinner that loadOffers turned on.
				swipeRefresh.setRefreshing(false);
			}
		}).setPageSize(1000).setEmptyText(R.string.points_no_offers).setAutoLoad(true);



		extensions.add(offerLoader);
	}
	



	@Override
	public void onRefresh() {
		loadOffers(true);
	}
	
	private void loadOffers(boolean ignoreCache) {
		if (offerLoader != null) {
			// A swipe passes ignoreCache as true, so the list is reset and reloaded past the
			// cache, and the spinner stays on until onItemsLoaded.
			offerLoader.refresh();
			offerLoader.startLoad(ignoreCache);
			swipeRefresh.setRefreshing(ignoreCache);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(offerTracker != null) {
			offerTracker.resetClaim();
		}
	}
}
