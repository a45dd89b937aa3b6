/*
 * Callback pair that a chat-request view fires when its accept or deny button is clicked.
 */
package unnamed;

public interface ChatRequestsListener {
    void onAccept();

    void onDeny();
}
