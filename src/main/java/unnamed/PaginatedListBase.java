/*
 * setupList wires a ListView with a loading footer, optional empty and custom footers, and this
 * object as scroll listener, then may start the first load. Loads run one at a time as a LoadTask
 * whose background step calls loadItems. The result returns through addItems, which appends to the
 * adapter, advances paging or shows the end state, and clears the task. The canRequest flag and
 * the single loadTask field together hold back duplicate or unwanted requests. Connectivity and
 * pause/resume callbacks switch them.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.List;

/**
 * this feature handles infinite content loading for lists: as soon as the end of the list is reached, more items
 * are loaded and appended to the adapter - the actual loading logic is implemented by sub classes that need to
 * override the resetPaging, loadItems, onItemsLoaded, hasMoreItems and getServerCall methods,
 * while the container feature needs to provide the required values for adapterWrapper, listLayoutId, etc.
 *
 * This class handles: loading visibility, loading moment (when list is scrolled down to end),
 * building the task that loads the items and adding the loaded items to the adapter
 *
 * @param <ListItemType> the type of list
 */
public abstract class PaginatedListBase<ListItemType> extends EmptyFeature implements AbsListView.OnScrollListener, ActivityTaskHost, ConnectivityReceiver.ConnectivityListener {

	protected View loadingRow;
	protected View progressView;
	protected View emptyRowView;
	protected ListView listView;
	protected AdapterWrapper<ListItemType> adapterWrapper;
	/**
	 * The two text resources use -1 for not set, in which case the built-in no-more and no-items
	 * strings are shown.
	 */
	protected int noMoreTextRes = -1;
	protected int emptyLayoutRes = -1;
	protected int noItemsTextRes = -1;
	protected Runnable idleCallback;
	/**
	 * Gates automatic loading. Set true by setupList, resetList and onConnected; false once
	 * the empty state shows.
	 */
	boolean canRequest;
	/**
	 * startLoad does nothing while this is non-null; clearLoadTask, cancelLoad and cancelLoading
	 * set it back to null so the next load can begin.
	 */
	protected LoadTask loadTask;
	protected ConnectivityReceiver connectivityReceiver;
	protected boolean forceReplace = false;
	private AbsListView.OnScrollListener scrollListener;
	private boolean loading;
	protected int backgroundRes = -1;
	protected RelativeLayout emptyLayout;
	protected View emptyContentView;
	protected int emptyColorRes = -1;
	/**
	 * When false, reaching the end by scrolling starts no load, and the progress view is hidden
	 * after each page.
	 */
	protected boolean autoLoad = true;
	/**
	 * When false, setupList skips the first load even when asked to perform it.
	 */
	private boolean autoStart = true;
	protected int listLayoutId;
	protected View headerView;
	protected boolean showEmptyFooter = false;
	protected View customFooter = null;
	protected final String logTag = "pagedlist";

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		setupList(context, true);
	}

	protected void onExtraLayoutInflated() {
	}

	public void setupList(View rootView, boolean performLoad) {
		setupList(rootView.getContext(), performLoad, rootView);
	}

	public void setupList(Context context, boolean performLoad) {
		setupList(context, performLoad, null);
	}

	/**
	 * The context must be an Activity, since it is cast to one for inflation and lookup. The list
	 * is looked up through the feature's findViewById, then in rootView if given, else in the
	 * activity. It must be a ListView, and adapterWrapper must be set before this call.
	 */
	public void setupList(Context context, boolean performLoad, View rootView) {
		connectivityReceiver = new ConnectivityReceiver(this, context);
		loadingRow = ((Activity) context).getLayoutInflater().inflate(R.layout.loading_row_white_bg, null);
		if (getBackgroundRes() != -1) {
			loadingRow.setBackgroundResource(getBackgroundRes());
		}
		emptyRowView = ((Activity) context).getLayoutInflater().inflate(R.layout.empty_row, null);
		progressView = loadingRow.findViewById(R.id.progress);
		emptyLayout = (RelativeLayout) emptyRowView.findViewById(R.id.empty_row_rl);
		// The colour is applied only for a positive resource id, while the background above is
		// applied for anything except -1.
		if (getEmptyColorRes() > 0) {
			emptyLayout.setBackgroundColor(context.getResources().getColor(getEmptyColorRes()));
		}
		emptyLayout.setVisibility(View.VISIBLE);
		if (emptyLayoutRes > 0) {
			emptyContentView = ((Activity) context).getLayoutInflater().inflate(emptyLayoutRes, null);
			emptyLayout.addView(emptyContentView);
			// The custom empty content starts hidden; showEmptyText reveals it when the list turns
			// out empty.
			emptyContentView.setVisibility(View.GONE);
			onExtraLayoutInflated();
		}
		View list = findViewById(listLayoutId);
		if(list == null){
			if(rootView != null){
				list = rootView.findViewById(listLayoutId);
			} else {
				list = ((Activity) context).findViewById(listLayoutId);
			}
		}
		listView = (ListView)list;
		resetPaging();
		canRequest = true;
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		listView.setFooterDividersEnabled(false);
		// The loading row is a non-selectable footer. It still counts in listView.getCount, which
		// the load checks compare against.
		listView.addFooterView(loadingRow, null, false);
		if (showEmptyFooter) {
			listView.addFooterView(emptyRowView, null, false);
		}
		if (customFooter != null) {
			listView.addFooterView(customFooter);
		}
		// Headers and footers are added before the adapter is set, which older ListView versions
		// require.
		listView.setAdapter(adapterWrapper.getAdapter());
		listView.setOnScrollListener(this);
		if (performLoad && autoStart) {
			loadNextPage();
		} else {
			// With no load started, the footer spinner is hidden so it does not spin forever.
			progressView.setVisibility(View.GONE);
		}
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				DebugLog.logDebug(logTag, "canRequest: " + canRequest);
				DebugLog.logDebug(logTag, "tasker: " + loadTask);
				DebugLog.logDebug(logTag, "last visible position: " + listView.getLastVisiblePosition());
				DebugLog.logDebug(logTag, "count - 1: " + (listView.getCount() - 1));
				// getCount includes headers and footers. With 20 items, the loading footer and no
				// header, the count is 21, so a load starts once position 19, the last item, is
				// visible. Only idle and fling states trigger this; a touch drag does not.
				if (canRequest && listView.getLastVisiblePosition() >= listView.getCount() - 2 && autoLoad) {
					loadNextPage();
				}
				// Runs on every idle or fling change, whether or not a load started.
				if (idleCallback != null) {
					idleCallback.run();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
		}
	}

	public void checkLoadMore() {
		// Defers the check until after the next layout pass instead of checking at once.
		scheduleLoadCheck();
	}

	protected abstract void resetPaging();
	public abstract void onItemsLoaded(List<ListItemType> items);
	public abstract List<ListItemType> loadItems();
	protected abstract boolean hasMoreItems(List<ListItemType> items);
	public abstract ListLoadCallback<Void, Void, ListItemType> getServerCall();

	public void addItems(List<ListItemType> items, PaginatedListBase<ListItemType> callback) {
		addItems(items, callback, true);
	}

	public void refresh() {
		resetList(true);
	}

	/**
	 * With resetTask false an in-flight load is kept, which LoadTask relies on when it clears the
	 * list inside its own completion.
	 */
	public void resetList(boolean resetTask) {
		if (resetTask) {
			cancelLoad();
		}
		if (adapterWrapper != null) {
			adapterWrapper.clear();
			adapterWrapper.notifyChanged();
		}
		resetPaging();
		canRequest = true;
	}

	/**
	 * callback receives the items and state changes, while hasMoreItems is asked of this object;
	 * LoadTask passes the same object for both. A null items list skips straight to clearing the
	 * task, so the next startLoad can still run.
	 */
	public void addItems(List<ListItemType> items, PaginatedListBase<ListItemType> callback, boolean refreshAdapter) {
		if (items != null && callback != null) {
			callback.appendToAdapter(items, refreshAdapter);
			// forceReplace treats every page as the last: items are shown, but paging does not
			// advance and the end state appears.
			if (hasMoreItems(items) && !callback.forceReplace) {
				callback.onItemsLoaded(items);
			} else {
				callback.showEmptyState();
			}
			// Checks again after layout, so a short page that leaves the footer on screen pulls in
			// the next page.
			callback.scheduleLoadCheck();
			callback.getServerCall().onItemsLoaded(items);
		}
		callback.clearLoadTask();
	}

	/**
	 * With notification off, each add does not refresh the list; a single notify at the end
	 * refreshes it, and only when notify is true. A null or empty list leaves the adapter
	 * untouched.
	 */
	private void appendToAdapter(List<ListItemType> items, boolean notify) {
		DebugLog.logVerbose("offlinelist", "adding new items to adapter: " + (items != null ? items.size() : "null"));
		if (adapterWrapper != null && items != null && items.size() > 0) {
			adapterWrapper.setNotifyOnChange(false);
			for (ListItemType item:items) {
				adapterWrapper.add(item);
			}
			adapterWrapper.setNotifyOnChange(true);
			if (notify) {
				adapterWrapper.notifyChanged();
			}
		}
	}

	public void clearLoadTask() {
		loadTask = null;
	}

	public void setCanRequest(boolean canRequest) {
		this.canRequest = canRequest;
	}
	private void scheduleLoadCheck() {
		// Posting defers the check until queued layout work has run, so getLastVisiblePosition
		// reflects the rows just added. It needs the very last row to be visible, which is
		// stricter than the scroll check's one-row margin.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (canRequest && listView.getLastVisiblePosition() == listView.getCount() - 1) {
					loadNextPage();
					DebugLog.logVerbose(logTag, "current status: " + listView.getCount() + " " + adapterWrapper.getCount());
					DebugLog.logVerbose(logTag, "requesting again");
				} else {
					DebugLog.logVerbose(logTag, "stopping requesting...");
				}
				if (idleCallback != null) {
					idleCallback.run();
				}
			}
		});
	}

	public void loadNextPage() {
		startLoad(false);
	}

	public void startLoad(boolean reset) {
		// The empty layout is hidden while loading. With reset true, the finished task clears the
		// adapter just before adding, so old items stay visible until the new page arrives.
		if (loadTask == null) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			loadTask = new LoadTask(this, reset);
			loadTask.execute();
		}
	}

	public void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
			// Dropping the reference lets a new load start at once.
			loadTask = null;
		}
	}

	/**
	 * The footer text depends on the adapter. With items, it shows the no-more message and hides
	 * any custom empty content; with none, it defers to showEmptyText.
	 */
	private void showEmptyState() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		canRequest = false;
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		TextView emptyText = emptyRowView != null ? (TextView) emptyRowView.findViewById(R.id.empty_row_text) : null;
		if (emptyText != null) {
			if (adapterWrapper.getCount() > 0) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(noMoreTextRes == -1 ? R.string.list_no_more_items : noMoreTextRes);
				if (emptyContentView != null) {
					emptyContentView.setVisibility(View.GONE);
				}
			} else {
				showEmptyText(emptyText);
			}
		}
	}

	/**
	 * Logged-in users see the no-items text or, when an empty layout resource was given, that
	 * content instead. Otherwise the progress view stays visible and the empty layout is hidden.
	 */
	protected void showEmptyText(TextView emptyText) {
		if (AppController.isLoggedIn()) {
			if (emptyContentView == null) {
				emptyText.setText(noItemsTextRes == -1 ? R.string.list_no_items : noItemsTextRes);
			} else {
				emptyText.setVisibility(View.GONE);
				emptyContentView.setVisibility(View.VISIBLE);
			}
		} else {
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}

	public void cancelLoading() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unlike cancelLoad, this also clears the loading flag.
		setLoading(false);
	}

	/**
	 * Passing true hides the progress view and false shows it; either way the server call is then
	 * told onFinished.
	 */
	public void setProgressVisible(boolean visible) {
		if (progressView != null) {
			if (visible) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
		}
		getServerCall().onFinished();
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	public int getEmptyColorRes() {
		return emptyColorRes;
	}

	public void setEmptyColorRes(int emptyColorRes) {
		this.emptyColorRes = emptyColorRes;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onDisconnected() {
		showEmptyState();
	}

	@Override
	public void onStart(Context context) {

	}

	@Override
	public void onResume(Context context) {
		// Refreshes the adapter and registers the connectivity receiver again, pairing with the
		// unregister in onPause.
		adapterWrapper.notifyChanged();
		connectivityReceiver.register();
		// When loading had stopped, the footer text is restored by the same rules showEmptyState
		// uses.
		if (!canRequest && emptyRowView != null) {
			TextView emptyText = (TextView) emptyRowView.findViewById(R.id.empty_row_text);
			if (adapterWrapper.getCount() > 0) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(noMoreTextRes == -1 ? R.string.list_no_more_items : noMoreTextRes);
			} else {
				showEmptyText(emptyText);
			}
		}
	}

	@Override
	public void onPause(Context context) {
		connectivityReceiver.unregister();
		// Any pending load is cancelled, so a fresh one can start after resume.
		cancelLoad();
	}

	@Override
	public void onStop(Context context) {

	}

	@Override
	public void onConnected() {
		// Requests are allowed again, and any task left from the offline period is dropped before
		// reloading if the user is within one row of the end.
		canRequest = true;
		cancelLoad();
		if (listView != null) {
			DebugLog.logVerbose("offlinelist", "lv count: " + listView.getCount() + " lv last visible: " + listView.getLastVisiblePosition());
		}
		if (listView != null && listView.getLastVisiblePosition() >= listView.getCount() - 2) {
			loadNextPage();
		}
	}

	/**
	 * loadItems runs in the background. Results go through onResultDelivered to
	 * onLoadFinished.
	 */
	class LoadTask extends CancelableTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return doInBackground();
		}

		@Override
		public void onResultDelivered(Object result) {
			// The untyped result is cast back to the list type; a null result reaches addItems,
			// which then adds nothing.
			onLoadFinished((List<ListItemType>) result);
		}

		private boolean reset;

		public LoadTask(ActivityTaskHost callback, boolean reset) {
			super(callback);
			this.reset = reset;
		}

		/**
		 * Before the background step, sets progress visibility from the reset flag and notifies
		 * the server call.
		 */
		@Override
		protected void onPreExecute() {
			((PaginatedListBase<ListItemType>) callback).setProgressVisible(reset);
		}

		protected List<ListItemType> doInBackground(Void... args) {
			return ((PaginatedListBase<ListItemType>) callback).loadItems();
		}

		protected void onLoadFinished(List<ListItemType> result) {
			// Clearing here, right before the new items are added, keeps a refresh from blanking
			// the list while loading; passing false keeps this task from cancelling itself.
			if (reset) {
				resetList(false);
			}
			PaginatedListBase<ListItemType> host = null;
			if (callback != null) {
				host = (PaginatedListBase<ListItemType>) callback;
			}
			host.addItems(result, host);
			// Without auto loading, nothing would hide the footer spinner after a page.
			if (!autoLoad && progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config, Context hostContext) {

	}

	@Override
	public void onNewIntent(Intent intent, Context hostContext) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context hostContext) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context hostContext) {

	}

	@Override
	public Dialog onCreateDialog(int id, Context hostContext) {
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Context hostContext) {

	}

	/**
	 * Read by setupList, so it must be set before the list is set up.
	 */
	@SuppressWarnings("unchecked")
	public PaginatedListBase<ListItemType> setEmptyLayout(int layoutRes) {
		this.emptyLayoutRes = layoutRes;
		return this;
	}

	/**
	 * Read by setupList when footers are added, so set it beforehand.
	 */
	@SuppressWarnings("unchecked")
	public PaginatedListBase<ListItemType> setShowEmptyView(boolean showEmptyFooter) {
		this.showEmptyFooter = showEmptyFooter;
		return this;
	}

	@SuppressWarnings("unchecked")
	public PaginatedListBase<ListItemType> setForceReplace(boolean force) {
		this.forceReplace = force;
		return this;
	}

	@SuppressWarnings("unchecked")
	public PaginatedListBase<ListItemType> setEmptyText(int noItemsTextRes) {
		this.noItemsTextRes = noItemsTextRes;
		return this;
	}
}
