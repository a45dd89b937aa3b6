package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device check from API 9, which knows front-only cameras.
 */
public class GingerbreadDeviceChecker {

    /**
     * Whether the device has a camera, back or front, for taking pictures in chat.
     */
    public static boolean check(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
