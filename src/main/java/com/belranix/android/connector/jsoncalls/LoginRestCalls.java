/*
 * Builds and sends the client's authentication requests (email login, email registration, and
 * social-network login or registration) as form-encoded POSTs. Each public entry point gathers
 * device, locale and cached-location data, may compute an MD5 signature over a fixed ordered set
 * of fields, and passes flat key/value pairs to callApi. callApi prefixes the application code,
 * URL-encodes the values and hands the body to post, which sets the headers, writes the body and
 * lets readResponse turn the reply into a CallResult with status code and body text. The session
 * id comes from getSessionId, which the social path reads for its signature and post reads again
 * for the session_id header.
 */
package com.belranix.android.connector.jsoncalls;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belranix.android.connector.enums.Ethnicity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.AppConfig;
import unnamed.LocationInfo;
import unnamed.SoapCalls;
import unnamed.TrustAllCerts;
import unnamed.RestCallHelper;
import unnamed.ServerConfigManager;
import unnamed.AppUtils;
import unnamed.AdIdStore;
import unnamed.DeviceIds;
import unnamed.DeviceIds2;
import unnamed.LocationCache;
import unnamed.PlatformSupport;
import unnamed.DebugLog;
import unnamed.SexAgeUtils;
import unnamed.StringUtils;

/**
 * Holds only static methods plus the static logTag, so the calls keep no state of their own
 * between requests.
 */
public class LoginRestCalls {

    /**
     * Tag for the verbose logs of each URL, signature step and response line, and for the
     * exception log in post.
     */
    public static String logTag = "skoutjson";

    /**
     * Sends an empty signature but still asks post for the session_id header. Coordinates use "%f"
     * with Locale.ENGLISH, so a latitude of 52.5 becomes "52.500000" with a dot on any device
     * locale. With no cached location, the coordinate and city/state/country fields are all sent
     * empty.
     */
    public static CallResult loginMobile(String email, String passwd)
    {
        Context ctx = AppController.getCtx();

        LocationInfo location = LocationCache.getInstance().getLocation(ctx);

        return callApi(
                "auth/login/mobile",
                "", // no signature for login call
                true,

                "param0", email,
                "param1", passwd,
                "device_brand", Build.BRAND,
                "device_model", Build.MODEL,
                "os_version", String.valueOf(Build.VERSION.SDK_INT),
                "ip_address", "",
                "ui", PlatformSupport.getUserAgent(ctx),
                "latitude", location != null ? String.format(Locale.ENGLISH,"%f", location.getLatitude()): "",
                "longitude", location != null ? String.format(Locale.ENGLISH,"%f", location.getLongitude()): "",
                "provider", "Google",
                "locale", Locale.getDefault().toString(),
                "device_id", DeviceIds.getAndroidId(ctx),
                "device_imei", "",
                "device_mac", DeviceIds.getMacAddress(ctx),
                "device_open_id", DeviceIds.getOpenUdid(ctx),
                "device_adv_id", AdIdStore.getInstance().getAdvertisingId(),
                "city_name", location != null ? StringUtils.nullToEmpty(location.getCity()): "",
                "state_name", location != null ? StringUtils.nullToEmpty(location.getState()): "",
                "country_name", location != null ? StringUtils.nullToEmpty(location.getCountry()): "",
                "location_locale", Locale.getDefault().getLanguage()
        );
    }

