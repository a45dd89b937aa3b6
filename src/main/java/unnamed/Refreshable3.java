package unnamed;

/**
 * This is a single-method callback interface. Implementers supply onShow2.
 */
public interface Refreshable3 {

	public void onShow2();

}
