/*
 * Contract for a paged list of items, with load state, last update time, lookup of an item's index
 * by id, and clearing.
 */
package unnamed;

import java.util.List;

public interface PagedResults<T> {
    boolean isEmpty();
    boolean isLoaded();
    long getLastUpdated();
    List<T> getItems();

    int indexOf(long id);

    void clear();
}
