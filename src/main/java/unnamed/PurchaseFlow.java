/*
 * Drives an in-app purchase after the billing result arrives, and restores owned purchases. Each
 * purchase is first verified by the server in grantPurchase; only then is it consumed, so an
 * unverified purchase stays in the inventory. Verification runs on worker threads, while dialog
 * dismissal and most listener calls are posted through a Handler made in the constructor. A result
 * with response code 7 leads to a restore; other failures are logged and reported through
 * onPurchaseFailed.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.billing.util.IabException;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class dealing handling purchase flow end to end
 */

public class PurchaseFlow implements BillingHelper.PurchaseUpdateListener {

    private Context context;
    private BillingHelper billing;
    private PurchaseCallbacks listener;
    /**
     * Created by the no-argument Handler constructor, so it posts to the Looper of the thread that
     * built this flow; construct it on the main thread so dialogs and callbacks run there.
     */
    private Handler handler;

    public interface PurchaseCallbacks {
        public void onPurchaseFinished();
        public void onRestoreFinished();

        public void onPurchaseFailed();
    }

    public PurchaseFlow(Context context, BillingHelper billing, PurchaseCallbacks onPurchaseListener) {
        this.context = context;
        this.billing = billing;
        this.listener = onPurchaseListener;

        handler = new Handler();
    }

    @Override
    public void onPurchaseUpdated(PurchaseResult result, Purchase purchase) {

        // Every result is logged, including failures and null purchases.
        logPurchaseResponse(result, purchase);

        if (result.isSuccess()) {
            // Promo analytics are sent before server verification, so they fire even if the grant
            // later fails.
            showPromo(purchase.getProductId());
            processPurchase(purchase);
        } else if (result.getResponseCode() == 7) { // already owned should auto-restore

            if (AppController.isCheckingPurchases) {
            }
            // Restores in the foreground with a wait dialog.
            restorePurchases(false);
        } else {
            logPurchaseFailure();

            if (listener != null) {
                listener.onPurchaseFailed();
            }
        }
    }

    private void processPurchase(final Purchase purchase) {
        // Needs a context that can show a dialog; the dialog stays up until finishPurchase or the
        // failure branch dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.processing_transaction), true, false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Network verification runs off the main thread.
                boolean granted = grantPurchase(purchase);

                // A refused grant skips consumption and still ends with onPurchaseFinished.
                if (granted) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            finishPurchase(purchase, dialog);
                        }
                    });
                } else {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (listener != null) {
                        listener.onPurchaseFinished();
                    }
                }
            }
        }).start();
    }

    private boolean grantPurchase(Purchase purchase) {
        boolean granted = false;

        // Granted only when the server verifies the purchase; a failure in resetUserState is
        // logged and does not undo the grant.
        if (PaymentRestCalls.verifyGooglePurchase(purchase.getProductId(), purchase.getOrderId(), purchase.getPackageName(), purchase.getPurchaseToken())) {
            try {
                PaymentMethods.resetUserState(context);
            } catch (Exception e) {
                DebugLog.logError("appbilling", e.getMessage(), e);
            }
            granted = true;
        }
        return granted;
    }

    private void finishPurchase(final Purchase purchase, final ProgressDialog dialog) {

        // Items of type inapp are consumed so they can be bought again; the dialog closes when
        // consumption reports back, whatever its result.
        if (purchase.getItemType() == "inapp") {
            billing.consumeItemAsync(purchase, new BillingHelper.PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(Purchase purchase, PurchaseResult result) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (listener != null) {
                        listener.onPurchaseFinished();
                    }
                }
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (listener != null) {
                listener.onPurchaseFinished();
            }
        }
    }

    public void restorePurchases(boolean background) {
        final ProgressDialog dialog;
        // Background restores show no dialog, so a context without a window is enough.
        if (!background) {
            dialog = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);
        } else {
            dialog = null;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                Inventory inventory = new Inventory();
                try {
                    int response = billing.loadInventory(inventory, "inapp");
                    // Purchases are only processed when loadInventory returns 0; each one the
                    // server verifies is consumed synchronously on this worker thread.
                    if (response == 0) {
                        for (Purchase p : inventory.getPurchases()) {
                            boolean granted = grantPurchase(p);
                            if (granted) {
                                billing.consumeItem(p);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IabException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted whatever happened above, so onRestoreFinished always fires, which
                // AppController relies on to clear isCheckingPurchases.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onRestoreFinished();
                        }
                    }
                });
            }
        }).start();
    }

    private void logPurchaseResponse(PurchaseResult result, Purchase purchase) {
        JSONObject data = AnalyticsJsonBuilder.buildBaseMessage();

        try {
            data.put("in_app_billing_version", 3);
            data.put("response_code", result.getResponseCode());
            // When purchase is null, JSONObject.put with a null value removes the key, so
            // product_id is left out.
            data.put("product_id", (purchase != null) ? purchase.getProductId() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsJsonBuilder.sendInBackground("temp.androidrev.purchase.request_response_code", data.toString());
    }

    private void logPurchaseFailure() {
        JSONObject data = AnalyticsJsonBuilder.buildBaseMessage();

        try {
            data.put("in_app_billing_version", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsJsonBuilder.sendInBackground("temp.androidrev.purchase.request_fail", data.toString());
    }

    private void showPromo(String id) {

        // Sends analytics only for a claimed promo whose product matches; the event name depends
        // on whether the promo is currently visible.
        if (PromoPointsManager.getInstance().isClaimed() && id.equals(PromoPointsManager.getInstance().getProductId())) {
            if (PromoPointsManager.getInstance().isVisible()) {
                AnalyticsJsonBuilder.sendPointsPurchase("promo.purchase.popup", PromoPointsManager.getInstance().getPromoPlan(), PromoPointsManager.getInstance().getPromoLengthHours(context));
            } else {
                AnalyticsJsonBuilder.sendPointsPurchase("promo.purchase.store", PromoPointsManager.getInstance().getPromoPlan(), PromoPointsManager.getInstance().getPromoLengthHours(context));
            }
        }
    }
}
