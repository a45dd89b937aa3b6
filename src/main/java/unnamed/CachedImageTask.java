/*
 * Loads a bitmap for a key from ImageCache in the background, preloading it once on a miss and
 * otherwise decoding a placeholder resource, then shows it in the ImageView as a plain or circular
 * drawable. Delivery goes through CancelableTask, which calls onResultDelivered while the callback
 * is set and onResultUndelivered after a cancel. Either path clears the view reference, so each
 * task serves one load.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

// loads a bitmap from cache (disk or memory) and shows it in the imageView
public class CachedImageTask extends CancelableTask<String, Integer, Bitmap> {

	private boolean crossfade;

	private ImageView imageView;

	private boolean circle = false;

	/**
	 * -1 means no placeholder, and loadBitmap then returns null when the cache has nothing.
	 */
	private int placeholderResId = -1;

	public CachedImageTask(ActivityTaskHost callback, ImageView imageView, boolean circled) {
		super(callback);
		this.imageView = imageView;
		this.circle = circled;
	}


	public CachedImageTask(ActivityTaskHost callback, ImageView imageView) {
		super(callback);
		this.imageView = imageView;
	}

	@Override
	public Bitmap doInBackground(String... params) {

		return loadBitmap(params);
	}

	@Override
	public void onResultDelivered(Bitmap result) {

		showBitmap(result);
	}

	@Override
	protected void onResultUndelivered(Bitmap result) {
		
		onBitmapDiscarded(result);
	}

	public Bitmap loadBitmap(String... params) {

		Bitmap bitmap = ImageCache.getDefault().get(params[0]);
		if (bitmap == null) { // doesn't exist, preload
			ImageCache.getDefault().preload(params[0]);
			bitmap = ImageCache.getDefault().get(params[0]);
		}
		
		if(bitmap == null && placeholderResId != -1) {
			// The callback is cast to Context here, so when a placeholder is set the host passed
			// in must also be a Context.
			bitmap = ImageUtils.decodeResource(((Context)callback).getResources(), placeholderResId);
		}		

		return bitmap;
	}

	public void showBitmap(Bitmap result) {

		super.onResultDelivered(result);
		Drawable drawable = circle ? new CircleBitmapDrawable(result) : new BitmapDrawable(result);
		setDrawableAnimated(imageView, drawable, crossfade);
		// The task keeps no reference to the view after its one delivery.
		imageView = null;
	}

	public static void setDrawableAnimated(ImageView imageView, Drawable drawable, boolean crossfade) {
		if (crossfade == false)
		{
			imageView.setImageDrawable(drawable);
			imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			// A crossfade is only possible from an image that is already visible. Otherwise the
			// new drawable fades in from transparent over 500 ms.
			if(imageView.getDrawable() != null && imageView.getVisibility() == View.VISIBLE) //being redrawn
			{
				TransitionDrawable transition = null;
				if(imageView.getDrawable() instanceof TransitionDrawable){
					TransitionDrawable current = (TransitionDrawable)imageView.getDrawable();
					// When the view already holds a transition, its last layer, the image it was
					// fading to, becomes the start layer. This keeps transitions from nesting
					// across repeated loads.
					Drawable oldLayerDrawable = current.getDrawable(current.getNumberOfLayers()-1);
					transition = new TransitionDrawable(new Drawable[] { oldLayerDrawable, drawable });
				} else {
					transition = new TransitionDrawable(new Drawable[] { imageView.getDrawable(), drawable });
				}
				imageView.setImageDrawable(transition);
				transition.startTransition(500);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(drawable);

				AlphaAnimation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(500);
				imageView.startAnimation(animation);
			}
		}
	}

	protected void onBitmapDiscarded(Bitmap result) {
		super.onResultUndelivered(result);
		imageView = null;
	}


	public void setCrossfade(boolean crossfade) {
		this.crossfade = crossfade;
	}

	public void setPlaceholderResId(int placeholderResId) {
		this.placeholderResId = placeholderResId;
	}	
	
	

}