    /**
     * The signature is built from the raw numeric sex, interestedIn and ethnicityId as strings,
     * while the form carries their translated values (preference keys and ethnicity title). The
     * argument order must match the parameter order of getEmailSignature.
     */
    public static CallResult registerMobile(String email, String passw, String name, int sex, String birthday, int interestedIn,
                                            int ethnicityId, int searchLevel, int searchFromAge, int searchToAge)
     {
        Context ctx = AppController.getCtx();

        LocationInfo location = LocationCache.getInstance().getLocation(ctx);
        String latitude2 = location != null ? String.format(Locale.ENGLISH,"%f", location.getLatitude()): "";
        String longitude2 = location != null ? String.format(Locale.ENGLISH,"%f", location.getLongitude()): "";

        String mygender = SexAgeUtils.sexToPrefKey(sex);
        String searchfor = SexAgeUtils.sexToPrefKey(interestedIn);
        // An id equal to DONT_CARE is sent as "ask_me". Any other id is looked up with
        // Ethnicity.findById and its title is sent.
        String ethnicity = (ethnicityId == Ethnicity.DONT_CARE.getId() ? "ask_me" : Ethnicity.findById(ethnicityId).getTitle());
        // These values are normalised once and reused in both the signature and the form, so the
        // signed and sent text is identical, and a null becomes an empty string in both.
        String bd = StringUtils.nullToEmpty(birthday);
        String deviceMac = StringUtils.nullToEmpty(DeviceIds2.getMacAddressNullSafe(ctx));
        String openId = StringUtils.nullToEmpty(DeviceIds2.getOpenUdid(ctx));
        String ui = StringUtils.nullToEmpty(AppUtils.getVersionLabel());
        String locale = StringUtils.nullToEmpty(Locale.getDefault().toString());

        return callApi(
                "auth/register/mobile",
                getEmailSignature(email, passw, String.valueOf(sex), bd, ui, String.valueOf(interestedIn), String.valueOf(ethnicityId), locale, deviceMac, openId),
                true,

                "param0", email,
                "param1", passw,
                "name", StringUtils.nullToEmpty(name),
                "gender", mygender,
                "birthday_date", bd,
                "interested_in", searchfor,
                "ethnicity", ethnicity,
                "search_level", String.valueOf(searchLevel),
                "search_min_age", String.valueOf(searchFromAge),
                "search_max_age", String.valueOf(searchToAge),
                "locale", locale,
                "device_brand", StringUtils.nullToEmpty(Build.BRAND),
                "device_model", StringUtils.nullToEmpty(Build.MODEL),
                "device_id", StringUtils.nullToEmpty(DeviceIds2.getDeviceId(ctx)),
                "device_imei", "",
                "device_mac", deviceMac,
                "device_open_id", openId,
                "device_adv_id", StringUtils.nullToEmpty(AdIdStore.getInstance().getAdvertisingId()),
                "os_version", StringUtils.nullToEmpty(Build.VERSION.SDK),
                "ui", ui,
                "latitude", StringUtils.nullToEmpty(latitude2),
                "longitude", StringUtils.nullToEmpty(longitude2),
                "city_name",  location != null ? StringUtils.nullToEmpty(location.getCity()): "",
                "state_name", location != null ? StringUtils.nullToEmpty(location.getState()): "",
                "country_name", location != null ? StringUtils.nullToEmpty(location.getCountry()): "",
                "location_locale", StringUtils.nullToEmpty(Locale.getDefault().getLanguage()),
                "provider", "google"

        );
    }

    /**
     * Full social registration; only this overload can pass importPic as true.
     */
    public static CallResult socialRegister(String socialName, String socialAccessToken, String socialId,
                                            String name, String bd, int sex, int interestedIn, String country, boolean importPic) {
        return doCallSocial("auth/social-register", socialName, socialAccessToken, socialId, name, bd, sex, interestedIn, country, importPic);
    }

    /**
     * Short form: passes nulls for the profile fields, so birthday, gender, interested_in and name
     * are sent as empty strings and import_pic as "false".
     */
    public static CallResult socialRegister(String socialName, String socialAccessToken, String socialId) {
        return doCallSocial("auth/social-register", socialName, socialAccessToken, socialId, null, null, null, null, null, false);
    }

    /**
     * Social login always sends import_pic as "false". The int codes are boxed to Integer for
     * doCallSocial.
     */
    public static CallResult socialLogin(String socialName, String socialAccessToken, String socialId,
                                         String name, String bd, int sex, int interestedIn, String country) {
        return doCallSocial("auth/social-login", socialName, socialAccessToken, socialId, name, bd, sex, interestedIn, country, false);
    }

    /**
     * Same as the short registration form, but against the login endpoint.
     */
    public static CallResult socialLogin(String socialName, String socialAccessToken, String socialId) {
        return doCallSocial("auth/social-login", socialName, socialAccessToken, socialId, null, null, null, null, null, false);
    }

