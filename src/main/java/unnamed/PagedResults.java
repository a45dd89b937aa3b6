package unnamed;

import java.util.List;

public interface PagedResults<T> {
    boolean isEmpty();
    boolean hasMore();
    long getTotal();
    List<T> getItems();

    int indexOf(long id);

    void clear();
}
