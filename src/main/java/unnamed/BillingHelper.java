package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belranix.android.billing.util.IabException;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3 of its interface): setup, the items
 * owned, buying and consuming. Results carry the store's response codes: 0 success, 1 cancelled,
 * 7 already owned, 8 not owned; -1000 and below are this helper's own failures. Purchases are
 * verified by the server, not here.
 */
public class BillingHelper {

    public interface IabSetupResultListener {
        void onIabSetupFinished(PurchaseResult result);
    }

    public interface PurchaseUpdateListener {
        void onPurchaseUpdated(PurchaseResult result, Purchase purchase);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(Purchase purchase, PurchaseResult result);
    }

    private final Context context;
    private IInAppBillingService service;

    // the purchase waiting for the store's purchase screen to return
    private int purchaseRequestCode;
    private String purchaseItemType;
    private PurchaseUpdateListener purchaseListener;

    /**
     * storeKey names the app in the store.
     */
    public BillingHelper(Context ctx, String storeKey) {
        context = ctx.getApplicationContext();
    }

    public void startSetup(IabSetupResultListener listener) {
        service = IInAppBillingService.bind(context);
        PurchaseResult result;
        try {
            int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
            result = new PurchaseResult(response, response == 0 ? "Setup successful." : "Billing is not supported.");
        } catch (RemoteException e) {
            result = new PurchaseResult(-1001, "Remote exception during setup.");
        }
        if (!result.isSuccess()) {
            service = null;
        }
        listener.onIabSetupFinished(result);
    }

    /**
     * Asks the store to buy sku. Its purchase screen answers in handleActivityResult; a refusal
     * reaches the listener at once.
     *
     * @throws IllegalStateException when setup has not succeeded
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   PurchaseUpdateListener listener, String developerPayload) {
        if (service == null) {
            throw new IllegalStateException("Billing is not set up.");
        }
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, itemType, developerPayload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onPurchaseUpdated(new PurchaseResult(response, "Unable to buy item."), null);
                return;
            }
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onPurchaseUpdated(new PurchaseResult(-1004, "Failed to send the purchase intent."), null);
        }
    }

    /**
     * Takes the result of the store's purchase screen. False for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseUpdateListener listener = purchaseListener;
        purchaseListener = null;

        int response = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 1;
        if (resultCode == Activity.RESULT_OK && response == 0) {
            try {
                Purchase purchase = new Purchase(purchaseItemType, data.getStringExtra("INAPP_PURCHASE_DATA"));
                listener.onPurchaseUpdated(new PurchaseResult(0, "Success."), purchase);
            } catch (JSONException | NullPointerException e) {
                listener.onPurchaseUpdated(new PurchaseResult(-1002, "Failed to read the purchase data."), null);
            }
        } else {
            listener.onPurchaseUpdated(new PurchaseResult(response != 0 ? response : 1, "Purchase not completed."), null);
        }
        return true;
    }

    /**
     * Adds the owned items of itemType to inventory.
     *
     * @return the store's response code, 0 on success
     */
    public int loadInventory(Inventory inventory, String itemType) throws IabException, RemoteException, JSONException {
        if (service == null) {
            throw new IabException(-1008, "Billing is not set up.");
        }
        Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response == 0) {
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                inventory.addPurchase(new Purchase(itemType, purchaseData));
            }
        }
        return response;
    }

    public void consumeItem(Purchase purchase) throws IabException, RemoteException {
        if (service == null) {
            throw new IabException(-1008, "Billing is not set up.");
        }
        int response = service.consumePurchase(3, context.getPackageName(), purchase.getPurchaseToken());
        if (response != 0) {
            throw new IabException(response, "Error consuming " + purchase.getProductId());
        }
    }

    /**
     * Consumes off the calling thread; the listener is called back on it.
     */
    public void consumeItemAsync(final Purchase purchase, final PurchaseFinishedListener listener) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseResult result;
                try {
                    consumeItem(purchase);
                    result = new PurchaseResult(0, "Consumed " + purchase.getProductId());
                } catch (IabException e) {
                    result = e.getResult();
                } catch (RemoteException e) {
                    result = new PurchaseResult(-1001, "Remote exception while consuming.");
                }
                final PurchaseResult consumeResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /**
     * The store's price of the subscription. Prices are not asked of the store, so null: the
     * caller shows its own.
     */
    public String getSubscriptionPrice() {
        return null;
    }
}
