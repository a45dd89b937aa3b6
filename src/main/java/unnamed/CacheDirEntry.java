/*
 * Holds one cache directory's key name, relative path, lifecycle state and running byte count, all
 * filled in by CacheDirManager.
 */
package unnamed;

import com.belranix.android.utils.filecache.CacheDirState;

public class CacheDirEntry {

    String name;
    CacheDirState state;
    long bytes;
    private String path;

    public CacheDirEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
