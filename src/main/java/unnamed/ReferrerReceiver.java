/*
 * Receives the install-referrer broadcast, parses the referrer as a URL query string and records
 * its adref, invite uid and inv_id through the AdReferrer singleton, then sends the installed
 * event and marks it sent in private preferences. Referrers containing "inv_id" are URL-decoded
 * once before parsing, while others are parsed as they arrive. A missing adref is recorded as
 * "ORGANIC", and the whole referrer is kept when it is not blank.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ReferrerReceiver extends BroadcastReceiver {
    public ReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getExtras().getString("referrer");
        DebugLog.logVerbose("skoutref", "ANDROID INSTALL REFERRER ADREF RECEIVER");
        DebugLog.logVerbose("skoutref", "Referrer is: " + referrer);

        handleReferrer(referrer, context);
        try {
            // The preference flag is written only after sendInstalledEvent returns without
            // throwing; any exception is logged and the flag stays unset.
            InstallEventTracker.sendInstalledEvent();
            AppController.getApp().getApplicationContext().getSharedPreferences("BELRANIX", Context.MODE_PRIVATE).edit().putBoolean("has_sent_installed_event", true).apply();
        }
        catch (Exception e) {
            DebugLog.logBelranixError("skouterror", "e: " + e.getMessage());
        }
    }

    public static void handleReferrer(String referrer, Context context) {
        List<NameValuePair> queryParams;
        // Such referrers are decoded first, so a form like "uid%3D5%26inv_id%3D9" splits into the
        // pairs uid=5 and inv_id=9; other referrers are parsed as is.
        if (referrer.contains("inv_id")) {
            queryParams = parseDecodedReferrer(referrer);
        }
        else {

            queryParams = parseReferrer(referrer);

        }


        String invite_uid = null;
        String invite_id = null;
        String adref = null;
        String androidId = DeviceIds2.getAndroidId(context);


        // queryParams is null when parsing failed; then no fields are found and the adref falls
        // back to "ORGANIC".
        if (queryParams != null) {
            int paramCount = 1;
            for (NameValuePair param : queryParams) {
                DebugLog.logVerbose("skoutref", "param " + paramCount + ": " + param.getName() + ": " + param.getValue());
                paramCount++;
                // Names are matched exactly and case-sensitively; when a name repeats, its last
                // value wins.
                if (param.getName() != null) {
                    if (param.getName().equals("adref")) {
                        adref = param.getValue();
                        DebugLog.logVerbose("skoutref", "adref: " + adref);
                    }
                    if (param.getName().equals("uid")) {
                        invite_uid = param.getValue();
                        DebugLog.logVerbose("skoutref", "uid: " + invite_uid);
                    }
                    if (param.getName().equals("inv_id")) {
                        invite_id = param.getValue();
                        DebugLog.logVerbose("skoutref", "inv_id: " + invite_id);
                    }
                }
            }
        }

        if (adref != null) {
            DebugLog.logVerbose("skoutref", "adref: " + adref + ", androidId: " + androidId);
            AdReferrer.getInstance().setAdref(adref, androidId);
        }
        else {
            DebugLog.logVerbose("skoutref", "adref is null, androidId: " + androidId);
            AdReferrer.getInstance().setAdref("ORGANIC", androidId);
        }
        // Invite info is stored only when both uid and inv_id are present.
        if (invite_uid != null && invite_id != null) {
            DebugLog.logVerbose("skoutref", "received invite info: uid=" + invite_uid + ", inv_id=" + invite_id);
            AdReferrer.getInstance().setInvite(invite_uid, invite_id);
        }

        // Stored whether or not any known parameter was found.
        if (!StringUtils.isBlank(referrer)) {
            DebugLog.logVerbose("skoutref", "whole referrer string: " + referrer);
            AdReferrer.getInstance().setReferrerString(referrer);
        }
    }

    public static List<NameValuePair> parseReferrer(String referrer) {
        List<NameValuePair> params = null;
        try {
            // The referrer is appended as the query of a placeholder URL so URLEncodedUtils can
            // split it into name-value pairs and decode each with UTF-8; characters not allowed in
            // a URI, such as a space, raise URISyntaxException and the method returns null.
            URI uri = new URI("http://example.com?" + referrer); /* dummy url */
            String eApkg  = StandardCharsets.UTF_8.name();
            params = URLEncodedUtils.parse(uri, eApkg);
        } catch (URISyntaxException e1) {
            DebugLog.logBelranixError("skouterror", "could not parse referrer string");
        }

        return params;
    }



    public static List<NameValuePair> parseDecodedReferrer(String referrer) {
        List<NameValuePair> params = null;
        try {
            String referrer_decoded;
            String referrer_orig = referrer;
            // By the charset's standard name "UTF-8"; "UTF_8", the enum constant's name, is not one.
            referrer_decoded = URLDecoder.decode(referrer_orig, StandardCharsets.UTF_8.name());
            DebugLog.logDebug("skoutref", "decoded str: " + referrer_decoded);
            URI uri = new URI("http://example.com?" + referrer_decoded); /* dummy url */
            String eApkg  = StandardCharsets.UTF_8.name();
            params = URLEncodedUtils.parse(uri, eApkg);
        } catch (Exception e) {
            DebugLog.logBelranixError("skouterror", "could not parse referrer string");
        }

        return params;
    }
}
