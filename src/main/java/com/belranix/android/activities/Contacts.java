package com.belranix.android.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belranix.android.adapters.ContactsAdapter;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.List;

import unnamed.AdReferrer;
import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.ContactRestCalls;

/**
 * The user's favorites and confirmed friends, a page at a time as the list is scrolled. A row opens
 * the profile. Whatever changes a favorite or a friendship marks the list stale, and the screen
 * reloads it when it comes back. Above the list: the pending friend requests, each with accept and
 * decline, and the recent contacts. An invite link the screen is opened with (PARAM_INVITE_LINK) is
 * accepted as at login, so its inviter is among the pending.
 */
public class Contacts extends FeatureActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		ContactsAdapter.ContactActionListener {

	private static volatile boolean reloadPending = false;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ContactsAdapter adapter;
	private ContactsAdapter pendingAdapter;
	private ContactsAdapter recentAdapter;
	private View header;
	private PageLoadTask loadTask;
	private int nextPage = 0;
	private boolean hasMore = true;

	/**
	 * Marks the list stale; safe from any thread.
	 */
	public static void markStale() {
		reloadPending = true;
	}

	public static void requestRefresh() {
		markStale();
	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.contacts);
		setTitle(R.string.contacts);

		adapter = new ContactsAdapter(this, ContactsAdapter.ContactType.CONTACTS);
		pendingAdapter = new ContactsAdapter(this, ContactsAdapter.ContactType.PENDING);
		pendingAdapter.setListener(this);
		recentAdapter = new ContactsAdapter(this, ContactsAdapter.ContactType.RECENT);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contacts_list_wrapper);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.contacts_list);
		header = getLayoutInflater().inflate(R.layout.contacts_header, listView, false);
		listView.addHeaderView(header, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		String inviteLink = getIntent().getStringExtra("PARAM_INVITE_LINK");
		if (savedInstanceState == null && inviteLink != null) {
			AppController.setInviteUrl(Uri.parse(inviteLink));
		}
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
		new SectionLoadTask(pendingAdapter).execute();
		new SectionLoadTask(recentAdapter).execute();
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

	@Override
	public void onAccept(View view, User user) {
		new FriendRequestTask(user, true).execute();
	}

	@Override
	public void onDecline(View view, User user) {
		new FriendRequestTask(user, false).execute();
	}

	/**
	 * Shows the rows of a section above the list, and its title only over rows.
	 */
	private void showSection(ContactsAdapter sectionAdapter, int rowsId, int titleId) {
		ViewGroup rows = (ViewGroup) header.findViewById(rowsId);
		rows.removeAllViews();
		for (int i = 0; i < sectionAdapter.getCount(); i++) {
			rows.addView(sectionAdapter.getView(i, null, rows));
		}
		header.findViewById(titleId).setVisibility(sectionAdapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void showPending() {
		showSection(pendingAdapter, R.id.contacts_pending, R.id.contacts_pending_title);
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
			header.findViewById(R.id.contacts_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads the pending friend requests (once the invite of a link is sent) or the recent contacts
	 * into their section. A null list (a failed call) keeps what is shown.
	 */
	class SectionLoadTask extends AsyncTask<Void, Void, List<User>> {

		private final ContactsAdapter sectionAdapter;

		SectionLoadTask(ContactsAdapter sectionAdapter) {
			this.sectionAdapter = sectionAdapter;
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			if (sectionAdapter == recentAdapter) {
				return ContactRestCalls.getRecentContacts();
			}
			Thread invite = AdReferrer.getInstance().submitInviteUrl();
			try {
				if (invite != null) {
					invite.join();
				}
			} catch (InterruptedException e) {
				return null;
			}
			return ContactRestCalls.getPendingFriends();
		}

		@Override
		protected void onPostExecute(List<User> users) {
			if (users == null) {
				return;
			}
			sectionAdapter.clear();
			sectionAdapter.addAll(users);
			if (sectionAdapter == recentAdapter) {
				showSection(recentAdapter, R.id.contacts_recents, R.id.contacts_recents_title);
			} else {
				showPending();
			}
		}
	}

	/**
	 * Confirms or denies a friend request on the server. Its row goes once the server has it, and
	 * an accepted friend joins the list.
	 */
	class FriendRequestTask extends AsyncTask<Void, Void, Boolean> {

		private final User user;
		private final boolean accept;

		FriendRequestTask(User user, boolean accept) {
			this.user = user;
			this.accept = accept;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return accept ? ContactRestCalls.confirmPendingFriend(user.getId()) : ContactRestCalls.denyPendingFriend(user.getId());
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (!done) {
				return;
			}
			pendingAdapter.remove(user);
			showPending();
			if (accept) {
				reload();
			}
		}
	}
}
