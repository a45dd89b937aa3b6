package unnamed;

/**
 * Callbacks for a purchase's lifecycle and outcome; onResult also carries the purchase key.
 */
public interface PurchaseCallback {
    void onPurchaseStarted();

    void onPurchaseCancelled();

    void onPurchaseFinished();

    void onResult(String purchaseKey, LoginParams p);

    void onSuccess(LoginParams p);

    void onFailure(LoginParams p);
}
