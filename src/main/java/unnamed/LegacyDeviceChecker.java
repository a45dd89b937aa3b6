package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device checks for API 7 and 8.
 */
public class LegacyDeviceChecker {

    /**
     * Whether the device has a camera, for taking pictures in chat.
     */
    public static boolean check(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Whether the device is a phone, for inviting friends by text message.
     */
    public static boolean checkSecondary(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
