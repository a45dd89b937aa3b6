package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manage a set of view holders, load images asynchronously and update linked
 * views
 */
public class ImageLoader implements ImageViewLoader{

	/**
	 * Record about an ImageView and its state
	 * 
	 */
	public class ViewEntry {
		/**
		 * Holds the latest request for the view. findViewsFor assumes it is never null.
		 */
		public ImageRequest request;
		/**
		 * True once something (a final, backup or placeholder image) has been applied for the
		 * current request.
		 */
		public boolean shown;
		/**
		 * Set when a download was queued for the view. updateInfo only ever raises it; putImage
		 * lowers it when the url changes.
		 */
		public boolean pending = false;
	}

	private Handler handler;
	private ImageTaskQueue queue;
	private boolean cacheEnabled = false;
	private boolean animateEnabled;

	/**
	 * Keyed by view, so a recycled list row has at most one live request.
	 */
	public Map<View, ViewEntry> viewStates = new ConcurrentHashMap<View, ViewEntry>();

	/**
	 * Load the image url into the view specified
	 */
	@Override
	public void loadInto(ImageView view, String imageUrl) {
		putImage(new ImageRequest(view, imageUrl));
	}
	
	@Override
	public void loadIntoWithProgress(ImageView view, String imageUrl, ProgressBar progressBar) {
		putImage(new ImageRequest(view, imageUrl).setProgressBar(progressBar));
	}	

	public void loadRequest(ImageRequest request) {
		putImage(request);
	}
	
	/**
	 * Each call builds a new loader with its own Handler and queue, so it needs a thread with a
	 * Looper.
	 */
	public static void showUserPicture(View view, String suffix) {
		User user = UserService.getCurrentUser(); 
        new ImageLoader(true).loadRequest(new ImageRequest(view, UserService.getCurrentUser().getPictureUrl() + suffix)
			.setCircle(true).setPlaceholder(UserListItemHolder.defaultBackgroundBitmapForUser(user)));
	}
	
	public ImageLoader(boolean animateEnabled) {
		this.animateEnabled = animateEnabled;
		init();
	}

	public void init() {
		// The Handler binds to the calling thread's Looper, and worker results are posted back to
		// it.
		handler = new Handler();
		queue = new ImageTaskQueue(handler, this, cacheEnabled);
	}
	
	public void clearViewStates() {
		for (ViewEntry entry : viewStates.values()) {
			releaseEntry(entry);
		} 
		viewStates.clear();
	}	

	public void putImage(ImageRequest request) {
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutasynclistadapter", "putImage: " + request.url + " early: "+ request.earlyUrl);

		// With an empty url the placeholder is shown at once and nothing is queued. A backup url
		// is not tried from here.
		if (StringUtils.isEmpty(request.url)) {
			updateInfo(request, false, false);
			showFinalImage(request.view, request.url, false);
			return;
		}

		/*
		 * An early url equal to the final url is dropped, so the final image
		 * is handled on its own.
		 */
		if (request.url.equals(request.earlyUrl)) {
			request.earlyUrl = null;
		}

		ViewEntry entry = viewStates.get(request.view);
		ImageRequest currentHolder = entry == null  ? null : entry.request;

		// A rebind with the url already shown, or with its backup already shown, does no work and
		// keeps the current image.
		if (currentHolder != null
				&& (request.url.equals(currentHolder.url) || (request.backupUrl != null && request.backupUrl
						.equals(currentHolder.url)))
				&& entry.shown) {
			// skip this if we've already done it
			if (DebugLog.debugEnabled)
				DebugLog.logVerbose("skoutasynclistadapter", "skipping!" +entry.shown+ " " + request.url.equals(currentHolder.url));
			return;
		}

		if (currentHolder != null) {
			// The URL has changed, cancel pending actions
			entry.pending = false;
			// if something else is coming down, kill it if not needed
			releaseOldUrl(request.view, currentHolder.url, request.url);
			releaseOldUrl(request.view, currentHolder.backupUrl, request.url);
			releaseOldUrl(request.view, currentHolder.earlyUrl, request.url);
		}

		/*
		 * If we already have the final image in memory, we're done
		 */
		if (ImageCache.getDefault().isInMemory(request.url)) {
			updateInfo(request, true, true);
			showFinalImage(request.view, request.url, false);
			return;
		}

		// the early image is applied here only when the early url is in memory
		boolean earlyShown = false;
		if (request.earlyUrl != null
				&& ImageCache.getDefault().isInMemory(request.earlyUrl)) {
			updateInfo(request, true, true);
			applyImage(request, ImageCache.getDefault().getOrDownload(request.earlyUrl, false, cacheEnabled), true, false);
			earlyShown = true;
		}

		if (entry != null && entry.pending) {
			// use backup instead of original url here
			if (request.backupUrl != null
					&& ImageCache.getDefault().isInMemory(request.backupUrl)) {
				updateInfo(request, true, false);
				showFinalImage(request.view, request.backupUrl, false);
			} else {
				updateInfo(request, false, false);
				resetImage(request);
				queue.enqueue(request.backupUrl);
			}
			return;
		}

		/*
		 * At this point, the image wasn't in memory, so we're going to have to
		 * queue it and show the placeholder
		 */
		updateInfo(request, false, true);
		if (!earlyShown)
			resetImage(request);

		// The early url is queued ahead of the final url, so the worker takes it first.
		if (request.earlyUrl != null) {
			queue.enqueue(request.earlyUrl);
		}
		queue.enqueue(request.url);
	}

