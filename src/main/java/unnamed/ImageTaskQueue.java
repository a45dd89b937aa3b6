package unnamed;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

/**
 * Introduce a queue of image URLs we need to download. Maintain a thread to work
 * this and shut it down when its all done. 
 * 
 */
public class ImageTaskQueue {
	/**
	 * FIFO with duplicates allowed. cancel removes only the first occurrence.
	 */
	LinkedList<String> pendingUrls = new LinkedList<String>();
	List<String> inProgress = new LinkedList<String>();
	ImageQueueThread worker;
	boolean useCache = false;
	private ImageLoader imageLoader;
	private Handler handler;
	private Object lock;

	public ImageTaskQueue(Handler handler, ImageLoader imageLoader, boolean useCache) {
		this.handler = handler;
		// This lock is shared with every worker, guarding both lists and the idle check.
		this.lock = new Object();
		this.imageLoader = imageLoader;
		this.useCache = useCache;
	}

	public void enqueue(String url) {

		synchronized (lock) {
			pendingUrls.addLast(url);
			startWorker();
		}
	}

	private void startWorker() {
		// Caller holds the lock. An idle worker is about to exit, so a new one is started.
		if (worker == null || worker.idle) {
			// workers stop once the queue stays empty, so start a new one
			worker = new ImageQueueThread(this, handler, imageLoader, lock, useCache);
			// Lowered priority keeps downloads from competing with the UI thread.
			worker.setPriority(Thread.NORM_PRIORITY - 2);
			worker.start();
		} else {
			// Wakes a worker waiting on the lock. This is legal only because enqueue holds the
			// lock.
			lock.notify();
		}
	}

	public void cancel(String url) {
		synchronized (lock) {
			pendingUrls.remove(url);
			inProgress.remove(url);
		}
	}
	
}
