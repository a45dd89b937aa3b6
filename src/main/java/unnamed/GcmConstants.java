package unnamed;

/**
 * Push registration constants.
 */
public class GcmConstants {

    /**
     * The sender id of the push service's project. None: push is a stand-in in this build.
     */
    public static final String GCM_SENDER_ID_NEW = "";
}
