package com.belranix.android;

import android.os.Build;

import com.belranix.android.utils.Servers;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.AppConfig;

/**
 * Build switches and the server addresses. Every address comes from one setting, the system
 * property belranix.server.url: the server's base URL, scheme, host and port (for a run, the
 * loopback address of the server replacement). Without it the app has no server and the addresses
 * are null.
 */
public class BaseConstants {

    public static final String SERVER_URL_PROPERTY = "belranix.server.url";

    /**
     * True under Robolectric, whose Build.FINGERPRINT is "robolectric". AppController then skips the
     * third-party SDK set-up.
     */
    public static final boolean isRobolectric = "robolectric".equals(Build.FINGERPRINT);

    /**
     * True when the setting points at a loopback address. Test mode makes "secure" calls use the
     * plain base URL and turns on the debug logs.
     */
    public static boolean testMode;

    /**
     * Together with test mode, makes every user count as a teen (User.isTeen).
     */
    public static boolean offlineMode = false;

    public static String baseUrl;
    public static String httpsBaseUrl;
    public static String secureServicesUrl;
    public static String soapServicesUrl;

    /**
     * Sent as application_code first in every REST call, and as the SOAP applicationCode.
     */
    public static final String apiKey = "belranix-android";
    public static final String userAgent = apiKey;
    public static final String userAgentPrefix = "BelranixAndroid/";

    private static Servers servers = Servers.PRODUCTION;
    private static int appNameResId;

    static {
        readServerSetting();
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Reads the server setting again (here and in AppConfig), so a server started after these
     * classes loaded is found, and keeps the app name resource that getAppNameResId returns.
     */
    public static void setServers(int appNameRes) {
        appNameResId = appNameRes;
        readServerSetting();
        AppConfig.followServerSetting();
    }

    /**
     * DEV1 (a local server) while the setting points at a loopback address, PRODUCTION otherwise.
     */
    public static Servers getServers() {
        return servers;
    }

    /**
     * The string resource naming this app version, as given to setServers.
     */
    public static int getAppNameResId() {
        return appNameResId;
    }

    private static void readServerSetting() {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base != null && base.trim().length() == 0) {
            base = null;
        }
        if (base != null && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        testMode = base != null && isLoopback(base);
        servers = testMode ? Servers.DEV1 : Servers.PRODUCTION;
        baseUrl = base;
        httpsBaseUrl = base == null ? null : base.replaceFirst("^http:", "https:");
        soapServicesUrl = base == null ? null : base + "/services/soap";
        secureServicesUrl = httpsBaseUrl == null ? null : httpsBaseUrl + "/services/soap";
    }

    /**
     * Decided from the host as written (localhost, 127.x.x.x or ::1), without a name lookup.
     */
    private static boolean isLoopback(String url) {
        try {
            String host = new URL(url).getHost();
            return host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]") || host.equals("::1");
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
