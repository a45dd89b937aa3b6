package unnamed;

/**
 * Told when new chat messages have arrived (SyncReceiver hears the broadcast).
 */
public interface NewMessagesListener {
	public abstract void onNewMessagesReceived();

}
