/*
 * Pages through a server list by numeric offset: loadItems asks the PagedListSource for pageSize
 * items starting at offset. onItemsLoaded moves the offset forward and reports the page count to
 * an optional listener. PaginatedListBase supplies the scrolling, task and empty-state handling,
 * while this class keeps only the offset and page size.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.Comparator;
import java.util.List;

/**
 * pagination feature using a given incrementing offset from the server
 * @param <ListItemType> the type of list
 */
public class PagedAsyncList<ListItemType> extends PaginatedListBase<ListItemType> implements ActivityFeature, AbsListView.OnScrollListener, ActivityTaskHost, ConnectivityReceiver.ConnectivityListener {

	private int offset;
	private int pageSize = 10;
	protected PagedListSource<Void, Void, ListItemType> serverCall;
	private PageListener pageListener;

	public PagedAsyncList(int listViewId) {
		super();
		this.listLayoutId = listViewId;
	}

	public PagedAsyncList(int listViewId, ArrayAdapter<ListItemType> adapter) {
		this(listViewId);
		this.adapterWrapper = new ArrayAdapterWrapper<ListItemType>(adapter);
	}

	public PagedAsyncList<ListItemType> setEmptyText(int noItemsRes) {
		this.noItemsTextRes = noItemsRes;
		return this;
	}

	public PagedAsyncList<ListItemType> setNoMoreItemsText(int noMoreRes) {
		this.noMoreTextRes = noMoreRes;
		return this;
	}

	public PagedAsyncList<ListItemType> setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
		return this;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public PagedAsyncList<ListItemType> setForceReplaceOnly(boolean force) {
		this.forceReplace = force;
		return this;
	}

	@Override
	protected boolean hasMoreItems(List<ListItemType> items) {
		// Any non-empty page may be followed by more; only an empty page stops paging.
		return items.size() > 0;
	}

	public PagedAsyncList<ListItemType> setServerCall(PagedListSource<Void, Void, ListItemType> serverCall) {
		this.serverCall = serverCall;
		return this;
	}

	public PagedAsyncList<ListItemType> setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	@Override
	public void resetPaging() {
		offset = 0;
	}

	@Override
	public List<ListItemType> loadItems() {
		return serverCall.loadPage(offset, pageSize);
	}

	@Override
	public void onItemsLoaded(List<ListItemType> items) {
		// Advances by the larger of page size and received count. With pageSize 10, 25 items move
		// the offset by 25, while 7 items still move it by 10.
		if (items.size() > pageSize) {
			offset += items.size();
		} else {
			offset += pageSize;
		}
		if (pageListener != null) {
			// Integer division gives the pages loaded so far; offset 30 with pageSize 10 reports
			// 3.
			pageListener.onPageLoaded(offset / pageSize);
		}
	}

	/** removes all duplicate items from list according to the comparator */
	public void removeDuplicates(Comparator<ListItemType> comparator) {
		if (adapterWrapper != null && comparator != null) {
			// The count is read again on each pass because removals shorten the adapter.
			for (int i = 0; i < adapterWrapper.getCount() - 1; ++i) {
				for (int j = i + 1; j < adapterWrapper.getCount(); ++j) {
					if (comparator.compare(adapterWrapper.getItem(i), adapterWrapper.getItem(j)) == 0) {
						adapterWrapper.remove(adapterWrapper.getItem(j));
						// Removing item j shifts the next item into index j, so j steps back to
						// examine it.
						--j;
					}
				}
			}
			adapterWrapper.notifyChanged();
		}
	}

	@Override
	public ListLoadCallback<Void, Void, ListItemType> getServerCall() {
		return serverCall;
	}
}
