package unnamed;

/**
 * Callbacks for a purchase's lifecycle and outcome; onResult also carries the purchase key.
 */
public interface PurchaseCallback {
    void onAccountCreated();

    void onFacebookAccountCreated();

    void onExistingAccountLoggedIn();

    void onResult(String purchaseKey, LoginParams p);

    void onConnectionFailure(LoginParams p);

    void onFailure(LoginParams p);
}
