package unnamed;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pulls images from the queue and loads their imageViews. Has to manage its own
 * thread pool and create requests for it, linking actions back to it
 * 
 */
public class ImageQueueThread extends Thread {

	ImageTaskQueue queue;
	public boolean idle = false;
	private ImageLoader imageLoader;
	private boolean useCache = false;
	Handler mainHandler;
	private Object lock;
	/**
	 * At most three downloads run at once for this worker. The pool is shut down when the worker
	 * goes idle.
	 */
	private ExecutorService downloadPool = Executors.newFixedThreadPool(3);

	public ImageQueueThread(ImageTaskQueue queue, Handler mainHandler,
			ImageLoader imageLoader, Object lock, boolean useCache) {
		super();
		this.mainHandler = mainHandler;
		this.imageLoader = imageLoader;
		this.lock = lock;
		this.queue = queue;
		this.useCache = useCache;
	}

	private void postAndPause(final String url) throws InterruptedException {
		deliverToLoader(url);
		// pause briefly between requests
		Thread.currentThread().join(20);
	}

	@Override
	public void run() {

		synchronized (lock) {
			// If the queue is empty at start, the worker ends at once and stays idle.
			idle = queue.pendingUrls.isEmpty();
		}

		while (!idle) {
			/*
			 * Grab the next url to load from the queue and remove it
			 */
			String nextUrl = null;
			boolean lastItem = true;
			
			//worker thread continuously loops in the background polling the queue
			
			synchronized (lock) {
				if (!queue.pendingUrls.isEmpty()) {
					nextUrl = queue.pendingUrls.getFirst();
					queue.pendingUrls.removeFirst();
				}
				lastItem = queue.pendingUrls.isEmpty();
			}

			if (nextUrl != null) {
				try {
					processUrl(nextUrl);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Only after draining the queue does the worker wait, up to 300 ms or until enqueue
			// notifies. It then exits if nothing arrived.
			if (lastItem) {
				try {
					synchronized(lock){
						lock.wait(300);
					}
				} catch (InterruptedException e) {
					//do nothing
				}
			    synchronized (lock) {
					idle = queue.pendingUrls.isEmpty();
				}
			}
		}

		downloadPool.shutdown();
	}

	/**
	 * map the content of the url to the views with it waiting
	 * 
	 * @param url
	 * @throws InterruptedException
	 */
	private void processUrl(final String url) throws InterruptedException {
		final ImageCache cache = ImageCache.getDefault();

		// Urls already loaded are not delivered again.
		if (url == null || cache.isLoaded(url))
			return;

		// try a fast load from the cache instead of downloading
		if (cache.isCached(url)) {
			if (DebugLog.debugEnabled) {}
			cache.getOrDownload(url, false, useCache);
			postAndPause(url);
		} else {
			// is not either cached or currently downloading
			
			synchronized (lock) {
				// Recorded before execution so that cancel can remove it while the download waits
				// in the pool.
				queue.inProgress.add(url);
			}
			
			final List<String> inProgress = queue.inProgress;
			
			Runnable downloadRunnable = new Runnable() { 		
				@Override
				public void run() {
					boolean successful = false;
					synchronized (lock) {
						// A url cancelled meanwhile is no longer in inProgress and is not
						// downloaded.
						successful = inProgress.contains(url);
						if (successful) {
							inProgress.remove(url);
						}
						
					}		
					
					DebugLog.logVerbose("trblist", "downloading! " + successful + " " + url);
					if(successful)
						cache.preload(url);
					// Delivered even when skipped or failed, so waiting views fall back to their
					// placeholder or backup.
					deliverToLoader(url);						
				}
			};
			
			// download outside synch
			downloadPool.execute(downloadRunnable);

		}
	}

	private void deliverToLoader(final String url) {
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				imageLoader.showImage(url);
			}
		 });
	}
}
