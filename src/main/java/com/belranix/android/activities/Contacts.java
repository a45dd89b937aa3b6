package com.belranix.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belranix.android.adapters.ContactsAdapter;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.List;

import unnamed.BaseActivity2;
import unnamed.ContactRestCalls;

/**
 * The user's favorites and confirmed friends, a page at a time as the list is scrolled. A row opens
 * the profile. Whatever changes a favorite or a friendship marks the list stale, and the screen
 * reloads it when it comes back.
 */
public class Contacts extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private static volatile boolean reloadPending = false;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ContactsAdapter adapter;
	private PageLoadTask loadTask;
	private int nextPage = 0;
	private boolean hasMore = true;

	/**
	 * Marks the list stale; safe from any thread.
	 */
	public static void onRefresh3() {
		reloadPending = true;
	}

	public static void requestRefresh() {
		onRefresh3();
	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.contacts);
		setTitle(R.string.contacts);

		adapter = new ContactsAdapter(this, ContactsAdapter.ContactType.CONTACTS);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contacts_list_wrapper);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.contacts_list);
		listView.setEmptyView(findViewById(R.id.contacts_empty));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nextPage == 0 || reloadPending) {
			reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		reload();
	}

	private void reload() {
		reloadPending = false;
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		nextPage = 0;
		hasMore = true;
		loadNextPage();
	}

	private void loadNextPage() {
		loadTask = new PageLoadTask(nextPage);
		loadTask.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row in sight asks for the next page, once the previous one has arrived.
		if (hasMore && loadTask == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * A null page (a failed call) keeps what is shown and stops paging; an empty one ends the list.
	 */
	class PageLoadTask extends AsyncTask<Void, Void, List<User>> {

		private final int page;

		PageLoadTask(int page) {
			this.page = page;
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			return ContactRestCalls.getFavoritesAndConfirmedFriends(page);
		}

		@Override
		protected void onPostExecute(List<User> users) {
			loadTask = null;
			refreshLayout.setRefreshing(false);
			if (users == null) {
				hasMore = false;
				return;
			}
			if (page == 0) {
				adapter.clear();
			}
			adapter.addAll(users);
			hasMore = !users.isEmpty();
			nextPage = page + 1;
		}
	}
}
