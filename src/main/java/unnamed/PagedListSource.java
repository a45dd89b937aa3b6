/*
 * Callback that also loads a page of items by offset and size.
 */
package unnamed;

import java.util.List;

public interface PagedListSource <ServerCallParams, Second, ListItemType>
extends ListLoadCallback<ServerCallParams, Second, ListItemType>{
    List<ListItemType> loadPage(int offset, int pageSize, ServerCallParams... params);

}
