/*
 * Pages through a server list by sending the id of the last item received as the offset of the
 * next request. PaginatedListBase drives it: loadItems asks the page loader for pageSize items
 * after lastId, onItemsLoaded records the final item's id, and hasMoreItems reads the flag carried
 * by the result. The loader must therefore return a BaseResultArrayList. resetPaging restores the
 * starting id, so the next load begins at the top again.
 */
package unnamed;

import android.widget.ArrayAdapter;

import com.belranix.android.connector.base.BaseResultArrayList;

import java.util.List;

/**
 * pagination feature using the string id of the last loaded item, items of the list need to provide a string id
 * @param <ListItemType> the type of list
 */
public class IdPagedAsyncList<ListItemType extends StringIdentifiable> extends PaginatedListBase<ListItemType> implements ActivityFeature, ConnectivityReceiver.ConnectivityListener {

	private int pageSize = 10;
	/**
	 * Starting id sent with the first request and restored by resetPaging.
	 */
	private String lastId = "0";
	protected IdBasedServerCall<Void, Void, ListItemType> pageLoader;
	private final String tag = "pagedlist";

	public IdPagedAsyncList(int listViewId) {
		super();
		this.listLayoutId = listViewId;
	}

	public IdPagedAsyncList(int listViewId, ArrayAdapter<ListItemType> adapter) {
		this(listViewId);
		this.adapterWrapper = new ArrayAdapterWrapper<ListItemType>(adapter);
	}

	public IdPagedAsyncList<ListItemType> setEmptyText(int noItemsRes) {
		this.noItemsTextRes = noItemsRes;
		return this;
	}

	public IdPagedAsyncList<ListItemType> setForceReplaceOnly(boolean force) {
		this.forceReplace = force;
		return this;
	}

	public IdPagedAsyncList<ListItemType> setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	public IdPagedAsyncList<ListItemType> setPageLoader(IdBasedServerCall<Void, Void, ListItemType> pageLoader) {
		this.pageLoader = pageLoader;
		return this;
	}

	@Override
	public void resetPaging() {
		lastId = "0";
	}

	@Override
	public BaseResultArrayList<ListItemType> loadItems() {
		return requestNextPage();
	}

	public BaseResultArrayList<ListItemType> requestNextPage() {
		// No extra params are passed through the varargs.
		return pageLoader.requestPage(lastId, pageSize);
	}

	@Override
	public void onItemsLoaded(List<ListItemType> items) {
		// Called by addItems after a page that reports more items; the next request starts after
		// this item's id.
		lastId = items.get(items.size() - 1).getStringID();
	}

	@Override
	protected boolean hasMoreItems(List<ListItemType> items) {
		// A plain List cannot say whether the server has more, so any other list type throws here
		// instead of guessing.
		if (items instanceof BaseResultArrayList) {
			return ((BaseResultArrayList<ListItemType>) items).hasMore();
		} else {
			throw new RuntimeException("When using id based async list feature, you need to use BaseResultArrayList and not just List");
		}
	}

	@Override
	public ListLoadCallback<Void, Void, ListItemType> getServerCall() {
		return pageLoader;
	}
}
