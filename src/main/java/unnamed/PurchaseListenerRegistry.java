/*
 * Fans one billing purchase-update callback out to a static list of listeners. The billing code is
 * given getDispatcher, while screens register and unregister on this list; all access to the list
 * holds its lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListenerRegistry {

    private static List<BillingHelper.PurchaseUpdateListener> listeners = new ArrayList<>();

    /**
     * Calls listeners in registration order while holding the lock; a listener that adds or
     * removes itself during this call changes the list mid-iteration.
     */
    private static BillingHelper.PurchaseUpdateListener dispatcher = new BillingHelper.PurchaseUpdateListener() {

        @Override
        public void onPurchaseUpdated(PurchaseResult result, Purchase purchase) {

            synchronized (listeners) {
                for (BillingHelper.PurchaseUpdateListener listener : listeners) {
                    listener.onPurchaseUpdated(result, purchase);
                }
            }
        }

    };

    public static void addListener(BillingHelper.PurchaseUpdateListener listener) {

        synchronized (listeners) {
            // Duplicates by equals are ignored, so each listener is called once per update.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

    }

    public static void removeListener(BillingHelper.PurchaseUpdateListener listener) {

        synchronized (listeners) {
            listeners.remove(listener);
        }

    }

    public static BillingHelper.PurchaseUpdateListener getDispatcher() {
        return dispatcher;
    }

}
