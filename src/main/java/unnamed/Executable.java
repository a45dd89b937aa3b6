package unnamed;

/**
 * Told when new chat messages have arrived (SyncReceiver hears the broadcast).
 */
public interface Executable {
	public abstract void onNewMessagesReceived();

}
