package unnamed;

/**
 * Told of each card swipe or page switch, so an ad can show after a number of them.
 */
public interface TickListener {
	void onTick(int tick);
}
