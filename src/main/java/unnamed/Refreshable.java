/*
 * Gives implementers one refreshData call, with no arguments and no result.
 */
package unnamed;

public interface Refreshable {

    public void refreshData();

}
