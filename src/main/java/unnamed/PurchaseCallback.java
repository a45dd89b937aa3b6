package unnamed;

/**
 * Callbacks for how a sign-up or login ended; onRefused also carries the server's message.
 */
public interface PurchaseCallback {
    void onAccountCreated();

    void onFacebookAccountCreated();

    void onExistingAccountLoggedIn();

    void onRefused(String message, LoginParams p);

    void onConnectionFailure(LoginParams p);

    void onServerDown(LoginParams p);
}
