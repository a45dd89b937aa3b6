package unnamed;

/**
 * This is a single-method callback interface. Implementers supply onRefreshRequested.
 */
public interface Refreshable3 {

	public void onRefreshRequested();

}