    /**
     * Shared body of the four social overloads. Null sex or interestedIn stay null through
     * genderName's skip and are sent as empty strings by nullToEmpty. The outcome is logged as
     * status and body, or as "NULL" when post failed.
     */
    private static CallResult doCallSocial(String call, String socialName, String socialAccessToken, String socialId,
                                           String name, String bd, Integer sex, Integer interestedIn, String country, boolean importPic)
        {
        Context ctx = AppController.getCtx();

        LocationInfo location = LocationCache.getInstance().getLocation(ctx);
        // An unknown code also gives null here, because genderName has no default value.
        String myGender = (sex == null ? null : genderName(sex));
        String searchFor = (interestedIn == null ? null : genderName(interestedIn));

        // Read here only for the signature; post reads the session id again when it sets the
        // header.
        String sessionId = getSessionId();
        String ui = AppUtils.getVersionLabel();

        String network = AppConfig.networkName;
        String latitude2 = location != null ? String.format(Locale.ENGLISH,"%f", location.getLatitude()): "";
        String longitude2 = location != null ? String.format(Locale.ENGLISH,"%f", location.getLongitude()): "";
        String locale = Locale.getDefault().toString();
        String osVersion = Build.VERSION.SDK;
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String deviceId = DeviceIds2.getDeviceId(ctx);
        String deviceImei = "";
        String deviceMac = DeviceIds2.getMacAddressNullSafe(ctx);
        String openId = DeviceIds2.getOpenUdid(ctx);
        String advId = AdIdStore.getInstance().getAdvertisingId();
        String cityName = location != null ? StringUtils.nullToEmpty(location.getCity()) : ""; // __city_name__
        String stateName = location != null ? StringUtils.nullToEmpty(location.getState()) : ""; // __state_name__
        String countryName = location != null ? StringUtils.nullToEmpty(location.getCountry()) : ""; // __country_name__
        String localeLanguage = Locale.getDefault().getLanguage(); //__location_locale__

        String socketServer = network;

        // socialId is sent under the "email" key and signed in the email slot of
        // getSocialSignature. The device and locale values come from the same locals as the form
        // fields.
        CallResult result = callApi(
                call,
                getSocialSignature(socialName, sessionId, socialAccessToken, socialId, deviceBrand, deviceModel, osVersion, locale, ui, "", deviceMac, openId),
                true, // mandatory session_id

                "access_token", StringUtils.nullToEmpty(socialAccessToken),
                "social_name", StringUtils.nullToEmpty(socialName),
                "birthday", StringUtils.nullToEmpty(bd),
                "gender", StringUtils.nullToEmpty(myGender),
                "interested_in", StringUtils.nullToEmpty(searchFor),
                "import_pic", importPic ? "true" : "false", // take picture from social network
                "name", StringUtils.nullToEmpty(name),
                "email", StringUtils.nullToEmpty(socialId),
                "ui", StringUtils.nullToEmpty(ui),
                "network", StringUtils.nullToEmpty(socketServer),
                "latitude", StringUtils.nullToEmpty(latitude2),
                "longitude", StringUtils.nullToEmpty(longitude2),
                "locale", StringUtils.nullToEmpty(locale),
                "device_os_version", StringUtils.nullToEmpty(osVersion),
                "device_brand", StringUtils.nullToEmpty(deviceBrand),
                "device_model", StringUtils.nullToEmpty(deviceModel),
                "device_id", StringUtils.nullToEmpty(deviceId),
                "device_imei", StringUtils.nullToEmpty(deviceImei),
                "device_mac", StringUtils.nullToEmpty(deviceMac),
                "device_open_id", StringUtils.nullToEmpty(openId),
                "device_adv_id", StringUtils.nullToEmpty(advId),
                "city_name", cityName, // may be undefined
                "state_name", stateName, // may be undefined
                "country_name", countryName, // may be undefined
                "location_locale", localeLanguage

        );

        // Logged through the error-level helper on every call, successful or not.
        DebugLog.logBelranixError("skoutgoogle", "CommonRestCalls.doCallSocial() call:"+call+" "+
                (result == null ? "NULL" : ("code:"+result.statusCode+" response:"+result.body)));

        return result;
    }

    /**
     * Concatenates the fields with no separators in a fixed order and hashes the text with
     * StringUtils.md5. Because there are no separators, "ab"+"c" and "a"+"bc" sign the same. Java
     * concatenation appends a null argument as the text "null". Reordering or adding a field
     * changes every signature produced.
     */
    private static String getSocialSignature(final String socialName, String sessionId, String socialAccessToken, String socialId,
                                             String deviceBrand, String deviceModel, String osVersion, String locale,
                                             String ui, String network, String deviceMac, String openId) {
        String sigString =
                "SIGNATURE_SALT_PLACEHOLDER"
                        + AppConfig.applicationCode
                        + socialName // __social_name__
                        + sessionId // __session_id__
                        + socialAccessToken // __access_token__
                        + socialId // __email__
                        + deviceBrand // __device_brand__
                        + deviceModel // __device_model__
                        + osVersion // __device_os_version__
                        + ui // __ui__
                        + locale
                        + network // __network__
                        + deviceMac
                        + openId;
        DebugLog.logVerbose(logTag, "LoginRestCalls.getSocialSignature()");
        String sig = StringUtils.md5(sigString);
        return sig;
    }


