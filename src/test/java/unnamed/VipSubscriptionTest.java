/*
 * Ann opens Hal's profile from a bare activity and waits for the insights unlock button. She then
 * goes through the VIP carousel, its join button and the subscription plans to the yearly plan.
 * Robolectric does not launch started screens, so each one is built from the intent the previous
 * screen started. The plan sent to PaymentMethods must carry the product id vip_yearly.
 * PaymentMethods finishes during setup with RESULT_CANCELED, and that result is handed back to the
 * plans screen. The test then checks that the plans screen stays open and that neither the app nor
 * the server reports a VIP subscription.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belranix.android.activities.BelranixPremiumSubscriptionsActivity;
import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * VIP: from the unlock on another user's profile insights to the VIP carousel, the subscription
 * screen and billing, which is asked for the yearly subscription's product id; the store stand-in's
 * unpaid answer ends the purchase cancelled and leaves the user without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest extends ServerReplacementBase {
    @Test
    public void anUnpaidSubscriptionFromTheInsightsUnlockLeavesTheUserWithoutVip() throws Exception {
        String[] hal = Accounts.register(server, "hal@example.com", "Hal");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        // A plain Activity whose only role is to start the profile screen. Its started intent is
        // then used to build ProfileActivity.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openProfile(list, Long.parseLong(hal[1]), -1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        // The profile fills in asynchronously. Until the button exists and has a click listener, a
        // click would do nothing.
        waitFor("the insights unlock", () -> {
            View unlock = profile.findViewById(R.id.profile_insights_unlock_button);
            return unlock != null && unlock.hasOnClickListeners();
        });

        profile.findViewById(R.id.profile_insights_unlock_button).performClick();
        PremiumCarouselActivity carousel = Robolectric.buildActivity(PremiumCarouselActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        carousel.findViewById(R.id.premiumJoinBtn).performClick();
        // The carousel starts the plans screen for a result, so its intent is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult toPlans = shadowOf(carousel).getNextStartedActivityForResult();
        BelranixPremiumSubscriptionsActivity plans = Robolectric.buildActivity(BelranixPremiumSubscriptionsActivity.class,
                toPlans.intent).setup().get();
        plans.findViewById(R.id.premium_subs_without_weekly_click_target_yearly).performClick();
        Intent toBilling = shadowOf(plans).getNextStartedActivityForResult().intent;
        assertEquals("vip_yearly", ((PointsPlan) toBilling.getSerializableExtra("plan")).getProductSubcscriptionId());

        ActivityController<PaymentMethods> payment = Robolectric.buildActivity(PaymentMethods.class, toBilling).setup();
        PaymentMethods billing = payment.get();
        // The billing screen finishes by itself during setup, before any purchase.
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        // Robolectric does not carry results between separately built screens, so the cancelled
        // result is delivered to the plans screen by hand.
        shadowOf(plans).receiveResult(toBilling, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertFalse(plans.isFinishing());
        assertFalse(PremiumUtils.isVipSubscribed());
        // Read with Ann's session, so this checks the server's own record as well as the app's
        // flag.
        assertFalse(new JSONObject(Accounts.call(server, ann[0], "me", null)).getBoolean("vip_subscription"));
        payment.destroy(); // a payment screen left open keeps listening for purchases
    }
}
