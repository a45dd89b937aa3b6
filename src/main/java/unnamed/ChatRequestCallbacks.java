/*
 * Callbacks a chat-request pager uses to report accepts, declines, the last swipe and page
 * changes.
 */
package unnamed;

public interface ChatRequestCallbacks {
	void onRequestAccepted(long userId);

	void onRequestDeclined(long userId);
	
	void onLastRequestSwiped(long position);
	
	void onPageChanged(int newPage);
}
