package unnamed;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velsarex.VelsaRexSDK.TPURLConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Memory cache of decoded bitmaps keyed by rewritten url, backed by the FileCache disk cache.
 * Sizes are counted in pixels (width times height), not bytes. Entries used more than twice are
 * written to disk in the background.
 */
public class ImageCache {


	private static ImageCache instance;
	private FileCache diskCache;

	private long maxSize;
	/**
	 * Sum of CacheEntry.size over memoryCache. It is only changed under lock, except for reads
	 * used in logging and trim checks.
	 */
	private volatile long currentSize=0;
	private static Bitmap currentUploadImage; //the current photo selected for uploading
	/**
	 * Upper bounds applied to the display size when computing maxSize. They are raised for SDK 16
	 * and above.
	 */
	private static int maxWidth=480;
	private static int maxHeight=800;
	static{
		if(Build.VERSION.SDK_INT>=16){
			maxWidth = 1080;
			maxHeight = 1920;
		}
	}

	/**
	 * Urls currently being fetched by download(). Guarded by its own monitor, which waiting
	 * callers block on.
	 */
	private final Set<String> loadingUrls = new HashSet<String>();

	// memory cache
	private final LinkedHashMap<String, CacheEntry> memoryCache = new LinkedHashMap<String, CacheEntry>(50, 0.75f, true);

	// the cache map will be locked using this object to prevent crashes when using the map from different threads
	private final Object lock = new Object();

	/**
	 * Creates the singleton and computes maxSize on the first call.
	 */
	public static synchronized ImageCache getInstance(){
		if(instance == null){
			instance = new ImageCache();
			instance.initialize();
		}
		return instance;
	}


	private void initialize(){
		//set max size
		updateMaxSize();

	}

	private void updateMaxSize(){
		DisplayMetrics dm = AppController.getApp().getApplicationContext().getResources().getDisplayMetrics();
		// Capped screen area times 4, in the same pixel units as currentSize. For example, a
		// 1080x1920 screen on SDK 16+ gives 8,294,400; with 3 stored warnings (15% off) it drops
		// to 7,050,240.
		maxSize = (long)((dm.widthPixels>maxWidth?maxWidth:dm.widthPixels)*(dm.heightPixels>maxHeight?maxHeight:dm.heightPixels)*4.0);

		// reckon in the number of warnings
		maxSize = (int)(maxSize * (1 - getWarningReduction()));

	}

	/**
	 * Each stored warning takes off 5%, capped at 50% from 10 warnings on. Negative stored values
	 * count as 0.
	 */
	private float getWarningReduction(){
		int warnings = PrefsHelper.getInt("imageCachePrefs", "numberOfWarnings", 0);
		warnings = warnings < 0?0:warnings;
		return warnings*0.05f >= 0.5f?0.5f:warnings*0.05f;
	}