	/**
	 * Find all ImageViews registered to a particular url
	 */

	private List<View> findViewsFor(String url) {
		List<View> views = new ArrayList<View>();

		if (StringUtils.isEmpty(url))
			return views;

		// Load url into any view that was waiting for it
		for (Map.Entry<View, ViewEntry> item : viewStates.entrySet()) {
			ImageRequest request = item.getValue().request;
			View view = item.getKey();

			// A view waits on any of its three urls. An empty or null url matches no view.
			if (url.equals(request.url))
				views.add(view);
			else if (url.equals(request.earlyUrl))
				views.add(view);
			else if (url.equals(request.backupUrl))
				views.add(view);
		}

		return views;
	}
	
	private void releaseOldUrl(View view, String oldUrl, String newUrl) {
		// Does nothing when either url is null or the url is unchanged.
		if (oldUrl != null && newUrl != null && !newUrl.equals(oldUrl)) {
			viewStates.remove(view);
			if (findViewsFor(oldUrl).size() == 0)
				queue.cancel(oldUrl);
		}
	}	

	
	/**
	 * Reset the ImageView to its placeholder
	 */
	private void resetImage(ImageRequest request) {
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutasynclistadapter", "reset image: " + request.url);

		// use the progressbar
		if (request.progressBar != null)
			request.progressBar.setVisibility(View.VISIBLE);

		// A recycled placeholder bitmap is skipped. Placeholders go through applyDecodedImage,
		// which never blurs them.
		if (request.placeholder != null && !request.placeholder.isRecycled()) {
			applyDecodedImage(request, request.placeholder, false, false);
		} else if (request.placeholderResId > 0 && request.view != null) {
			Bitmap bitmap = ImageUtils.decodeResource(request.view.getResources(), request.placeholderResId);
			if (bitmap != null)
				applyDecodedImage(request, bitmap, false, false);
			else
				applyImage(request, null, false, false);
		} else {
			applyImage(request, null, false, false);
		}
	}

	/**
	 * Update the loader's tracked info about the state of a view
	 */
	private void updateInfo(ImageRequest request, boolean shown, boolean pending) {
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutasynclistadapter", "updateInfo: " + request.url + " " + shown + " " + pending);

		// The existing entry is reused, so a pending flag survives a new request for the same
		// view.
		ViewEntry entry = viewStates.get(request.view);
		if (entry == null)
			entry = new ViewEntry();

		entry.request = request;
		entry.shown = shown;

		// pending isn't allowed to get falsely undone
		if (pending)
			entry.pending = true;

		viewStates.put(request.view, entry);
	}