    /**
     * Appends the fields in a fixed order with no separators, then hashes with StringUtils.md5.
     * StringBuilder appends a null email or password as the text "null". Changing the append order
     * changes every signature.
     */
    private static String getEmailSignature(final String email,
                                            final String pass,
                                            final String gender,
                                            final String birth,
                                            final String ui,
                                            final String interestedIn,
                                            final String ethnicity,
                                            final String locale,
                                            final String deviceMac,
                                            final String deviceOpenId) {
        StringBuilder src = new StringBuilder();
        src.append("SIGNATURE_SALT_PLACEHOLDER");
        src.append(AppConfig.applicationCode);
        // The same literal is sent by post as the "version" header.
        src.append("53"); // client_version
        src.append(email);
        src.append(pass);
        src.append(gender);
        src.append(birth);
        src.append(ui);
        src.append(interestedIn);
        src.append(ethnicity);
        src.append(locale);
        src.append(deviceMac);
        src.append(deviceOpenId);
        String sig = src.toString();

        DebugLog.logVerbose(logTag, "LoginRestCalls.getEmailSignature()");
        String sig2 = StringUtils.md5(sig);
        return sig2;
    }

    /**
     * Turns a null or empty session id into "_", so the header and the social signature never get
     * an empty value.
     */
    private static String getSessionId() {
        String s = SoapCalls.getSessionId();
        if (s == null || s.length() == 0) s = "_";
        return s;
    }

    /**
     * Maps 0 to "male", 1 to "female" and 2 to "both". Any other code gives null, which callers
     * then send as an empty string.
     */
    private static String genderName(int code) {
        String g = null;
        switch (code) {
            case 0:
                g = "male";
                break;
            case 1:
                g = "female";
                break;
            case 2:
                g = "both";
                break;
            default:
                break;
        }
        return g;
    }

    public static CallResult callApi(String call, String signature, boolean mandatorySessionId,
                                     String... params) {
        String loginBaseUrl = AppConfig.loginBaseUrl;
        // Only a leading "http:" is rewritten; an "https:" base or any other scheme is left as is.
        if (loginBaseUrl.startsWith("http:")) loginBaseUrl = loginBaseUrl.replaceFirst("http:"  , "https:" );
        String url = loginBaseUrl + "/api/1/"+call;
        DebugLog.logVerbose(logTag, url);

        if (params != null && params.length % 2 != 0) throw new RuntimeException("error in parameters count when calling "+call);

        String queryParams = buildQuery(call, params);

        CallResult result = post(url, signature, queryParams, mandatorySessionId);

        return result;
    }

    private static String buildQuery(String call, String... params) {
        StringBuilder b = new StringBuilder();
        appendParams(b, params);
        return b.toString();
    }


