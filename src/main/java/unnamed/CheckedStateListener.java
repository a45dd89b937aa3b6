/*
 * Listener given an array of on/off flags whenever those states change.
 */
package unnamed;

public interface CheckedStateListener {

	void onStatesChanged(boolean[] isOn);
}
