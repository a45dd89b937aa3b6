/*
 * Fetches a native ad over HTTPS from the AppLovin ad endpoint, parses its XML reply, and exposes
 * the result as a StaticNativeAd. loadNativeAd resolves an SDK key from the extras or from the
 * application's manifest meta-data, then builds AppLovinForwardingNativeAd, whose constructor
 * reads the advertising id. loadAd runs requestAd on a new thread. There, buildUrl adds device and
 * user targeting, the response status picks the outcome, and a 200 reply is walked by
 * recursive-descent parse methods that fill title, text, images, rating, click URL and impression
 * trackers. Each listener callback made from the worker thread is posted through a Handler created
 * on the thread that called loadAd.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AdIdStore;
import unnamed.NetworkHelper;

public class AppLovinNative extends CustomEventNative {
    // All logs from this class are tagged with "AppLovin".
    private static final String TAG = "AppLovin";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
            @NonNull final CustomEventNativeListener customEventNativeListener,
            @NonNull final Map<String, Object> localExtras,
            @NonNull final Map<String, String> serverExtras) {
        // The key comes from the "sdk_key" entry of serverExtras when present, and otherwise from
        // the "applovin.sdk.key" manifest meta-data.
        String sdkKey = null;

        try {
            if (serverExtras.containsKey("sdk_key")) {
                sdkKey = serverExtras.get("sdk_key");
            } else {
                sdkKey = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("applovin.sdk.key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Each load gets its own impression tracker and click handler; prepare attaches them to
        // the ad view and clear detaches them.
        AppLovinForwardingNativeAd appLovinForwardingNativeAd = new AppLovinForwardingNativeAd(context,
                sdkKey, customEventNativeListener, new ImpressionTracker(context), new NativeClickHandler(context));
        appLovinForwardingNativeAd.loadAd();
    }

    static class AppLovinForwardingNativeAd extends StaticNativeAd {
        private final String sdkKey;
        private final String idfa; // advertising id

        private Context context;
        private CustomEventNativeListener customEventNativeListener;
        private ImpressionTracker impressionTracker;
        private NativeClickHandler nativeClickHandler;

        AppLovinForwardingNativeAd(Context context, String sdkKey,
                CustomEventNativeListener customEventNativeListener,
                ImpressionTracker impressionTracker,
                NativeClickHandler nativeClickHandler) {
            this.context = context;

            this.sdkKey = sdkKey;

            this.customEventNativeListener = customEventNativeListener;
            this.impressionTracker = impressionTracker;
            this.nativeClickHandler = nativeClickHandler;

            // Read once per ad. If it is null, the listener is failed right here in the
            // constructor, and loadAd then sees the same null and returns, so the failure is
            // reported once.
            this.idfa = AdIdStore.getInstance().getAdvertisingId();
            if (idfa == null) {
                this.customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
        }

        public void loadAd() {
            if (idfa == null) {
                return;
            }

            // Created on the calling thread, which therefore needs a Looper; every Runnable posted
            // through it runs back on that thread.
            final Handler handler = new Handler();

            // The HTTP request and the parsing both block, so they run on a plain background
            // thread instead of the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAd(handler);
                }
            }).start();
        }

        @Override
        public void prepare(@NonNull final View view) {
            impressionTracker.addView(view, this);
            // Both helpers receive this ad together with the view, and clear undoes both
            // registrations for the same view.
            nativeClickHandler.setOnClickListener(view, this);
        }

        @Override
        public void clear(@NonNull final View view) {
            impressionTracker.removeView(view);
            nativeClickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            impressionTracker.destroy();
        }

        @Override
        public void recordImpression(@NonNull final View view) {
            notifyAdImpressed();
        }

        @Override
        public void handleClick(@NonNull final View view) {
            notifyAdClicked();
            // The destination comes from an Action element of type "click" and stays unset if the
            // reply had none.
            nativeClickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);
        }

        private void requestAd(final Handler handler) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = buildUrl();
                connection = (HttpURLConnection) url.openConnection();
                // Status 204 means no ad and maps to NETWORK_NO_FILL. Any other non-200 status,
                // e.g. 500, maps to SERVER_ERROR_RESPONSE_CODE without the body being read.
                final int statusCode = connection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    postFailure(handler, NativeErrorCode.NETWORK_NO_FILL);
                } else if (statusCode != HttpURLConnection.HTTP_OK) {
                    postFailure(handler, NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                } else {
                    inputStream = connection.getInputStream();
                    // Parsing runs on this worker thread and writes the ad's fields directly; the
                    // loaded callback is posted only after the whole document has been read.
                    parseNastDocument(inputStream);
                    // Every successfully parsed ad gets the "centerFit" extra set to true.
                    addExtra("centerFit", true);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onNativeAdLoaded(AppLovinForwardingNativeAd.this);
                        }
                    });
                }
            } catch (IOException e) {
                // Connection and read failures become CONNECTION_ERROR, while malformed XML
                // becomes UNSPECIFIED.
                e.printStackTrace();
                postFailure(handler, NativeErrorCode.CONNECTION_ERROR);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                postFailure(handler, NativeErrorCode.UNSPECIFIED);
            } finally {
                // Runs on every path; the stream or the connection may still be null if the
                // failure came before they were opened.
                NetworkHelper.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Keeps failure callbacks on the Handler's thread, the same thread that receives
         * onNativeAdLoaded.
         */
        private void postFailure(final Handler handler, final NativeErrorCode errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    customEventNativeListener.onNativeAdFailed(errorCode);
                }
            });
        }

        private void parseNastDocument(InputStream inputStream) throws XmlPullParserException, IOException {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // With namespace processing off, tags are matched by their plain names; passing a null
            // encoding lets the parser detect it from the stream.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);
            // Moves to the root start tag past any prolog or whitespace; parseNastTag then
            // requires that root to be NAST.
            xmlPullParser.nextTag();
            parseNastTag(xmlPullParser);
        }

        private void parseNastTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "NAST");
            // Each element parser loops until its own END_TAG. Child handlers consume input
            // through their own end tag, so the next END_TAG seen here belongs to this element,
            // and text between children is skipped.
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String tagName = xmlPullParser.getName();
                // Any child of NAST other than Ad is skipped along with its whole subtree.
                if (tagName.equals("Ad")) {
                    parseAdTag(xmlPullParser);
                } else {
                    skipTag(xmlPullParser);
                }
            }
        }

        private void parseAdTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Ad");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String tagName = xmlPullParser.getName();
                // Assets, Actions and Trackers may appear in any order, and any other child is
                // skipped.
                if (tagName.equals("Assets")) {
                    parseAssetsTag(xmlPullParser);
                } else if (tagName.equals("Actions")) {
                    parseActionsTag(xmlPullParser);
                } else if (tagName.equals("Trackers")) {
                    parseTrackersTag(xmlPullParser);
                } else {
                    skipTag(xmlPullParser);
                }
            }
        }

        private void parseAssetsTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Assets");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String tagName = xmlPullParser.getName();
                if (tagName.equals("Image")) {
                    parseImageTag(xmlPullParser);
                } else if (tagName.equals("Text")) {
                    parseTextTag(xmlPullParser);
                } else {
                    skipTag(xmlPullParser);
                }
            }
        }

        private void parseImageTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Image");
            // The element must hold exactly one text node, the URL, between its tags. An empty
            // element fails the TEXT check with an XmlPullParserException, which requestAd reports
            // as UNSPECIFIED.
            final String imageType = xmlPullParser.getAttributeValue(null, "type");

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.TEXT, null, null);
            final String imageUrlString = xmlPullParser.getText();

            // Type "main" sets the main image and "icon" sets the icon; an image of any other type
            // is read through and ignored.
            if (imageType.equals("main")) {
                setMainImageUrl(imageUrlString);
            } else if (imageType.equals("icon")) {
                setIconImageUrl(imageUrlString);
            }

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.END_TAG, null, "Image");
        }

        private void parseTextTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Text");
            final String textType = xmlPullParser.getAttributeValue(null, "type");

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.TEXT, null, null);
            final String text = xmlPullParser.getText();

            // Types headline, main and cta fill the title, the body text and the call to action;
            // any other type except rating is ignored.
            if (textType.equals("headline")) {
                setTitle(text);
            } else if (textType.equals("main")) {
                setText(text);
            } else if (textType.equals("cta")) {
                setCallToAction(text);
            } else if (textType.equals("rating")) {
                // The rating is kept only when it is positive; for example, "4.5" sets 4.5 stars,
                // while "0" leaves the rating unset.
                Double rating = Double.parseDouble(text);
                if (rating > 0) {
                    setStarRating(rating);
                }
            }

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.END_TAG, null, "Text");
        }

        private void parseActionsTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Actions");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String tagName = xmlPullParser.getName();
                if (tagName.equals("Action")) {
                    parseActionTag(xmlPullParser);
                } else {
                    skipTag(xmlPullParser);
                }
            }
        }

        private void parseActionTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Action");
            final String actionType = xmlPullParser.getAttributeValue(null, "type");

            xmlPullParser.next();
            // Unlike Image and Text, no TEXT check is made before reading; the value is used only
            // when the type is click.
            final String actionValue = xmlPullParser.getText();
            if (actionType.equals("click")) {
                setClickDestinationUrl(actionValue);
            }

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.END_TAG, null, "Action");
        }

        private void parseTrackersTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Trackers");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String tagName = xmlPullParser.getName();
                if (tagName.equals("Tracker")) {
                    parseTrackerTag(xmlPullParser);
                } else {
                    skipTag(xmlPullParser);
                }
            }
        }

        private void parseTrackerTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Tracker");
            final String trackerType = xmlPullParser.getAttributeValue(null, "type");

            xmlPullParser.next();
            final String trackerValue = xmlPullParser.getText();
            // Only trackers of type impression are recorded.
            if (trackerType.equals("impression")) {
                addImpressionTracker(trackerValue);
            } else if (trackerType.equals("click")) {
            }

            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.END_TAG, null, "Tracker");
        }

        /**
         * Consumes an element and its whole subtree by counting nesting depth. Entered at X in X
         * containing Y: Y's start raises depth to 2, Y's end lowers it to 1, and X's end reaches
         * 0. That leaves the parser on X's END_TAG, so the caller's next() moves on to the
         * following sibling.
         */
        private void skipTag(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }

            int depth = 1;
            while (depth != 0) {
                switch (xmlPullParser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        }

        private URL buildUrl() throws MalformedURLException {
            // The query carries the SDK key, package name, device model and brand, the advertising
            // id, and the nast format that parseNastDocument expects.
            final Uri.Builder urlBuilder = Uri.parse("https://a.applovin.com/ad").buildUpon();
            urlBuilder.appendQueryParameter("sdk_key", sdkKey);
            urlBuilder.appendQueryParameter("package_name", context.getPackageName());
            urlBuilder.appendQueryParameter("platform", "android");
            urlBuilder.appendQueryParameter("idfa", idfa);
            urlBuilder.appendQueryParameter("format", "nast");
            urlBuilder.appendQueryParameter("size", "NATIVE");
            urlBuilder.appendQueryParameter("model", Build.MODEL);
            urlBuilder.appendQueryParameter("brand", Build.BRAND);

            // extract year of birth, sex and language
            User currentUser = UserService.getCurrentUser();
            // 1900 is added to the birthday's getYear(); for example, a getYear() of 90 sends
            // yob=1990.
            urlBuilder.appendQueryParameter("yob", Integer.toString(1900 + currentUser.getBirthdayDate().getYear()));
            // Gender is sent as the single letter the user reports, and language as the default
            // locale's language code, e.g. "en".
            urlBuilder.appendQueryParameter("gender", Character.toString(currentUser.getSexFirstLetter()));
            urlBuilder.appendQueryParameter("language", Locale.getDefault().getLanguage());

            return new URL(urlBuilder.build().toString());
        }
    }
}
