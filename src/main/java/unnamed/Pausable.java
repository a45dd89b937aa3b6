package unnamed;

/**
 * A view whose layout can be held still: pause keeps its current size, resume lets it measure again.
 */
public interface Pausable {
	void pause();

	void resume();
}
