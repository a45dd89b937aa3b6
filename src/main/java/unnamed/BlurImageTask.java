/*
 * Blurs the first bitmap given to execute on a background thread with BitmapBlurrer, then on the
 * main thread wraps a non-null result in a BitmapDrawable and hands it to
 * CachedImageTask.setDrawableAnimated with crossfade on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

// blurs the bitmap and shows it in the image view
public class BlurImageTask extends AsyncTask<Bitmap, Integer, Bitmap> {

	
	private ImageView imageView;
	
	public BlurImageTask(ImageView imageView) {
		
		this.imageView = imageView;
	}
	
	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		
		return blur(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		
		showResult(result);
	}

	protected Bitmap blur(Bitmap... params) {
		
		// Only the first bitmap is read, so execute must be given at least one.
		return BitmapBlurrer.blur(params[0]);
	}

	protected void showResult(Bitmap result) {
		
		// A null result leaves the view as it was.
		if (result != null) {
			@SuppressWarnings("deprecation")
			BitmapDrawable drawable = new BitmapDrawable(result);
			CachedImageTask.setDrawableAnimated(imageView, drawable, true);
		}
	}

}
