package unnamed;

import android.annotation.SuppressLint;
import android.widget.ListView;

/**
 * CompatListScroller creates this only when smoothScrollToPosition was found.
 */
@SuppressLint("NewApi")
public class SmoothListScroller implements ListScroller {
	
	// whether the one-time nudge towards each end has been done
	private boolean scrolledToEnd = false;
	private boolean scrolledToStart = false;

	@Override
	public void scrollToPosition(ListView list, int position) {
		if( position <= list.getFirstVisiblePosition() && !scrolledToStart ){
			// nudge the list once before the first smooth scroll upwards
			list.scrollBy(1, -1);
			scrolledToStart = true;
		} else if( position >= list.getLastVisiblePosition() && !scrolledToEnd ) {
			// nudge the list once before the first smooth scroll downwards
			list.scrollBy(-1, 1);
			scrolledToEnd = true;
		}
		
		// The smooth scroll always runs. Each nudge happens at most once per instance.
		list.smoothScrollToPosition(position);
	}

	@Override
	public void scrollByOffset(ListView list, int yOffset, int duration) {
		// Duration is passed through to the list unchanged.
		list.smoothScrollBy(yOffset, duration);
	}

}
