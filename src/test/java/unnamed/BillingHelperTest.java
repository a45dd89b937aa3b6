/*
 * Exercises BillingHelper's purchase flow under Robolectric, against an IInAppBillingService whose
 * outcome is switched with a static paid flag. setUp builds the helper, starts its setup and
 * asserts that the setup succeeds, then creates an activity to launch purchases from. One test
 * checks that an unpaid purchase reports failure at once and leaves the inventory empty. The other
 * follows a paid purchase through the store screen's intent sender, the activity result, the owned
 * inventory and the consume that empties it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {

    private BillingHelper billing;
    private Activity activity;
    private PurchaseResult result;
    private Purchase purchase;

    /**
     * Keeps the last result and purchase the helper reported. Both stay null until the listener
     * runs, which lets the paid test check that nothing was reported before the store result came
     * back.
     */
    private final BillingHelper.PurchaseUpdateListener listener = new BillingHelper.PurchaseUpdateListener() {
        @Override
        public void onPurchaseUpdated(PurchaseResult r, Purchase p) {
            result = r;
            purchase = p;
        }
    };

    @Before
    public void setUp() {
        billing = new BillingHelper(RuntimeEnvironment.getApplication(), "");
        billing.startSetup(new BillingHelper.IabSetupResultListener() {
            @Override
            public void onIabSetupFinished(PurchaseResult r) {
                assertTrue(r.isSuccess());
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The flag is static, so it outlives the test instance; without this reset a paid state
        // would carry into a later unpaid test.
        IInAppBillingService.setPaid(false);
    }

    @Test
    public void purchaseEndsUnpaidAndNothingIsOwned() throws Exception {
        billing.launchPurchaseFlow(activity, "points.100", "inapp", 9482, listener, "");

        assertFalse(result.isSuccess());
        // The unpaid flow reports before launchPurchaseFlow returns: the listener already holds
        // response code 1 and a null purchase.
        assertEquals(1, result.getResponseCode());
        assertNull(purchase);
        Inventory inventory = new Inventory();
        assertEquals(0, billing.loadInventory(inventory, "inapp"));
        assertTrue(inventory.getPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseReturnsFromTheStoreScreenAndStaysOwnedUntilConsumed() throws Exception {
        IInAppBillingService.setPaid(true);
        billing.launchPurchaseFlow(activity, "points.100", "inapp", 9482, listener, "");
        assertNull(result);

        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent storeResult = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // A request code other than the flow's own is not handled and returns false. Only the code
        // recorded with the intent sender request delivers the purchase to the listener.
        assertFalse(billing.handleActivityResult(1, Activity.RESULT_OK, storeResult));
        assertTrue(billing.handleActivityResult(request.requestCode, Activity.RESULT_OK, storeResult));

        assertTrue(result.isSuccess());
        assertEquals("points.100", purchase.getProductId());
        assertEquals("inapp", purchase.getItemType());
        Inventory owned = new Inventory();
        billing.loadInventory(owned, "inapp");
        // Matching the purchase tokens shows that the inventory reads back the same purchase the
        // listener received.
        assertEquals(purchase.getPurchaseToken(), owned.getPurchases().get(0).getPurchaseToken());

        billing.consumeItem(purchase);
        Inventory left = new Inventory();
        billing.loadInventory(left, "inapp");
        assertTrue(left.getPurchases().isEmpty());
    }
}
