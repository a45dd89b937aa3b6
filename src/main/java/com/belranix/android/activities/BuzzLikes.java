/*
 * Shows a pull-to-refresh list of the users who liked one buzz, loaded in pages from the server.
 * readArguments reads the buzz id and sets up the layout, adapter and refresh layout.
 * initExtensions builds a paged list that fetches likes for that id through BuzzRestCalls. Each
 * loaded page and each pause stops the refresh spinner.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belranix.android.connector.base.BaseResultArrayList;
import com.branovan.android.R;

import java.util.List;

import unnamed.FeatureActivity;
import unnamed.BuzzRestCalls;
import unnamed.CreatedItem;
import unnamed.IdBasedServerCall;
import unnamed.IdPagedAsyncList;
import unnamed.UserListAdapter;

public class BuzzLikes extends FeatureActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Replaced by the "buzzId" extra in readArguments.
	 */
	private String buzzId = "";

	private IdPagedAsyncList<CreatedItem> likesList;
	private UserListAdapter likesAdapter;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void initExtensions() {
		super.initExtensions();

		// Pages of 50 are requested after the id fromId. The list uses likesAdapter as it stands
		// when initExtensions runs.
		this.likesList = new IdPagedAsyncList<CreatedItem>(R.id.buzz_likes_list, this.likesAdapter)
				.setPageLoader(new IdBasedServerCall<Void, Void, CreatedItem>() {
					@Override
					public void onFinished() {

					}

					@Override
					public BaseResultArrayList<CreatedItem> requestPage(String fromId, int count, Void... params) {
						return BuzzRestCalls.getBuzzLikes(buzzId, fromId, count);
					}

					@Override
					public void onItemsLoaded(List<CreatedItem> result) {
						// Stops the spinner started by onRefresh once a page arrives.
						refreshLayout.setRefreshing(false);
					}
				}).setPageSize(50).setEmptyText(R.string.list_no_users);

		this.extensions.add(this.likesList);
	}

	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);

		buzzId = getIntent().getStringExtra("buzzId");

		setContentView(R.layout.buzz_likes);

		this.likesAdapter = new UserListAdapter(this);

		this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.buzz_likes_list_wrapper);
		this.refreshLayout.setOnRefreshListener(this);

		setTitle(R.string.buzz_likes_page_title);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Keeps the spinner from staying on while the screen is paused.
		this.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// The check guards against a refresh before the list is built. refresh resets the list,
		// startLoad(true) loads it again, and the spinner runs until onItemsLoaded.
		if (this.likesList != null) {
			this.likesList.refresh();
			this.likesList.startLoad(true);
			this.refreshLayout.setRefreshing(true);
		}
	}
}
