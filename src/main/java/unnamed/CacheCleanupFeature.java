/*
 * Deletes the files of one cache directory at a time on a low-priority background thread, choosing
 * the directory through CacheDirManager each time the screen resumes. onResume starts a
 * CleanupThread, which waits until it can claim a process-wide flag so that one cleanup runs at a
 * time, then calls deleteDirectory and marks the directory ready once every entry it listed has
 * been handled. onPause clears running, which stops deletion between files. The entries still
 * pending stay in the FileListCache singleton under the directory's path, so a later run continues
 * where the last one stopped instead of listing the directory again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheCleanupFeature extends EmptyFeature implements ActivityFeature {
	
    public static final String CACHE_ROOT_PATH = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.belranix.android/").toString();
    /**
     * Set only while a directory listing is being read, and onResume starts no cleanup during that
     * time; static and volatile so every instance and thread sees it.
     */
    private static volatile boolean deleting = false;
    /**
     * Claimed and released under the FileListCache singleton's lock, so one CleanupThread at a
     * time deletes, across all instances of this feature.
     */
    private static boolean cleanupRunning = false;
    private CleanupThread cleanupThread;
    /**
     * Cleared by onPause and set again by onResume; the cleanup thread checks it before and
     * between files.
     */
    private volatile boolean running = true;
    
    /**
     * Returns true when every listed entry of dir has been handled, and false when running turned
     * false first. The pending list is kept in FileListCache between calls. Example: a directory
     * holding three files, paused after the first, returns false with two files left in the cached
     * list, and the next call deletes those two and returns true.
     */
    private boolean deleteDirectory(File dir, boolean deleteBaseDir) {
    	boolean finished = true;
        
        String dirId = dir.getPath();
        ArrayList<File> fileList;
        
        if (dir == null || !dir.exists()) {
        	fileList = null;	
        }
        else {	
        	// A list left by an earlier, interrupted call is reused, so the directory is listed
        	// once until all of its entries are handled.
        	fileList = FileListCache.getInstance().get(dirId);
        	
        	if (fileList == null) {
        		long start = System.currentTimeMillis();
    	        deleting = true;
    	        File[] filesListArray = dir.listFiles();
    	        deleting = false;
    	        
    	        fileList = new ArrayList<File>();
    	        for (File child : filesListArray) {
    	        	fileList.add(child);
    	        }
    	        FileListCache.getInstance().put(dirId, fileList);
    	        
    	        // Pausing right after listing returns false, but the fresh list is already cached
    	        // for the next run.
    	        if (!running) return false;
    	    }
        }
        
        if (fileList != null) {
            synchronized (fileList) {
                int numDeleted = 0;
                Iterator<File> it = fileList.iterator();
                while (it.hasNext() && running) {
                    File file = it.next();
                    if (file.isFile()) {
                        file.delete();
                        numDeleted++;
                    }
                    // Each entry leaves the list whether or not it was a plain file, so
                    // subdirectories are dropped without being deleted.
                    it.remove();
                }
                // True when the loop ran out of entries, which includes an empty directory; false
                // when it stopped on running with entries left.
                finished = !it.hasNext();
                if (finished) {
                	// Storing null makes the next get return null, so a later cleanup of the same
                	// path lists the directory afresh.
                	FileListCache.getInstance().put(dirId, null);
                }
            }
        }
        
        if (finished) {
            if (deleteBaseDir) {
                dir.delete();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Process-wide map from a directory path to the entries still waiting to be deleted, created
     * on first use; its instance also serves as the lock for cleanupRunning.
     */
    static class FileListCache {
    	
    	private Map<String, ArrayList<File>> entries = new HashMap<String, ArrayList<File>>();
    	
    	private FileListCache() {}
    	
    	public void put(String dirId, ArrayList<File> list) {
    		entries.put(dirId, list);
    	}
    	
    	public ArrayList<File> get(String dirId) {
    		return entries.get(dirId);
    	}
    	
    	private static FileListCache instance;
    	
    	public static FileListCache getInstance() {
    		if (instance == null) {
    			instance = new FileListCache();
    		}
    		return instance;
    	}

    }
    
    class CleanupThread extends Thread {
    	
    	@Override
    	public void run() {
    		super.run();
    		
    		// Polls every 50 ms until this thread claims cleanupRunning, or until running turns
    		// false.
    		while (true && running) {
	        	synchronized (FileListCache.getInstance()) {
	        		if (!cleanupRunning) {
	        			cleanupRunning = true;
	        			break;
	        		}
				}
	        	// sleep and spin...
	        	try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt is logged and the waiting goes on.
					DebugLog.logError("apperror",e.getMessage(), e);
				}
	        }
    		
        	if (running) {
	        	// do delete
	        	deleteCurrentCacheEntry();
	        }
        	
        	// Releases the flag so that the next CleanupThread can claim it.
        	synchronized (FileListCache.getInstance()) {
    			cleanupRunning = false;
			}
    	}
    	
    	private void deleteCurrentCacheEntry() {
    		CacheDirEntry dirEntry = CacheDirManager.getInstance().findDirForDeletion();
        	if (dirEntry == null) {
        		return;
        	}
        	if (dirEntry != null) {
                // The entry's path is resolved under FileCache.externalCacheDir. Passing false
                // removes only the files inside and keeps the directory itself.
                File dir = new File(FileCache.externalCacheDir + "/" + dirEntry.getPath());
                if (deleteDirectory(dir, false)) { 
                	// deleted all, mark as ready
                    CacheDirManager.getInstance().markReady(dirEntry); 
                }
        	}
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {}
    
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {}
    
    @Override
    public void onPause(Context context) {
    	// The running thread sees this before its next file and stops, leaving the remaining
    	// entries cached.
    	running = false;
    	cleanupThread = null;
    }
    
    @Override
    public void onResume(Context context) {
       	// No cleanup starts while a listing is being read; a thread is started only when
       	// CacheDirManager has a directory to clean.
       	if (!deleting) {
    		// clean up cache
            CacheDirEntry dir = CacheDirManager.getInstance().findDirForDeletion();

            if (dir != null) {
            	DebugLog.logVerbose("app", "STARTING TO DELETING!" 
            			+ (dir != null ? dir.getPath() : "old cache.."));
            	running = true;
            
	            cleanupThread = new CleanupThread();
	            // Lowest priority, so the deletion competes little with the UI thread.
	            cleanupThread.setPriority(Thread.MIN_PRIORITY);
	            cleanupThread.start();
            }
    	}
    }
    
    @Override
    public void onStart(Context context) {}
    
    @Override
    public void onStop(Context context) {}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    
    @Override
    public void onDestroy(Context context) {}
    
}
