/*
 * An ArrayList of results that also carries paging metadata: whether more items remain and a total
 * count on the server. The caller sets both, and neither is derived from the list's own size.
 */
package com.belranix.android.connector.base;

import java.util.ArrayList;
import java.util.Collection;

public class BaseResultArrayList<T> extends ArrayList<T> {

    private boolean hasMore = false;
    private int totalOnServer = 0;

    public BaseResultArrayList() {
        super();
    }

    public BaseResultArrayList(Collection<T> collection) {
        super(collection);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalCountOnServer() {
        return totalOnServer;
    }

    public void setTotalOnServer(int totalOnServer) {
        this.totalOnServer = totalOnServer;
    }
}
