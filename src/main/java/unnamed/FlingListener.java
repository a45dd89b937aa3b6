package unnamed;

/**
 * Told when a fling of a HorizontalListView starts and when its scroller has come to rest.
 */
public interface FlingListener {
	void onFling();

	void onFlingEnded();
}
