/*
 * Receives position offsets, as a float and in pixels, plus selected positions.
 */
package unnamed;

public interface ChatPositionListener {

	void onPositionChanged(float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);
}
