package unnamed;

/**
 * Asked to reload its content, for example after an action changed what it shows.
 */
public interface RefreshRequestListener {

	public void onRefreshRequested();

}
