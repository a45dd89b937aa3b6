/*
 * ArrayAdapter that builds one ImageLoader in each constructor, with its animation flag taken from
 * shouldAnimate, and forwards image requests to it.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter capable of loading images asynchronously.
 */
public class ImageListAdapter<T> extends ArrayAdapter<T> {

	protected ImageLoader imageLoader;


    public ImageListAdapter(Context context) {
        super(context, -1);
        imageLoader = new ImageLoader(shouldAnimate());
    }

	public ImageListAdapter(Context context, int resource) {
		super(context, resource);
		imageLoader = new ImageLoader(shouldAnimate());
	}

	public ImageListAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		imageLoader = new ImageLoader(shouldAnimate());
	}

    /**
     * This is called from the constructors, so a subclass override runs before the subclass's own
     * fields are set.
     */
    protected boolean shouldAnimate() {
        return false;
    }

	public void putImage(ImageRequest request) {
		imageLoader.putImage(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cancels queued downloads for the old rows and forgets their shown state, so rebound
		// views load again.
		imageLoader.clearViewStates();
		
		if(DebugLog.debugEnabled) {}

		super.notifyDataSetChanged();
	}
}