	/**
	 * The count is persisted, so the reduction outlives the process. If memory ran out while the
	 * cache held under 80% of maxSize, the cache was not the main cost, so the count grows by more
	 * than one step.
	 */
	private void increaseMemoryWarning(){
		int warnings = PrefsHelper.getInt("imageCachePrefs", "numberOfWarnings", 0);
		warnings = warnings < 0?0:warnings;

		DebugLog.logDebug("skoutimagecache", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		DebugLog.logDebug("skoutimagecache", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		DebugLog.logDebug("skoutimagecache", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		DebugLog.logDebug("skoutimagecache", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		float currentPortionTaken = (float)currentSize/(float)maxSize;
		DebugLog.logDebug("skoutimagecache", "current portion of image cache taken: " + currentPortionTaken);

		if(currentPortionTaken < 0.8f){
			// try to gauge by how much of the cache is taken what would have been a good number
			warnings+=estimateReductionSteps(currentPortionTaken, warnings, 0.05f);			
		}else{
			// just reckon by 1
			warnings++;
		}


		DebugLog.logDebug("skoutimagecache", "INCREASING PERMANENT REDUCTION TO: " + warnings);
		PrefsHelper.putInt("imageCachePrefs", "numberOfWarnings", warnings);

		// to be sure update max size now
		updateMaxSize();	
	}

	/**
	 * The remaining value equals (1 - previouslyReduced) * (1 - currentPortionTaken), the unused
	 * share of the unreduced budget. For example, no prior steps and a half-full cache leave 0.5,
	 * which is about 10 more steps of 0.05.
	 */
	private int estimateReductionSteps(float currentPortionTaken, int existingPermReductions, float warningReductionValue){
		// reckon how much we got previously reduced, and then see if we need to reduce more

		float previouslyReduced = existingPermReductions * warningReductionValue;
		float remaining = 1.0f - ((1.0f-previouslyReduced) * currentPortionTaken) - previouslyReduced;

		int reductionSteps = 0;
		if(remaining < 0){
			// we already got reduced too much
			reductionSteps = 0;
		}else{
			reductionSteps = (int) (remaining / warningReductionValue);
		}

		DebugLog.logVerbose("skoutimagecache", "estimating reduction steps to : " + reductionSteps + " for a total of " + (reductionSteps*warningReductionValue) + " further perm reduction");

		return reductionSteps;
	}

	private ImageCache() {
		super();
		currentSize = 0;

		diskCache = FileCache.getInstance();
	}

	public Bitmap decodeStream(InputStream stream, BitmapFactory.Options options){
		return decodeStreamWithOptions(stream, options, false);
	}

	private Bitmap decodeStreamWithConfig(InputStream stream, boolean use4444){
		return decodeStreamWithOptions(stream, null, use4444);
	}

	/**
	 * Trims the cache before decoding. It overwrites inPreferredConfig on the caller's options
	 * unless only bounds are decoded. Running out of memory yields null instead of an error.
	 */
	private Bitmap decodeStreamWithOptions(InputStream stream, BitmapFactory.Options options, boolean use4444){
		Bitmap bitmap = null;
		reduceCacheIfNeeded();

		if(options == null){
			options = new BitmapFactory.Options();
		}

		if(!options.inJustDecodeBounds){
			if(use4444){
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}else{
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
		}

		try {
			bitmap = BitmapFactory.decodeStream(stream, null, options);

		} catch (OutOfMemoryError e) {
			DebugLog.logError("skouterror", "out of memory: current size: " + currentSize + "\n" + e.getMessage(), e);
		}

		return bitmap;
	}


	/**
	 * A built-in default image for the url takes precedence over the cache. Cached entries are
	 * keyed by url and sizeSuffix concatenated.
	 */
	public Bitmap getCachedBitmap(String pictureUrl, String sizeSuffix) {
		Bitmap stockPhoto = null;
		Integer id = PhotoUtils.getDefaultImageId(pictureUrl, sizeSuffix);
		if (id != null) {
			stockPhoto = ImageUtils.decodeResource(
					AppController.getApp().getApplicationContext().getResources(), 
					id);
		} else if (getInstance().isCached(pictureUrl + sizeSuffix)) {
			stockPhoto = getInstance().get(pictureUrl + sizeSuffix);
		}
		return stockPhoto;
	}
	/**
	 * Runs any needed download on the calling thread before reading the cache.
	 */
	public static Bitmap downloadBitmap(String pictureUrl, String sizeSuffix){
		pictureUrl = ImageUtils.rewriteImageUrl(pictureUrl);

		DebugLog.logVerbose("belranix", "downloading " + pictureUrl + " " + sizeSuffix);
		String url = pictureUrl + sizeSuffix;
		ImageCache cache = ImageCache.getInstance();
		cache.preload(url);

		return cache.get(url);

	}
	public Bitmap get(String url){
		return getOrDownload(url, false, false);
	}
	public Bitmap get(String url, boolean offline){
		return getOrDownload(url, offline, false);
	}
	/**
	 * looks up a url in the memory cache and, unless offline, in the disk cache
	 * 
	 * @param url
	 *            the image url
	 * @param offline
	 *            if true, only the memory cache is checked and the disk cache
	 *            is skipped
	 * @param argb
	 *            whether to decode the image as ARGB_4444 instead of RGB_565
	 * @return the bitmap associated with the url or null if it is not cached
	 */
	public Bitmap getOrDownload(String url, boolean offline, boolean argb) {
		// Every entry point rewrites the url, so lookups and stores agree on the key.
		url = ImageUtils.rewriteImageUrl(url);

		Bitmap bitmap = null;

		CacheEntry entry = null;

		// Under the lock because get() on an access-ordered LinkedHashMap reorders the map.
		synchronized (lock) {
			entry = memoryCache.get(url);
		}

		if (entry != null) {
			bitmap = entry.bitmap;
		}

		if (bitmap == null) {
			// Offline lookups never touch the disk.
			if (!offline && diskCache.isCached(url)) { // try disk
				InputStream stream = diskCache.openCachedStream(url);
				if (stream != null) {
					bitmap = decodeStreamWithConfig(stream, argb);
					NetworkHelper.closeQuietly(stream);

					// and add it to the cache
					if (bitmap != null) {
						synchronized (lock) {
							// Marked as from disk, so recordUse will not write it back.
							putEntry(url, new CacheEntry(bitmap, true, argb));
							reduceCache(false, url); // trim AFTER putting, so it doesn't get immediately trimmed out
						}
					}
				}
			}
		} else {
			entry.useArgb4444 = argb; //set the use flag based on how the image was requested, as we don't know what the image was originally downloaded as.
			recordUse(url, entry);
		}

		return bitmap;
	}

	/*
	 * Cache util methods
	 */

	public void clear() {
		// Only the memory cache is emptied; the disk cache is untouched.
		synchronized (lock) {
			memoryCache.clear();
			currentSize = 0;
		}
	}

	private void reduceCacheIfNeeded() {
		reduceCache(false, null);
	}

	/**
	 * True as the first argument halves the current size; excluded survives the trim.
	 */
	public void reduceCache(boolean maximumClear, String excluded){
			reduceCache(maximumClear, excluded, false);
	}

	private boolean containsInMemory(String url){
		synchronized (lock) {
			return memoryCache.containsKey(url);
		}
	}
	public boolean isCached(String pictureurlPath) {
		String url = ImageUtils.rewriteImageUrl(pictureurlPath);
		return containsInMemory(url) || diskCache.isCached(url);
	}

	public boolean isInMemory(String url){
		url = ImageUtils.rewriteImageUrl(url);
		return containsInMemory(url);
	}

	/**
	 * saves the image to the disk cache in the background
	 */
	private void loadInBackground(final String url, final CacheEntry entry){
		// in background, load the entry
		new Thread(new Runnable() {
			@Override
			public void run() {
				entry.fromDisk = FileCache.getInstance().writeBitmap(entry.bitmap, url, entry.useArgb4444);

			}
		}).start();
	}

	private static String nativeHeapInfo(){
		return "native heap size:" + Debug.getNativeHeapSize() + "; " + 
				"free:" + Debug.getNativeHeapFreeSize() + "; " + "allocated :" + Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * Returns true when the url ends up in memory. Returns false for default picture urls or a
	 * failed load. A concurrent load of the same url is waited for instead of repeated.
	 */
	public boolean download(String pictureUrlPath, boolean argb) {

		if (!UserListItemHolder.isDefaultPictureUrl(pictureUrlPath)) {
			boolean cached = false;
			String url = ImageUtils.rewriteImageUrl(pictureUrlPath); // the pictureUrlPath might contain the size suffix too... 

			synchronized (loadingUrls) {
				cached = containsInMemory(url);
				// Waiters wake on notifyAll from the loading thread and re-check memory.
				while (loadingUrls.contains(url) && !cached) {
					try {
						loadingUrls.wait();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						return false;
					}
					cached = containsInMemory(url);
				} 
				if (!cached) {
					loadingUrls.add(url);
				}
			}

			if (!cached) {
				try {
					Bitmap bitmap = loadBitmapFromSource(url, argb);
					if (bitmap != null) {
						synchronized (lock) {
							putEntry(url, new CacheEntry(bitmap, false, argb));
							reduceCache(false, url); // trim AFTER putting, so it doesn't get immediately trimmed out
						}
					} else {
						return false;
					}
				} finally {

					// Always removed and notified, even after a failure or exception; otherwise
					// threads waiting on this url would block forever.
					synchronized (loadingUrls) {
						loadingUrls.remove(url);
						loadingUrls.notifyAll();
					}

				}

			} else {
				CacheEntry entry;
				synchronized (lock) {
					entry = memoryCache.get(url);
				}
				recordUse(url, entry);
			}

			return true;
		}
		return false;
	}

	/**
	 * When the url is already in memory, the given bitmap is ignored and only the existing entry's
	 * use is recorded. A null bitmap for an uncached url returns false.
	 */
	public boolean put(String pictureUrlPath, Bitmap bitmap, boolean argb) {

		String url = ImageUtils.rewriteImageUrl(pictureUrlPath);

		boolean cached = false;
		cached = containsInMemory(url);

		if (!cached ) {

			if (bitmap != null) {
				synchronized (lock) {
					putEntry(url, new CacheEntry(bitmap, false, argb));
					reduceCache(false, url); // trim AFTER putting, so it doesn't get immediately trimmed out
				}
			} else {
				return false;
			}

		} else {
			CacheEntry entry;
			synchronized (lock) {
				entry = memoryCache.get(url);
			}
			recordUse(url, entry);
		}

		return true;
	}

	/**
	 * When an entry is replaced, its old size is subtracted first, so currentSize stays the sum of
	 * the stored entries.
	 */
	private void putEntry(String url, CacheEntry entry){
		if(entry!=null){
			CacheEntry existing = null;
			synchronized (lock) {

				existing = memoryCache.get(url);
				if(existing != null){ //yes, we do have an existing entry...
					currentSize-=existing.size;
				}
				memoryCache.put(url, entry);
				currentSize+=entry.size;
			}
			DebugLog.logVerbose("skoutimagecache", "adding " + entry.size + ". Total: " + currentSize + "; images: " + memoryCache.size());
		}
	}

	public boolean preload(String pictureUrlPath) {
		return download(pictureUrlPath, false);
	}

	/**
	 * size is in pixels and stays 0 for a recycled bitmap. useCount starts at 1 for the creating
	 * call.
	 */
	static class CacheEntry {
		Bitmap bitmap = null;
		int size = 0;
		boolean fromDisk = false;
		int useCount = 0;
		boolean useArgb4444;

		CacheEntry(Bitmap b, boolean disk, boolean use4444) {
			bitmap = b;
			if(b!=null && !bitmap.isRecycled()){
				size = b.getWidth() * b.getHeight();
			}
			fromDisk = disk;
			useCount = 1;
			useArgb4444 = use4444;
		}
	}

	/**
	 * The count goes 1 on creation, 2 on the first recorded use and 3 on the second, which starts
	 * the disk write. Later uses start another write until the background write sets fromDisk.
	 */
	private void recordUse(String url, CacheEntry entry) {

		if(url==null || url.startsWith("file://")){//local files are not written to the disk cache
			return;
		}


		if (entry == null || entry.bitmap == null) {
			return;
		}

		// if it didn't come from disk, increase its use count
		if (!entry.fromDisk) {
			entry.useCount++;

			if (entry.useCount > 2) {
				loadInBackground(url, entry);
			}
		}
	}

	/*
	 * Argument: shouldreducehalf - if true, cut to half of its current size.
	 * excluded - if not null, will be excluded from clearing.
	 * reduceAll - if true, clear everything except the excluded entry.
	 */
	private void reduceCache(boolean shouldReduceHalf, final String excluded, boolean reduceAll) {

		// Targets half of maxSize after overflow, half of the current size when halving, or 0 when
		// clearing all. For example, a maxSize of 8,294,400 trims to 4,147,200.
		if (shouldReduceHalf || currentSize>maxSize){
			synchronized (lock) { //synchronized to keep the function thread safe
				final long sizeCutOff;
				if(reduceAll){
					sizeCutOff = 0;
				}
				else{
					if (shouldReduceHalf) {
						sizeCutOff = currentSize / 2;
					} else {
						sizeCutOff = (long) (maxSize * 0.5);//try reduce to 50 percent of max size if above max size
					}
				}
				DebugLog.logVerbose("skoutimagecache", "reducing size below " + sizeCutOff + ", max: " + maxSize + ", current: " + currentSize);

				/*
				 * cache cleanup procedure - clean first the images that are on
				 * disk cache THEN remove all images from cache
				 */

				for (int x = 0; x <2;x++){
					// The first pass drops only entries the disk cache can restore; the second
					// drops any. Both walk from least to most recently used.
					boolean skipUncached = x == 0?true:false;

					Iterator<Map.Entry<String, CacheEntry>> iterator = memoryCache.entrySet().iterator();
					try{
						while (currentSize > sizeCutOff && iterator.hasNext()) {
							Map.Entry<String, CacheEntry> entry = iterator.next();
							String url = entry.getKey();
							if ((excluded == null || !url.equals(excluded)) && (!skipUncached || diskCache.isCached(url))) {
								CacheEntry cached = entry.getValue();
								iterator.remove();
								if (cached != null) { //if the cache entry isn't null
									int entrySize = cached.size; 
									currentSize -= entrySize;
								}
							}
						}
					}catch (NullPointerException e){
					}
				}
				DebugLog.logVerbose("skoutimagecache", "after: "+ currentSize + " out of " + maxSize + " images: " + memoryCache.size());
				if(reduceAll){
					// Only after a full clear, which follows an out-of-memory failure.
					System.gc();
					System.gc();
				}
			}
		}
	}

	 public Bitmap loadBitmap(String urlPath){
		 return loadBitmapFromSource(ImageUtils.rewriteImageUrl(urlPath), false);
	 }
	 
	private Bitmap loadBitmapFromSource(String url, boolean argb) {

		if (url != null && url.startsWith("file://"))
		    return decodeScaledFile(url);

		// don't even attempt to connect for an empty url
		if (StringUtils.isEmpty(url)) {
			return null;
		}

		URL realUrl = null;
		try {
			realUrl = new URL(url);
		} catch (MalformedURLException e2) {
			DebugLog.logError("skouterror", e2.getMessage(), e2);
			return null;
		} 

		boolean success = false;
		Bitmap bitmap = null;
		HttpURLConnection connection = null;

		try {
			// retry once after running out of memory, give up on any other failure
			int attempts = 2;
			while (attempts > 0 && !success) {
				attempts--;
				try {
			// The connection type depends on server config.
			if(ServerConfigManager.getCurrentConfig().isVelsaRexEnabled()){
				connection = (HttpURLConnection)TPURLConnection.openConnection(realUrl.toString());
			}else{
				connection = (HttpURLConnection)realUrl.openConnection();
			}


			connection.setDoInput(true);

			// Timeouts are set only when enabled in server config; otherwise the connection
			// defaults apply.
			if(ServerConfigManager.getCurrentConfig().isDownloadTimeoutEnabled()){
				int timeout = ServerConfigManager.getCurrentConfig().getDownloadTimeout();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			connection.connect();
			
					InputStream is = connection.getInputStream();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inScaled = false; // don't make it scaled to device size as we're
											// managing a per image calc instead...

					if(argb){
						opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}else{
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
					}
					// create bitmap
					bitmap = BitmapFactory.decodeStream(is, null, opts);

					// decodeStream can return null without throwing, so success may still return
					// null.
					success = true;
				} catch (OutOfMemoryError e) {
					// log the image size, cache size and memory
					CrashReporter.logException(e);

					try{
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("OutOfMemory Exception: current pixels size: ").append(currentSize / 1000).append("K;\n");
						strBuilder.append(" native heap info: \n").append(nativeHeapInfo()).append(";");
						strBuilder.append("current avail memory (Kb): ").append(getAvailableMemory() / 1000);
						SoapCalls.sendErrorReport(strBuilder.toString());
					}catch(Exception e2){
						DebugLog.logBelranixError("skouterror", "could not send error report...");
					}

					// trim cache if out of memory
					increaseMemoryWarning();
					// Clears every memory entry and has already lowered maxSize permanently before
					// the retry.
					reduceCache(true /* trim more */, null, true /*clear all*/);
					NetworkHelper.disconnectConnection(connection);

					success = false;
				} catch (Exception e) {
					DebugLog.logBelranixError("skouterror", e.getMessage());  
					success = false;
					break;
				}  catch (Error e) {
					DebugLog.logBelranixError("skouterror", e.getMessage());
					success = false;
					break;
				}
			}

		} catch (Exception e) {
			DebugLog.logError("belranix", "error while download: " +e.getMessage(), e);
			success = false;
		}finally{
			// Runs on every path, including failed connects.
			NetworkHelper.disconnectConnection(connection);
		}

		if (!success) {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Scales by powers of two toward a third of the shorter screen side. For example, with a 1080
	 * shorter side the target is 360; a 3000-wide image gets inSampleSize 8 and decodes 375 wide.
	 * It retries once at double the sample size after running out of memory and returns null if
	 * that fails too.
	 */
	private static Bitmap decodeScaledFile(String fileLocation){

		fileLocation =fileLocation.replace("file://","");
		File file = new File(fileLocation);
		
		//now lets figure out the size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		
		double scale = 1;
		
		int desiredScreenWidth = Math.min(AppContext.getContext().getResources().getDisplayMetrics().widthPixels, AppContext.getContext().getResources().getDisplayMetrics().heightPixels);		
		int desiredWidth = desiredScreenWidth/3;
		int actualWidth = o.outWidth;
		if (desiredWidth > 0){
			while (actualWidth/2/scale > desiredWidth){
				scale *=2;
			}
		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = (int)scale;
		Bitmap b = null;
		Log.v("skoutchatmediabar", "sampleSize for image: " + scale + " desired width: " + desiredWidth + " actual: " + actualWidth);
		try {
			b = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		} catch (OutOfMemoryError e){
			opts.inSampleSize = opts.inSampleSize * 2;
			b = null;
			try {
				b = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			} catch (OutOfMemoryError e2){
				return b;
			}
				
		}
		return PhotoUtils.applyExifRotation(file, b, true);
	}

	/**
	 * The result is in bytes and may be negative when free memory is below the threshold. It is 0
	 * below SDK 5.
	 */
	private long getAvailableMemory(){
		long availableMB=0;
		if (AppUtils.getSdkVersion()>=5) {
			ActivityManager activityManager = (ActivityManager) AppController.getApp().getSystemService(AppController.getApp().ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(info);
			availableMB = info.availMem - info.threshold;
		}
		return availableMB;
	}
	/**
	 * Only the static reference is replaced; the previous bitmap is not recycled.
	 */
	public static void setCurrentUploadImage(Bitmap bitmap){
		if(currentUploadImage != null && !currentUploadImage.isRecycled()){  //don't hold on to the previous image
			currentUploadImage = null;
		}
		DebugLog.logVerbose("skoutimagetaking", "setCurrentImageToUpload: " + (bitmap==null?"null":(bitmap.isRecycled()?"recycled":bitmap.getWidth())));
		currentUploadImage = bitmap;
	}

	public static Bitmap getCurrentUploadImage(){
		return currentUploadImage;
	}

	public static ImageCache getDefault() {
		return getInstance();
	}

	/**
	 * Unlike isInMemory, this also requires a live, non-recycled bitmap.
	 */
	public boolean isLoaded(String url) {
		url = ImageUtils.rewriteImageUrl(url);
		CacheEntry entry = null;

		synchronized (lock) {
			entry = memoryCache.get(url);
		}
		return (entry != null && entry.bitmap != null && !entry.bitmap.isRecycled());
	}

	/*
	 * Blurred image methods
	 */
	public Bitmap getBlurredImage(String url) {
		if (url == null) {
			return null;
		}

		url = ImageUtils.rewriteImageUrl(url);
		// The blurred copy is a separate entry sharing the same pixel budget.
		String blurredKey = url +  "_blurred";
		DebugLog.logDebug("skoutimagecacheblurred", " getBlurredImage -> url: " + blurredKey);

		return get(blurredKey);
	}

	public void putBlurredImage(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}

		url = ImageUtils.rewriteImageUrl(url);
		url =  url +  "_blurred";
		CacheEntry entry = new CacheEntry(bitmap, false, false);
		DebugLog.logDebug("skoutimagecacheblurred", " putBlurredImage -> url: " + url);
		// No trim follows this put, so currentSize can exceed maxSize until the next trim.
		putEntry(url, entry);
	}

}
