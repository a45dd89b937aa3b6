/*
 * Holds a time-limited promotional points plan. savePromo writes the plan, its start time and its
 * length to the dynamic_promo_prefs store and sets an in-memory active flag. Later calls read the
 * store to check whether the window is still open. The window runs from the saved receive time to
 * receive time plus length. Once the current time falls outside it, isPromoActive clears the store
 * and turns the flag off. loadPromoPlan rebuilds a discounted PointsPlan from the store only while
 * the flag is on and the window is open. One lazily created shared instance carries the active,
 * claimed and visible flags across screens.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.utils.points_subscriptions.PointsPlan;

import java.util.Date;

public class PromoPointsManager {
    // shared instance, so different activities can view the promo points
    private static PromoPointsManager instance = null;
    /**
     * In-memory gate for isPromoActive: while it is false, the stored prefs are not consulted, so
     * saved data counts only after savePromo has run on this instance.
     */
    private boolean active = false;
    private boolean claimed = false;
    /**
     * Starts true, and only markClaimed changes it.
     */
    private boolean visible = true;
    /**
     * Empty until savePromo runs; getProductId also maps null to empty.
     */
    private String productId = "";
    private PointsPlan promoPlan;

    public static PromoPointsManager getInstance() {
        // Created on the first call; every later call shares this instance and its in-memory
        // flags.
        if (instance == null) {
            instance = new PromoPointsManager();
        }

        return instance;
    }

    public boolean isPromoActive(Context context) {
        boolean result = false;

        if (active) {
            SharedPreferences prefs = context.getSharedPreferences("dynamic_promo_prefs", Context.MODE_PRIVATE);

            // Missing keys read as 0, which makes the window test below fail and clears the store.
            long promotionReceivedTimeMillis = prefs.getLong("promotion_received_time", 0);
            long promotionLengthMillis = prefs.getLong("promotion_length_millis", 0);
            long currentTimeMillis = new Date().getTime();

            // Both bounds are strict. For example, with a receive time of 1000 and a length of
            // 500, times 1001 to 1499 count as active, while 1000 and 1500 do not.
            if (promotionReceivedTimeMillis + promotionLengthMillis > currentTimeMillis && currentTimeMillis > promotionReceivedTimeMillis) {
                result = true;
            } else {
                active = false;
                // Expiry, or a clock set before the start, wipes every stored field, not just the
                // timing keys.
                prefs.edit().clear().apply();
            }
        }

        return result;
    }

    public long getRemainingMillis(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dynamic_promo_prefs", Context.MODE_PRIVATE);

        long promotionReceivedTimeMillis = prefs.getLong("promotion_received_time", 0);
        long promotionLengthMillis = prefs.getLong("promotion_length_millis", 0);
        long currentTimeMillis = new Date().getTime();

        // For example, a receive time of 1000, a length of 7,200,000 and a current time of
        // 3,601,000 leave 3,600,000 ms.
        long remainingMillis = (promotionReceivedTimeMillis + promotionLengthMillis) - currentTimeMillis;

        // Returns 0 instead of a negative value after expiry or when the clock is before the
        // start.
        if (remainingMillis > 0 && currentTimeMillis > promotionReceivedTimeMillis) {
            return remainingMillis;
        }

        return 0;
    }

    public int getRemainingHours(Context context) {
        // Integer division rounds down: 5,400,000 ms gives 1 hour, and 3,599,999 ms gives 0.
        int hourCount = (int) (getRemainingMillis(context) / (60 * 60 * 1000));

        // report at least one hour while the promo is still active
        if (hourCount == 0 && isPromoActive(context)) {
            hourCount = 1;
        }

        return hourCount;
    }

    public int getPromoLengthHours(Context context) {
        if (context == null) {
            // -1 signals a missing context, which is distinct from 0 for no stored length.
            return -1;
        }

        SharedPreferences prefs = context.getSharedPreferences("dynamic_promo_prefs", Context.MODE_PRIVATE);
        long promotionLengthMillis = prefs.getLong("promotion_length_millis", 0);
        // Truncates like getRemainingHours, so a 90-minute promo reports 1.
        return (int) (promotionLengthMillis / (60 * 60 * 1000));
    }

    public void savePromo(Context context, PointsPlan plan, long promotionLengthMillis) {
        SharedPreferences prefs = context.getSharedPreferences("dynamic_promo_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", plan.getId());
        editor.putString("name", plan.getName());
        editor.putString("description", plan.getDescription());
        editor.putInt("points", plan.getPoints());
        // Prices are narrowed to float for storage, so the double values may lose precision.
        editor.putFloat("regular_price", (float) plan.getPrice());
        editor.putFloat("promo_price", (float) plan.getDiscountedPrice());
        editor.putString("purchase_key", plan.getPurchaseKey());
        editor.putString("product_id", plan.getProductId());
        // The start time is the moment of saving, not any time taken from the plan.
        editor.putLong("promotion_received_time", new Date().getTime());
        editor.putLong("promotion_length_millis", promotionLengthMillis);

        editor.apply();

        // Must be set for isPromoActive to read the prefs just written.
        active = true;

        // also keep the plan in memory:
        this.promoPlan = plan;

        // and save the product ID:
        this.productId = plan.getProductId();
    }

    public PointsPlan loadPromoPlan(Context context) {
        if (isPromoActive(context)) {
            SharedPreferences prefs = context.getSharedPreferences("dynamic_promo_prefs", Context.MODE_PRIVATE);

            PointsPlan plan = new PointsPlan();
            plan.setId(prefs.getString("id", ""));
            plan.setName(prefs.getString("name", ""));
            plan.setDescription(prefs.getString("description", ""));
            plan.setPoints(prefs.getInt("points", 0));
            plan.setAmount(prefs.getFloat("regular_price", 0));
            plan.setDiscountedPrice(prefs.getFloat("promo_price", 0));
            plan.setPurchaseKey(prefs.getString("purchase_key", ""));
            plan.setProductId(prefs.getString("product_id", ""));
            // Always flagged as discounted, since only promo plans are stored here.
            plan.setDiscounted(true);

            active = true;
            return plan;
        }

        return null;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void markClaimed(boolean stayVisible) {
        claimed = true;
        // claimed only ever becomes true; stayVisible decides whether the promo stays visible.
        visible = stayVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getProductId() {
        return productId == null ? "" : productId;
    }

    public PointsPlan getPromoPlan() {
        return promoPlan;
    }
}
