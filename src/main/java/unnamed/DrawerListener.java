package unnamed;

/**
 * Told by TimedUserPicLayout when its timer starts and when it runs out (the chat's typing
 * indicator); it has nothing to do with a drawer.
 */
public interface DrawerListener {

	void onTimerStarted();

	void onTimerFinished();
}
