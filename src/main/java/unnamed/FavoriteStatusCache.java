/*
 * Process-wide LRU cache of FavoriteStatus per user id, holding at most 25 entries. The holder
 * class creates the single instance on the first getInstance call, and the JVM runs that
 * initialization only once.
 */
package unnamed;

import android.support.v4.util.LruCache;

import com.belranix.android.connector.enums.FavoriteStatus;

public class FavoriteStatusCache extends LruCache<Long, FavoriteStatus> {

    private FavoriteStatusCache(){
        super(25);

    }

    public static FavoriteStatusCache getInstance(){
        return InstanceHolder.instance;
    }

    static class InstanceHolder{
        final static FavoriteStatusCache instance = new FavoriteStatusCache();
    }
}