    /**
     * application_code always comes first and unencoded. Each pair then adds "&key=value", with
     * the key appended raw and the value URL-encoded as UTF-8 after null becomes empty. For
     * example, ("name","a b") gives "application_code=X&name=a+b".
     */
    private static void appendParams(StringBuilder url,String... params) {
        url.append("application_code=").append(AppConfig.applicationCode);

        try {
            if (params != null && params.length > 1) {
                // Stepping by two and stopping before the last index means a trailing key without
                // a value would be dropped. callApi rejects that case earlier.
                for (int i=0; i < params.length-1; i+=2) {
                    url.append("&");
                    url.append(params[i]).append("=");
                    url.append(URLEncoder.encode(StringUtils.nullToEmpty(params[i+1]), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when any IOException occurs while opening, writing or reading; otherwise
     * returns a CallResult, even for error statuses. Redirects are not followed, so a 3xx reply
     * comes back as its own status and body.
     */
    public static CallResult post(String url, String signature, String params, boolean sendSessionId) {
        HttpURLConnection con = null;

        try {
            URL myurl = new URL(url);

            if (!ServerConfigManager.getCurrentConfig().isCertificateValidationEnabled()) {
                TrustAllCerts.installTrustAllCerts();
            }

            con = (HttpURLConnection) myurl.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("POST");
            // The session_id header is added only when the caller asks for it; every call in this
            // class asks.
            if (sendSessionId) {
                con.setRequestProperty("session_id", getSessionId());
            }
            con.setRequestProperty("version", String.valueOf(53));
            con.setRequestProperty("signature", signature);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("charset", "utf-8");
            // The length is counted with the default charset, while writeBytes writes one low byte
            // per char. The two agree while the body is ASCII, as URL-encoded values are.
            con.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));

            RestCallHelper.addAppHeaders(con);

            con.setUseCaches(false);

            // The body must be written and the stream closed before readResponse asks for the
            // status code.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            CallResult result = readResponse(con);

            return result;
        } catch (IOException e) {
            Log.v(logTag, "exception: " + e.getMessage() +" "+ e.getClass().getName());
            e.printStackTrace();
            return null;
        } finally {
            // Runs after readResponse has read the whole body, so the connection is released only
            // once the reply is consumed.
            if (con != null) con.disconnect();
        }
    }


    /**
     * Fills statusCode and body. On an early return, body stays null, and statusCode stays -1 when
     * no code could be read.
     */
    private static CallResult readResponse(HttpURLConnection con) throws IOException {
        con.connect();

        CallResult result = new CallResult();
        try {
            result.statusCode = con.getResponseCode();
        } catch (IOException ex) {
            // Only an exception whose message names missing authentication challenges gets a
            // second getResponseCode attempt. Any other failure leaves statusCode at -1.
            if (ex.getMessage() != null && ex.getMessage().contains("No authentication challenges found")) {
                result.statusCode = con.getResponseCode();
            }
        }

        InputStream is;
        // Codes below 400 read the normal stream; this includes -1, for which the read may then
        // throw to post. Codes 400 and above read the error stream.
        try {
            is = result.statusCode < 400 ?
                    con.getInputStream() :
                    con.getErrorStream();
        } catch (FileNotFoundException e) {
            // A missing body is reported as a result with a status code and a null body, not as a
            // failure.
            return result;
        }
        // an error response without a body has no error stream
        if (is == null) {
            return result;
        }


        // InputStreamReader uses the platform default charset to decode the body.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        String line;
        StringBuffer response = new StringBuffer();
        // readLine drops each line ending and '\r' is appended instead, so "a\nb" becomes "a\rb\r"
        // and the body always ends with '\r' when it has any line.
        while ((line = rd.readLine()) != null) {
            DebugLog.logVerbose(logTag, line);
            response.append(line);
            response.append('\r');
        }
        rd.close();

        result.body = response.toString();

        return result;
    }

    /**
     * Result of one call: statusCode -1 means no code was read, and body is null when none was
     * read. sessionId, errorDetail and json are not filled by this class but travel through
     * parcelling.
     */
    public static class CallResult implements android.os.Parcelable {
        public int statusCode = -1;
        public String body;

        public String sessionId;
        public String errorDetail;

        public JSONObject json;

        public CallResult() { }

        /**
         * Reads the fields in the same order writeToParcel writes them. The empty strings that
         * stand for null become null again, so a real empty body also comes back as null. JSON
         * text is parsed again; text that fails to parse leaves json null.
         */
        private CallResult(Parcel in) {
            this.statusCode = in.readInt();

            this.body = in.readString();
            if (body.isEmpty()) body = null;

            this.sessionId = in.readString();
            if (sessionId.isEmpty()) sessionId = null;

            this.errorDetail = in.readString();
            if (errorDetail.isEmpty()) errorDetail = null;

            String json2 = in.readString();
            if (!json2.isEmpty()) {
                try {
                    json = new JSONObject(json2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes statusCode, body, sessionId, errorDetail and the JSON text, in that order,
         * writing each null as "". The order must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeInt(statusCode);
            out.writeString(body != null ? body : "");
            out.writeString(sessionId != null ? sessionId : "");
            out.writeString(errorDetail != null ? errorDetail : "");
            out.writeString(json != null ? json.toString() : "");
        }

        /**
         * The static CREATOR field that Android requires to rebuild a Parcelable from a Parcel,
         * here through the private constructor.
         */
        public static final Parcelable.Creator<CallResult> CREATOR = new Parcelable.Creator<CallResult>() {
            public CallResult createFromParcel(Parcel in) {
                return new CallResult(in);
            }

            public CallResult[] newArray(int size) {
                return new CallResult[size];
            }
        };
    }

}
