/*
 * Keeps two fixed cache subdirectories in rotation: one is written to until it reaches the byte
 * threshold, then it is marked for deletion and the next ready directory takes over. Each
 * directory's state and byte count live in a CacheDirEntry and are mirrored to private shared
 * preferences. At startup a directory saved in deletion state stays in deletion, and any other
 * saved state comes back as ready to use. Every state change and byte update is persisted on a new
 * background thread, and a lock makes the preference writes run one at a time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.utils.filecache.CacheDirState;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class CacheDirManager {

    /**
     * These paths are relative to FileCache.externalCacheDir, where ensureDirectories creates
     * them.
     */
    public static String CACHE_DIR_1 = ".cache/c1";
    public static String CACHE_DIR_2 = ".cache/c2";


    private static CacheDirManager instance = null;
    private ArrayList<CacheDirEntry> dirs;
    private ReentrantLock sizeLock;
    private ReentrantLock prefsLock;


    private CacheDirManager(){
        sizeLock = new ReentrantLock();
        prefsLock = new ReentrantLock();

        
        Context ctx = AppController.getApp();
        SharedPreferences prefs = ctx.getSharedPreferences("file_cache_dir_prefs", Context.MODE_PRIVATE);
                
        dirs = new ArrayList<CacheDirEntry>();
        dirs.add(new CacheDirEntry("dir1", CACHE_DIR_1));
        dirs.add(new CacheDirEntry("dir2", CACHE_DIR_2));
        
        // Preference keys are the entry name plus _state or _bytes, so entry names must differ; a
        // missing state key defaults to ready.
        for(CacheDirEntry dir : dirs){
            if(prefs.getLong(dir.name + "_state", CacheDirState.READY_TO_USE.value) == CacheDirState.IN_DELETION.value){
                DebugLog.logVerbose("belranix", "UPDATE DIR STATE TO DELETING!");
                dir.state = CacheDirState.IN_DELETION;
            }else {
                dir.state = CacheDirState.READY_TO_USE;
            }
            dir.bytes = prefs.getLong(dir.name + "_bytes", 0);
        }
    }

    /**
     * Creates the singleton on first call; the constructor reads preferences through the
     * application object from AppController.
     */
    public static CacheDirManager getInstance(){
        if(instance == null){
            instance = new CacheDirManager();
        }
        return instance;
    }

    /**
     * An in-use directory is preferred; if it has reached the threshold it is marked for deletion
     * and the first ready directory becomes in use instead. Returns null when nothing is left,
     * e.g. dir1 in deletion and dir2 in use at 10 MB: dir2 is retired and no ready entry remains.
     */
    public CacheDirEntry getWritableDir(){
        //search for the first dir in use and return it

        for(CacheDirEntry dir : dirs){
            if(dir.state == CacheDirState.IN_USE){
                if(isFull(dir)){
                    markForDeletion(dir);
                }else {
                    return dir;
                }
            }
        }

        //search first READY_TO_USE and mark it as IN_USE and return

        for(CacheDirEntry dir : dirs){
            if(dir.state == CacheDirState.READY_TO_USE){
                markInUse(dir);
                return dir;
            }
        }

        return null;
    }

    private void markInUse(CacheDirEntry e){
        e.state = CacheDirState.IN_USE;
        saveDirStateAsync(e);
    }

    public void markForDeletion(CacheDirEntry dir){
        dir.state = CacheDirState.IN_DELETION;
        saveDirStateAsync(dir);
    }

    /**
     * The byte count is reset with the state, so a recycled directory starts counting from zero.
     */
    public void markReady(CacheDirEntry dir){
        dir.state = CacheDirState.READY_TO_USE;
        dir.bytes = 0;
        saveDirStateAsync(dir);
    }


    /**
     * Returns the first directory in deletion state, checking dir1 before dir2, or null if there
     * is none.
     */
    public CacheDirEntry findDirForDeletion(){
        for(CacheDirEntry dir : dirs){
            if(dir.state == CacheDirState.IN_DELETION){
                return dir;
            }
        }
        return null;
    }

    //a dir is full at 10 MB, in bytes
    private static long thresholdBytes = 10 * 1024 * 1024;

    /**
     * Uses >=, so a directory at exactly 10,485,760 bytes is already full; a null entry never
     * counts as full.
     */
    public boolean isFull(CacheDirEntry dir){
        return dir != null && dir.bytes >= thresholdBytes;
    }

    /**
     * The lock covers only the in-memory increment; the value persisted is whatever the count is
     * when the background thread runs.
     */
    public void addBytes(CacheDirEntry dir, long bytes){
        sizeLock.lock();
        dir.bytes += bytes;
        sizeLock.unlock();

        saveDirStateAsync(dir);
    }

    /**
     * Each call starts its own thread, so saves can run in any order, and the thread reads the
     * entry's fields when it runs rather than when it was started.
     */
    private void saveDirStateAsync(final CacheDirEntry dirEntry){
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveDirState(dirEntry);
            }
        }).start();
    }

    /**
     * Both keys go into one editor, and apply() updates them together in memory before writing
     * them to disk in the background.
     */
    private void saveDirState(CacheDirEntry dir){
        //no matter how many calls we get, write them one by one
        prefsLock.lock();
        try {
            Context ctx = AppController.getApp();
            ctx.getSharedPreferences("file_cache_dir_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong(dir.name + "_bytes", dir.bytes)
                    .putLong(dir.name + "_state", dir.state.value)
                    .apply();
        }finally {
            prefsLock.unlock();
        }
    }

    /**
     * Creates each rotation subdirectory under the external cache root if it is absent; FileCache
     * calls this whenever storage is found writable.
     */
    public void ensureDirectories(){
        for(CacheDirEntry dir : dirs){
            File file = new File(FileCache.externalCacheDir, dir.getPath());
            if (!file.exists()) {
                file.mkdirs();
            }
        }

    }
}
