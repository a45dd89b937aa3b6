package unnamed;

/**
 * Despite its type name, a connectivity listener: BaseActivity calls onConnected with whether the
 * connection is Wi-Fi when the network connects, and onDisconnected when it goes away.
 */
public interface LoadListener {
	void onConnected(boolean wifi);
	void onDisconnected();
}
