/*
 * Shows gift categories for a recipient, one list row per category, and fills each row with that
 * category's gifts. launch records analytics and passes the recipient and a chat marker;
 * readArguments hands these to the GiftController presenter, which is registered as an extension
 * and receives gifts through addGift. On resume a CategoriesLoadTask adds an empty row per
 * category and starts one GiftsLoadTask per row to fill it. When IcebreakerChecker reports the
 * recipient busy, categories whose getFreeGifts() is 2 and gifts worth 0 points are dropped.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.connector.Gift;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AnalyticsJsonBuilder;
import unnamed.FeatureActivity;
import unnamed.GiftController;
import unnamed.GiftItem;
import unnamed.GiftRowsAdapter;
import unnamed.GiftStoreRestCalls;
import unnamed.IcebreakerChecker;
import unnamed.MenuAction;

public class BuyGifts extends FeatureActivity implements MenuAction {

	private long userId;
	private CategoriesLoadTask categoriesTask;
	private ListView categoryList;
	private GiftRowsAdapter categoryAdapter;
	private final int mode = 0;
	private GiftController presenter;

	/**
	 * Built in the constructor so the presenter exists before readArguments and initExtensions use
	 * it.
	 */
	public BuyGifts() {
		super();

		presenter = new GiftController(this);
	}

	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.buy_gifts);

		String userName = "";
		Intent intent = getIntent();
		boolean isFromChat = false;
		// Without extras the presenter gets the initial userName, userId 0 and isFromChat false.
		if(intent.getExtras() != null) {
			userName = intent.getExtras().getString("userName");
			userId = intent.getExtras().getLong("userId");
			isFromChat = intent.getExtras().getBoolean("isFromChat", false);
		}

		presenter.setUserName(userName);
		presenter.setUserId(userId);
		presenter.setFromChat(isFromChat);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		categoryAdapter = new GiftRowsAdapter(this);

		categoryList = (ListView)findViewById(R.id.categories);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.gifts_header, null);

		categoryList.addHeaderView(headerView);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// An unfinished load is cancelled and its reference dropped, so the next onResume starts a
		// fresh one.
		if(categoriesTask != null && categoriesTask.getStatus() != com.belranix.android.utils.AsyncTask.Status.FINISHED) {
			categoriesTask.cancel(true);
			categoriesTask = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A finished task is kept, so categories load once per activity instance; a missing or
		// unfinished task is replaced.
		if(categoriesTask == null || categoriesTask.getStatus() != com.belranix.android.utils.AsyncTask.Status.FINISHED) {
			categoriesTask = new CategoriesLoadTask();
			categoriesTask.execute();
		}
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
		addExtension(presenter);
	}

	@Override
	public void onMenuItemSelected(int actionId) {
	}

	public static void launch(FeatureActivity parent, long userId, String userName, int requestCode, String gaBaseCategory,
			String gaSource) {
		// Analytics are sent only when gaBaseCategory is non-null; a null gaSource falls back to
		// the base message.
		if (gaBaseCategory != null)
		{
			String gaSourceMessage =
				(gaSource != null ? AnalyticsJsonBuilder.buildSourceMessage(gaSource) : AnalyticsJsonBuilder.buildBaseMessage()).toString();
			AnalyticsJsonBuilder.sendInBackground(gaBaseCategory, gaSourceMessage);
		}
		Intent intent = new Intent(parent, BuyGifts.class);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		// request code used when opened from a chat
		if(requestCode == 8330)
		{
			intent.putExtra("isFromChat", true);
		}
		parent.launchForResult(intent, requestCode);
	}

	class CategoriesLoadTask extends com.belranix.android.utils.AsyncTask<Void, Void, List<GiftItem>>
	{

		@Override
		protected void onPreExecute()
		{
			BuyGifts.this.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<GiftItem> doInBackground(Void... params)
		{
			return GiftStoreRestCalls.getGiftCategories();
		}

		@Override
		protected void onPostExecute(List<GiftItem> result)
		{
			BuyGifts.this.setProgressBarIndeterminateVisibility(false);
			// A null or empty result shows the noCategories text and leaves the list with only its
			// header.
			if(result == null || result.isEmpty()) {
				TextView noCategories = (TextView)findViewById(R.id.noCategories);
				noCategories.setVisibility(View.VISIBLE);
				return;
			} else {
				filterCategories(result);
				for(GiftItem g : result) {
					// Categories with id 0 get no row and no gift load.
					if(g.getId() == 0)
					{
						continue;
					}
					// The row appears at once with an empty gift list; its own GiftsLoadTask fills
					// that list later.
					categoryAdapter.add(new Pair<GiftItem, ArrayList<Gift>>(g, new ArrayList<Gift>()));
					new GiftsLoadTask().execute(g);
				}
			}
		}

		private void filterCategories(List<GiftItem> categories) {
			if(IcebreakerChecker.isIcebreakerBusy(userId)) {
				Iterator<GiftItem> iter = categories.iterator();
				while(iter.hasNext()) {
					GiftItem g = iter.next();
					if(g.getFreeGifts() == 2) {
						iter.remove();
					}
				}
			}
		}
	}

	class GiftsLoadTask extends com.belranix.android.utils.AsyncTask<GiftItem, Void, List<Gift>>
	{
		GiftItem category;

		@Override
		protected List<Gift> doInBackground(GiftItem... params)
		{
			// The category is kept so onPostExecute can find its row.
			category = params[0];
			// Fetches page 0 with a page size of 1000 in a single call; no further pages are
			// requested.
			BaseResultArrayList<Gift> gifts = GiftStoreRestCalls.getGiftsForCategoryPage(category.getId(), 0, 1000);
			filterGifts(gifts);
			return gifts;
		}

		@Override
		protected void onPostExecute(List<Gift> result)
		{
			if(result != null) {
				// Scans rows for the matching category id and replaces the first match's gifts in
				// place; a null result or a missing row leaves the list unchanged.
				for(int i = 0; i < categoryAdapter.getCount(); i++) {
					Pair<GiftItem, ArrayList<Gift>> p = categoryAdapter.getItem(i);
					if (p.first.getId() == category.getId()) {
						p.second.clear();
						p.second.addAll(result);
						categoryAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

		/**
		 * Removes gifts that cost no points when the check for this user applies.
		 */
		private void filterGifts(List<Gift> gifts)
		{

			if(gifts == null) return;

			if(IcebreakerChecker.isIcebreakerBusy(userId)) {
				Iterator<Gift> iter = gifts.iterator();
				while(iter.hasNext()) {
					if(iter.next().getPoints() == 0) {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Clicks on category rows and the header are ignored.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/**
	 * Forwards the chosen gift to the presenter, which holds the recipient data set in
	 * readArguments.
	 */
	public void addGift(Gift gift) {
		presenter.addGift(gift);
	}
	
}
