package unnamed;

/**
 * The layout an MREC ad is inflated into, and whether the action bar hides while it shows.
 */
public class AdLayoutParams {
	final int layoutId;
	final boolean hideActionBar;

	public AdLayoutParams(int layoutId, boolean hideActionBar) {
		this.layoutId = layoutId;
		this.hideActionBar = hideActionBar;
	}
}
