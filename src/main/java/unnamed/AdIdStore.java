package unnamed;

/**
 * The device's advertising id and its limit-ad-tracking flag. Google Play services supplies them,
 * and this build links no Play services advertising-id client, so startFetch finds none: the id
 * stays null and DeviceIds2 falls back to the Android ID where the server config allows it.
 */
public class AdIdStore {

    private static AdIdStore instance;

    private String advertisingId;
    private boolean limitAdTracking;

    public static AdIdStore getInstance() {
        if (instance == null) {
            instance = new AdIdStore();
        }
        return instance;
    }

    /**
     * Called once at start. There is no advertising-id provider to ask here.
     */
    public void startFetch() {
        DebugLog.logVerbose("appids", "no advertising id provider");
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }
}
