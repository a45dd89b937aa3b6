package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the store says the user owns.
 */
public class Inventory {

    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
