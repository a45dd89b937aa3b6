package unnamed;

/**
 * This is a single-method callback interface. Implementers supply onRefreshRequested.
 */
public interface UserAdapterObserver {

	public void onRefreshRequested();

}