	/**
	 * Show the image for the view and hide its progress bar. Returns the
	 * request when its backup url still has to be loaded.
	 */
	private ImageRequest showFinalImage(View view, String url, boolean animate) {
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutasynclistadapter", "finalShowImage() " + url);

		ImageRequest backupRequest = null;
		ViewEntry entry = viewStates.get(view);	
		ImageRequest request = entry == null ? null : entry.request;

		if (request != null) {
			boolean shownEarly = false;

			/*
			 * If we are processing an early url, show it
			 */
			if (url != null && url.equals(request.earlyUrl)) {
				if (DebugLog.debugEnabled)
					DebugLog.logVerbose("skoutasynclistadapter", "show early image : "	+ request.earlyUrl);
				applyImage(request, ImageCache.getDefault().getOrDownload(request.earlyUrl, false, cacheEnabled), false, false);
				shownEarly = true;
			}

			/*
			 * If we are processing the final url, show it in place of the early
			 * image.
			 */
			if (url != null && url.equals(request.url)) {
				if (DebugLog.debugEnabled)
					DebugLog.logVerbose("skoutasynclistadapter", "show final image : " + request.url);
				Bitmap d = ImageCache.getDefault().getOrDownload(url,false, true);

				if (d != null) {
					applyImage(request, d, animate, true);
				}

				// we've done whatever we were trying to do
				removeView(view);
			}

			// an early image that was just shown is kept
			if (!shownEarly && (url == null || url.equals("") || !ImageCache.getDefault().isInMemory(url))) {
				// we didn't find the image or are done with it
				if (request.placeholder != null && !request.placeholder.isRecycled()) {
					applyDecodedImage(request, request.placeholder, animate, false);
				} else if (request.placeholderResId > 0 && request.view != null) {
					applyDecodedImage(request, ImageUtils.decodeResource(request.view.getResources(),request.placeholderResId), animate, false);
				} else {
					applyImage(request, null, animate, false);
				}

				// With a backup url the entry is kept so showImage can retarget it. Without one,
				// the view stops waiting.
				if (request.backupUrl != null) {
					// hand the request back so its backup url gets loaded
					backupRequest = request;
				} else {
					removeView(view);
				}
			}

			// final signoff for anything we've done
			entry.shown = true;
			// The progress bar is hidden whatever the outcome.
			if (request.progressBar != null
					&& request.progressBar.getVisibility() == View.VISIBLE)
				request.progressBar.setVisibility(View.INVISIBLE);
		}
		return backupRequest;
	}	

	/**
	 * Cancels all three urls of the entry. Null urls simply match nothing in the queue.
	 */
	private void releaseEntry(ViewEntry entry) {
		if (entry != null && entry.request != null) {
			queue.cancel(entry.request.url);
			queue.cancel(entry.request.earlyUrl);
			queue.cancel(entry.request.backupUrl);
		}
	}
	
	private void removeView(View view) {
		ViewEntry entry = viewStates.remove(view);
		releaseEntry(entry);
	}	
	/**
	 * Load the image into all the linked views that are waiting for it
	 */
	void showImage(String url) {
		List<View> views = findViewsFor(url);
		if (DebugLog.debugEnabled)
			DebugLog.logVerbose("skoutasynclistadapter", "show image: "+ url +" into "+ (views != null ? views.size() : 0) +" views");

		// no view currently waiting for this url
		if (views == null || views.isEmpty()) {
			return;
		}

		// show the image where it's fit
		List<Pair<ImageRequest, View>> backupViews = new ArrayList<Pair<ImageRequest, View>>();
		for (View view : views) {
			ImageRequest backupWrapper = showFinalImage(view, url, true);

			if (backupWrapper != null) {
				if (DebugLog.debugEnabled)
					DebugLog.logVerbose("skoutasynclistadapter", "backup url! url: " + url +	" backup: " + backupWrapper.backupUrl);
				backupViews.add(new Pair<ImageRequest, View>(backupWrapper,	view));
			}
		}

		// load the backup urls of the views that still need them
		if (backupViews.size() > 0) {
			for (Pair<ImageRequest, View> p : backupViews) {
				ImageRequest requestTemplate = p.first;
				View view = p.second;

				ViewEntry entry = viewStates.get(view);
				if (entry != null) {
					entry.request.placeholderResId = requestTemplate.placeholderResId;
					entry.request.placeholder = requestTemplate.placeholder;
					entry.request.url = requestTemplate.backupUrl;
					// Clearing backupUrl limits each view to one fallback. A failing backup then
					// ends on the placeholder.
					entry.request.backupUrl = null;
					entry.request.view = view;
					entry.shown = false;
					putImage(entry.request);
				} else {
					// The entry is gone, so a fresh request is built. Its earlyUrl and blur are
					// not carried over.
					ImageRequest newRequest = new ImageRequest(view,
							requestTemplate.backupUrl, null,
							requestTemplate.progressBar,
							requestTemplate.placeholder,
							requestTemplate.placeholderResId,
							requestTemplate.fadeIn, requestTemplate.roundRadius,
							requestTemplate.circle, requestTemplate.listener).setResizeToView(requestTemplate.resizeToView);
					putImage(newRequest);
				}
			}
		}
	}

