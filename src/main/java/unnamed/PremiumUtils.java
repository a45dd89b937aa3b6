/*
 * Grants premium access when the current user has bought the VIP subscription, or else when the
 * server config enables premium features and does not restrict them.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.services.UserService;

public class PremiumUtils {
    public static boolean canUsePremiumFeatures() {
        return isVipSubscribed() || (ServerConfigManager.getCurrentConfig().isPremiumFeaturesEnabled() && !ServerConfigManager.getCurrentConfig().isPremiumFeaturesRestricted());
    }

    public static boolean isVipSubscribed() {
        // The current user is null-checked first, so a null user gives false rather than an
        // exception.
        return UserService.getCurrentUser() != null && UserService.getCurrentUser().isVipSubscriptionBought();
    }

    public static void clearPremiumPrefs() {
        AppController.getCtx().getSharedPreferences("premium_prefs", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
