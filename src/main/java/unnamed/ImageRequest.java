package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Information on how to load an image into a view by URL. The simplest form
 * just needs the view and URL. It can have a progress bar linked to help
 * indicate responsiveness, a backup URL in case the image returned doesn't
 * exist, an early URL, a 'fadeIn' effect and a listener for handling loads.
 * View can also be circled.
 */
public class ImageRequest {
	/**
	 * The view receives the image, and drawImage casts it to ImageView.
	 */
	public View view;
	public String url;
	public ProgressBar progressBar;
	public Bitmap placeholder;
	/**
	 * -1 means no placeholder resource. Only values above 0 are decoded.
	 */
	public int placeholderResId = -1;
	/**
	 * Fades only when the loader's animation is enabled and the image is applied animated.
	 */
	public boolean fadeIn = true;
	/**
	 * Shown before the final image. It is dropped when it equals url.
	 */
	public String earlyUrl;
	/**
	 * Loaded once, after the main url could not be shown.
	 */
	public String backupUrl;
	/**
	 * 0 means no rounding. Ignored when circle is set.
	 */
	public int roundRadius = 0;
	public boolean circle = false;
	public boolean resizeToView = false;
	public boolean blur = false;
	/**
	 * When set, it draws the image instead of the loader.
	 */
	public ImageListener listener;

	public ImageRequest(View view, String url) {
		super();
		this.view = view;
		this.url = url;
	}

	public ImageRequest(View view, String url, String backupUrl,
			ProgressBar progressBar, Bitmap background, int placeholderResId,
			boolean fadeIn, int roundRadius, boolean circle,
			ImageListener listener) {
		super();
		this.view = view;
		this.url = url;
		this.backupUrl = backupUrl;
		this.progressBar = progressBar;
		this.placeholder = background;
		this.placeholderResId = placeholderResId;
		this.fadeIn = fadeIn;
		this.roundRadius = roundRadius;
		this.circle = circle;
		this.listener = listener;
	}

	public ImageRequest(View view, String url, String backupUrl,
			ProgressBar progressBar, Bitmap background, int placeholderResId) {
		this(view, url, backupUrl, progressBar, background, -1, false,
				placeholderResId, false, null);
	}

	public ImageRequest(View view, String url, Bitmap background) {
		this(view, url);
		this.placeholder = background;
	}

	public ImageRequest setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		return this;
	}

	public ImageRequest setPlaceholder(Bitmap bitmap) {
		this.placeholder = bitmap;
		return this;
	}

	public ImageRequest setPlaceholderResId(int id) {
		this.placeholderResId = id;
		return this;
	}

	public ImageRequest setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
		return this;
	}

	public ImageRequest setEarlyUrl(String earlyUrl) {
		this.earlyUrl = earlyUrl;
		return this;
	}

	public ImageRequest setCircle(boolean value) {
		this.circle = value;
		return this;
	}
	
	public ImageRequest setResizeToView(boolean value) {
		this.resizeToView = value;
		return this;
	}
	
	public ImageRequest setRoundRadius(int value) {
		this.roundRadius = value;
		return this;
	}	

	public ImageRequest setListener(ImageListener imageListener) {
		this.listener = imageListener;
		return this;
	}

	public ImageRequest setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
		return this;
	}
	
	public ImageRequest setBlur(boolean apply) {
		this.blur = apply;
		return this;
	}
}
