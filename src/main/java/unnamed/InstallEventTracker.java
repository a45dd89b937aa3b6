package unnamed;

/**
 * Reports the install to the server with the ad reference and referrer string that
 * ReferrerReceiver has just stored in AdReferrer.
 */
public class InstallEventTracker {

    public static void sendInstalledEvent() {
        AppUtils.sendEvent(AdReferrer.getInstance().getAdref(), AdReferrer.getInstance().getReferrerString());
    }
}
