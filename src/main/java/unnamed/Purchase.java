package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought in the store, read from the purchase data the store sends.
 */
public class Purchase {

    private final String itemType;
    private final String productId;
    private final String orderId;
    private final String packageName;
    private final String purchaseToken;

    /**
     * itemType is kept as given ("inapp" or "subs").
     */
    public Purchase(String itemType, String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        this.itemType = itemType;
        productId = o.optString("productId");
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        purchaseToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
