package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belranix.android.utils.AdvertisingIdWrapper;

public class DeviceIds2 extends DeviceIds {

	/**
	 * Returns the Android ID of the device.
	 */
	public static String getAndroidId() {
	    return DeviceIds.getAndroidId(AppController.getApp().getApplicationContext());
	}

	/**
	 * The device id sent to the server: the Android ID.
	 */
	public static String getDeviceId(Context context) {
		return getAndroidId(context);
	}

	/**
	 * A null context falls back to the app context. The result is cached in macAddress. When wifi
	 * gives no address, "" is stored, so later calls return "" without asking again.
	 */
	public static String getMacAddressNullSafe(Context context) {
		if (context == null) {
			context = AppController.getCtx();
		}

		if (macAddress == null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				if (wInfo != null) {
					macAddress = wInfo.getMacAddress();
				}
			}
		}

		if (macAddress == null) {
			macAddress = "";
		}
		return macAddress;
	}

    /***
     * <p>
     * Advertising Id, or the Android ID when no advertising id is available and the server config allows it
     * </p>
     *
     * @return the advertising id, or {@link DeviceIds2#getAndroidId()} in its place
     */
    public static AdvertisingIdWrapper getAdvertisingIdWrapper() {
        // The Android ID is used only when no advertising id is stored and the server config
        // allows it; that branch leaves the limit-ad-tracking flag unset. Otherwise the stored id
        // is passed on even when it is null.
        AdvertisingIdWrapper adIdWrapper = new AdvertisingIdWrapper();

		String advertisingId = AdIdStore.getInstance().getAdvertisingId();

		// Check limit ad tracking
		boolean limitAdTracking = AdIdStore.getInstance().isLimitAdTracking();

		if (advertisingId == null && ServerConfigManager.getCurrentConfig().useAndroidIdAsAdId()) {
			adIdWrapper.setAdvertisingId(DeviceIds2.getAndroidId());
			adIdWrapper.setIdType(AdvertisingIdWrapper.ADVERTISING_ID_TYPE.ANDROID_ID);
		} else {
			adIdWrapper.setLimitAdTracking(limitAdTracking);
			adIdWrapper.setAdvertisingId(advertisingId);
			adIdWrapper.setIdType(AdvertisingIdWrapper.ADVERTISING_ID_TYPE.ADVERTISING_ID);
		}

        return adIdWrapper;
    }

}
