package unnamed;

/**
 * Handles an action bar item registered with NativeMenuManager.registerAction.
 */
public interface MenuAction {

	public void onMenuItemSelected(int itemId);

}
