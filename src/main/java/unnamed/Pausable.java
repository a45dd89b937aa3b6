package unnamed;

/**
 * A view that can stop and restart measuring itself.
 */
public interface Pausable {

	void pause();

	void resume();
}
