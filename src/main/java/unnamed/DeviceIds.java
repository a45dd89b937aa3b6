/*
 * Reads device identifiers and returns an empty string instead of null. The identifiers are the
 * Wi-Fi MAC address, the OpenUDID and Settings.Secure.ANDROID_ID. The MAC address and Android ID
 * are cached in static fields on the first lookup, so later calls skip the system services.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.openudid.android.OpenUDIDManager;

/**
 * Helper methods to retrieve unique DeviceIds
 */
public class DeviceIds {
    
    /**
     * Shared by every caller in the process; once set, including to "", these values are never
     * looked up again.
     */
    protected static String androidId = null;
    protected static String macAddress = null;
    
    /**
     * Returns mac address, or an empty string if it can't be read
     */
    public static String getMacAddress(Context ctx) {
        if (macAddress == null) {
            WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf != null) {
                    macAddress = wifiInf.getMacAddress();
                }
            }
        }
        
        // Storing "" here means a failed first read is not retried on later calls.
        if (macAddress == null) {
            macAddress = "";
        }
        
        return macAddress;
    }
    
    /**
     * Returns openudid
     */
    public static String getOpenUdid(Context context) {
        // The context is not used; the id comes straight from OpenUDIDManager.
        return fetchOpenUdid();
    }
    
    /**
     * Fetch open udid
     */
    public static String fetchOpenUdid() {
        String openUDID = OpenUDIDManager.getOpenUDID();
        if (openUDID == null) {
            openUDID = "";
        }
        return openUDID;
        
    }
    
    /**
     * Retrieve android id, device-specific
     */
    public static String getAndroidId(Context ctx) {
        // Same caching as getMacAddress: the settings lookup runs only while the field is still
        // null.
        if (androidId==null) {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        
        if (androidId==null) {
            androidId="";
        }
        
        return androidId;
    }
}
