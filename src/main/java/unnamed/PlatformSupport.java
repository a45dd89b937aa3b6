/*
 * Picks a device checker by API level, worked out once in the static initializer, and builds a
 * user-agent from a constant prefix plus the app's version name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belranix.android.BaseConstants;

public class PlatformSupport {

	private static boolean hasFroyo = false;
	private static boolean hasGingerbread = false;

	static {
		int sdk_int = Build.VERSION.SDK_INT;
		// From level 9 checkDeviceSupport uses GingerbreadDeviceChecker, at 7 or 8 it uses
		// LegacyDeviceChecker, and below 7 it returns true.
		hasFroyo = sdk_int >= 7;
		hasGingerbread = sdk_int >= 9;
	}

	public static boolean checkDeviceSupport(Context ctx) {
		if (hasGingerbread) {
			return GingerbreadDeviceChecker.check(ctx);
		} else if (hasFroyo) {
			return LegacyDeviceChecker.check(ctx);
		} else {
			return true;
		}
	}

	public static boolean checkSecondary(Context ctx) {
		if (hasFroyo) {
			// This uses LegacyDeviceChecker for every level from 7 up, including 9 and above.
			return LegacyDeviceChecker.checkSecondary(ctx);
		} else {
			return unnamed.PermissiveChecker.check(ctx);
		}
	}

	public static String getUserAgent(Context context) {
		return BaseConstants.userAgentPrefix + getAppVersion(context);
	}

	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) { }

		// Returns "" when the package can't be found, so the user agent is then the prefix alone.
		return packageInfo != null ? packageInfo.versionName : "";
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

}
