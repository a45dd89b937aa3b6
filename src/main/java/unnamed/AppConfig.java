package unnamed;

import com.belranix.android.BaseConstants;
import com.branovan.android.R;

import java.util.Locale;

/**
 * Constants of this app and brand. The server addresses follow the server setting through
 * BaseConstants.
 */
public class AppConfig {

    // Brand: this build is the main Belranix app, none of the other brands or variants.
    public static final boolean isBoyahoy = false;
    public static final boolean isBoyahoyPlus = false;
    public static final boolean isFlurv = false;
    public static final boolean isAltBrand = false;
    public static final boolean isPlusBuild = false;
    public static final boolean isMaleOnlyApp = false;
    public static final boolean hideGenderOptions = false;
    public static final boolean altIabCategory = false;

    /**
     * Set only in UI-automation builds.
     */
    public static final boolean isCalabash = false;
    public static final boolean isNonProduction = false;
    /**
     * The splash shows a server chooser (AdminActivity) in builds for choosing a server.
     */
    public static final boolean showServerChooser = false;
    public static final boolean revokeGooglePlusOnStart = false;

    public static final boolean solidSplashBackground = false;
    public static final boolean solidSplashBackgroundOverride = false;
    public static final boolean solidLandingBackground = false;
    public static final boolean solidLandingBackgroundAlt = false;

    public static final int appNameRes = R.string.app_name;
    public static final int APP_NAME_RES_ID = appNameRes;

    public static final String packageName = "com.branovan.android";
    public static final String brandName = "belranix";
    public static final String brandKey = "belranix";
    /**
     * The brand's network name, sent with sign-in and analytics.
     */
    public static final String networkName = "BELRANIX";
    public static final String imageHost = networkName;
    public static final String mediaHost = "android";

    // The application code the server knows this app by.
    public static final String chatHost = BaseConstants.apiKey;
    public static final String applicationCode = BaseConstants.apiKey;
    public static final String APPLICATION_CODE = BaseConstants.apiKey;

    public static final String VERSION_LABEL_PREFIX = "android_";
    public static final String debugInfo = brandKey + " " + packageName;

    public static final String storeUrl = "market://details?id=" + packageName;
    // The product ids of the yearly, weekly and monthly VIP subscriptions (the monthly one is also the VIP voucher's).
    public static final String termsUrl = "vip_yearly";
    public static final String privacyUrl = "vip_weekly";
    public static final String supportUrl = "vip_monthly";

    // Keys of third-party SDKs: none, those SDKs are stand-ins here.
    public static final String flurryApiKey = "";
    public static final String FACEBOOK_APP_ID = "";
    public static final String VELSAREX_APP_KEY = "";
    public static final String appId = "";
    public static final String appKey = "";

    /**
     * SOAP namespace of GCIsLoggedIn, the same as of the other SOAP calls.
     */
    public static final String baseUrl = "http://server.example";

    /**
     * Base of the support pages and the legacy uploads.
     */
    public static String serverBaseUrl;
    public static String audioUploadUrl;
    /**
     * Base of login and registration. LoginRestCalls turns a leading "http:" into "https:"; the
     * scheme is kept in upper case so a plain-HTTP server stays reachable (URL lowercases it).
     */
    public static String loginBaseUrl;

    static {
        followServerSetting();
    }

    /**
     * Derives the addresses from the server setting. BaseConstants.setServers calls it again.
     */
    public static void followServerSetting() {
        String base = BaseConstants.baseUrl;
        serverBaseUrl = base;
        audioUploadUrl = base == null ? null : base + "/support/audio";
        int schemeEnd = base == null ? -1 : base.indexOf(':') + 1;
        loginBaseUrl = base == null ? null : base.substring(0, schemeEnd).toUpperCase(Locale.US) + base.substring(schemeEnd);
    }

    /**
     * Debug toasts and logs of the non-production build.
     */
    public static boolean isNonProductionBuild() {
        return isNonProduction;
    }
}
