/*
 * Fetches a page of items that follow the given id offset; the returned result reports whether
 * more remain.
 */
package unnamed;

import com.belranix.android.connector.base.BaseResultArrayList;

public interface IdBasedServerCall<ServerCallParams, Second, ListItemType> extends ListLoadCallback<ServerCallParams, Second, ListItemType> {

	public BaseResultArrayList<ListItemType> requestPage(String offset, int pageSize, ServerCallParams... params);

}
