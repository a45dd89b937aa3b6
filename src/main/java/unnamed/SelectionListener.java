/*
 * Receives selection count changes and rejections at the maximum from a contact adapter.
 */
package unnamed;

public interface SelectionListener {
	void onSelectionChanged(Contact adapter, int currentSelection);
	void onMaxSelectionReached(Contact adapter, int max);
}
