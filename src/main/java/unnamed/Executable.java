package unnamed;

/**
 * A single no-argument action.
 */
public interface Executable {
	public abstract void onNewMessagesReceived();

}
