/*
 * Receives batches of loaded list items and a signal when loading finishes.
 */
package unnamed;

import java.util.List;

public interface ListLoadCallback<ServerCallParams, Second, ListItemType> {
    public void onItemsLoaded(List<ListItemType> items);
    public void onFinished();
}
