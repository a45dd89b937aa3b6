package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who checked the user out, or who favorited them, a page at a time as the list is
 * scrolled. Until the matching feature is unlocked the rows show no names, and a row opens the
 * unlock popup instead of the profile.
 */
@SuppressLint("Registered")
public abstract class WhoBaseActivity extends FeatureActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 20;

	private BelranixUserListAdapter adapter;
	private PageLoadTask loadTask;
	private boolean hasMore = true;
	private boolean loaded = false;

	/**
	 * True for the favorited list, false for the checked-you-out list.
	 */
	public abstract boolean isFavoritesList();

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.who_list);
		setTitle(isFavoritesList() ? R.string.whoThingsImHot : R.string.who_checked_me_out);

		TextView emptyView = (TextView) findViewById(R.id.who_list_empty);
		emptyView.setText(isFavoritesList() ? R.string.no_users_have_added_you_to_hotlist : R.string.no_users_have_checked_you_out);
		adapter = new BelranixUserListAdapter(this, new ArrayList<UserWithLastSeen>(), isFavoritesList(), isUnlocked());
		ListView listView = (ListView) findViewById(R.id.who_list);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The feature may have been unlocked meanwhile, from the popup this list opens.
		adapter.setUnlocked(isUnlocked());
		if (!loaded && loadTask == null) {
			loadNextPage();
		}
	}

	private boolean isUnlocked() {
		return FeatureIntents.hasActiveFeature(!isFavoritesList());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserWithLastSeen item = adapter.getItem(position);
		if (isUnlocked()) {
			AppUtils.openProfile(this, item.getUser().getId(), -1);
		} else {
			startActivity(isFavoritesList() ? FeatureIntents.createWfmPopupIntent(this) : FeatureIntents.createWcmoPopupIntent(this));
		}
	}

	private void loadNextPage() {
		int count = adapter.getCount();
		// The checked-you-out list pages by time: the next page is older than the last row shown.
		long before = count > 0 ? adapter.getItem(count - 1).getLastSeen() : -1;
		loadTask = new PageLoadTask(count, before);
		loadTask.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (hasMore && loaded && loadTask == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * A null page (a failed call) stops paging; a short page ends the list.
	 */
	class PageLoadTask extends AsyncTask<Void, Void, List<UserWithLastSeen>> {

		private final int offset;
		private final long before;

		PageLoadTask(int offset, long before) {
			this.offset = offset;
			this.before = before;
		}

		@Override
		protected List<UserWithLastSeen> doInBackground(Void... params) {
			if (isFavoritesList()) {
				return SoapCalls.getHotlist(UserService.getCurrentUser().getId(), offset, PAGE_SIZE, true);
			}
			return ProfileApi.getWhoCheckedMe(before, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(List<UserWithLastSeen> users) {
			loadTask = null;
			loaded = true;
			if (users == null) {
				hasMore = false;
				return;
			}
			adapter.addAll(users);
			hasMore = users.size() >= PAGE_SIZE;
		}
	}
}
