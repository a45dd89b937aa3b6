package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belranix.android.activities.DynamicPromoPopup;
import com.branovan.android.C2DMReceiver;
import com.branovan.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The timed promo: a promo push while the app is in the background shows its notification, which
 * opens the promo popup with the plan the server offers; a tap on it goes to billing, whose unpaid
 * answer leaves the user's points as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPromoTest extends ServerReplacementBase {
    @Test
    public void thePromoPushOpensTheServersPlanAndATapEndsUnpaid() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        AppController.setApplicationVisible(false);
        Robolectric.buildIntentService(C2DMReceiver.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("payload", "{\"view\":\"DYNAMICPROMO\",\"customId\":\"7200000\","
                        + "\"aps\":{\"alert\":\"Points at half price\",\"sound\":\"default\"}}")).create().handleIntent();

        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID);
        ActivityController<DynamicPromoPopup> opened = Robolectric.buildActivity(DynamicPromoPopup.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup();
        DynamicPromoPopup popup = opened.get();
        assertEquals("600", ((TextView) popup.findViewById(R.id.promo_points)).getText().toString());
        assertEquals("$4.49", ((TextView) popup.findViewById(R.id.promo_discounted_price)).getText().toString());

        popup.findViewById(R.id.promo_buy_points_button).performClick();
        assertEquals(100, new JSONObject(Accounts.call(server, ann[0], "me", null)).getInt("points"));
        opened.destroy(); // a popup left open keeps listening for purchases
    }
}
