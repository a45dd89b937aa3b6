package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

/**
 * Extends the WrappedListAdapter to know about ads rows, specifically, how to
 * respond to lifecycle events ie. onPause, onResume, etc.
 * 
 */
public abstract class AdRowAdapter extends WrappedListAdapter {

	/**
	 * Passes all placement arguments through unchanged. Subclasses supply the insert view and
	 * react to pause and resume.
	 */
	public AdRowAdapter(Activity activity, ListAdapter wrappedAdapter, int firstIndex, int interval, int maxAds, int insertOffset) {
		super(activity, wrappedAdapter, firstIndex, interval, maxAds, insertOffset);
	}

	public abstract void onResume(Context context);

	public abstract void onPause(Context context);
}