	/**
	 * Apply a simple image to the view
	 */
	protected void applyImage(ImageRequest request, Bitmap b, boolean animate, boolean fromCache) {
		// A listener replaces drawImage entirely. It may receive a null bitmap.
		if (request == null)
			return;

		// let the listener handle it if there is one
		if (request.listener != null)
			request.listener.setImage(request, b, animate, fromCache);
		else
			drawImage(request, b, animate, false);
	}

	/**
	 * Apply a placeholder image to the view, skipping the blur step
	 */
	protected void applyDecodedImage(ImageRequest request, Bitmap b, boolean animate, boolean fromCache) {
		if (request == null)
			return;

		// let the listener handle it if there is one
		if (request.listener != null)
			request.listener.setImage(request, b, animate, fromCache);
		else
 			drawImage(request, b, animate, true);
	}

	/**
	 * The view must be an ImageView, because of the casts below. A null bitmap clears the image.
	 */
	public void drawImage(ImageRequest request, Bitmap b, boolean animate,
			boolean fromCache) {
		// fade it in if you can
		if (isAnimateEnabled() && request.fadeIn && animate) {
			// An animation already set on the view is reused rather than loading the fade-in.
			Animation animation = request.view.getAnimation() != null ? request.view
					.getAnimation() : AnimationUtils.loadAnimation(
					AppController.getCtx(), R.anim.fade_in_picture);
			request.view.startAnimation(animation);
		}

		if(request.resizeToView && b != null){
			// Scales to a square of the server-configured size. A size of 0 or less keeps the
			// bitmap as it is.
			int size = ServerConfigManager.getCurrentConfig().getImageResizeSize();
			if(size > 0)
				b = Bitmap.createScaledBitmap(b, size, size, false);
		}
		
		if(request.blur && fromCache == false){
			//try to get blured image from cache first
			Bitmap blurredFromCache = null;

			// Blurred results are cached by the request's final url, when it has no early url, and
			// reused on later draws.
			blurredFromCache = ImageCache.getDefault().getBlurredImage(request.url);
			if(blurredFromCache == null){// we need to blurr ourselves
				if(b != null && b.getHeight() > 0 && b.getWidth() > 0){
					// The bitmap is halved first, for example 200x100 to 100x50, then blurred with
					// radius 8. If blurring throws, the unblurred bitmap is drawn.
					BitmapBlurrer blurrer = new BitmapBlurrer(Bitmap.createScaledBitmap(b, b.getWidth()/2, b.getHeight()/2, false));
					try {
						DebugLog.logDebug("skoutimagecacheblurred", "BLUR PROCESS");
						blurrer.setRadius(8);
						b = blurrer.blur();
						if (request.earlyUrl == null)
							ImageCache.getDefault().putBlurredImage(request.url, b); //cache for later
						DebugLog.logDebug("skoutimagecacheblurred", "blurred image W: "+b.getWidth()+" , H: "+b.getHeight());
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}else{ // blurred image was obtained
				b = blurredFromCache;
			}
		}
		// Circle takes precedence over roundRadius.
		if(request.circle == true && b != null){
			((ImageView) request.view).setImageDrawable(new CircleBitmapDrawable(b));
		} else if(request != null && request.roundRadius > 0 && b != null){
			((ImageView) request.view).setImageDrawable(new RoundedBitmapDrawable(b, request.roundRadius));
		} else{
			((ImageView) request.view).setImageBitmap(b);
		}
	}

	public boolean isAnimateEnabled() {
		return animateEnabled;
	}

	public void setAnimateEnabled(boolean animateEnabled) {
		this.animateEnabled = animateEnabled;
	}
	
}
