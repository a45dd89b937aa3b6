/*
 * Adapts a Google Mobile Ads native content ad to the CustomEventNative contract. loadNativeAd
 * picks an ad unit id, rejects an empty one, and hands off to AdMobForwardingNativeAd. That class
 * builds an AdLoader, targets the request with the current user's gender, birthday and last known
 * location, and starts the load. A loaded content ad is stored, and its assets are copied into the
 * StaticNativeAd fields before the listener's onNativeAdLoaded fires; load errors become
 * NativeErrorCode values. prepare must run before clear, because clear expects the wrapper view
 * that prepare inserts as the first child of the ad view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.Map;

import unnamed.DebugLog;
import unnamed.StringUtils;

public class AdMobNative extends CustomEventNative {
    private static final String TAG = "AdMobNative";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
            @NonNull final CustomEventNativeListener listener,
            @NonNull final Map<String, Object> serverExtras,
            @NonNull final Map<String, String> localExtras) {

        // The default id is used unless localExtras carries an "adUnitId" key; serverExtras is not
        // consulted. If that key maps to null or an empty string, the check below fails the load
        // with a configuration error.
        String storeId = "YOUR_ADMOB_AD_UNIT_ID";
        if (localExtras.containsKey("adUnitId")) {
            storeId = localExtras.get("adUnitId");
        }

        if (StringUtils.isEmpty(storeId)) {
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            DebugLog.logBelranixError(TAG, "Empty AdMob Native ad unit!");
            return;
        }

        DebugLog.logDebug(TAG, "Requesting AdMob Native with ad unit " + storeId);
        // Each load gets its own ImpressionTracker, which prepare later registers with the ad view
        // together with this ad.
        new AdMobForwardingNativeAd(context, storeId, listener, new ImpressionTracker(context)).loadAd();
    }

    static class AdMobForwardingNativeAd extends StaticNativeAd {

        /**
         * Used both to build the AdLoader and to create the NativeContentAdView wrapper in
         * prepare.
         */
        private Context context;
        private String adUnitId;

        /**
         * Null until onContentAdLoaded stores the loaded ad; buildAd and prepare both read it, so
         * they depend on a successful load having happened first.
         */
        private NativeContentAd nativeContentAd;

        private CustomEventNativeListener customEventNativeListener;
        private ImpressionTracker impressionTracker;

        public AdMobForwardingNativeAd(Context context, String adUnitId,
                CustomEventNativeListener customEventNativeListener,
                ImpressionTracker impressionTracker) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.customEventNativeListener = customEventNativeListener;
            this.impressionTracker = impressionTracker;
        }

        public void loadAd() {
            // The loader asks only for content ads, and it asks for image asset URLs rather than
            // downloaded images, which is why buildAd reads getUri() from the logo and the images.
            AdLoader adLoader = new AdLoader.Builder(context,
                    adUnitId)
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            DebugLog.logDebug(TAG, "onContentAdLoaded");
                            // Stored before buildAd runs so that buildAd and any later prepare
                            // read the same ad.
                            AdMobForwardingNativeAd.this.nativeContentAd = nativeContentAd;
                            buildAd();
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            DebugLog.logDebug(TAG, "onAdFailedToLoad, error code: " + errorCode);
                            // Google error codes are translated one by one, e.g.
                            // ERROR_CODE_NO_FILL becomes NETWORK_NO_FILL; both internal errors and
                            // any unrecognised code become UNSPECIFIED.
                            switch (errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    customEventNativeListener
                                            .onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    customEventNativeListener.onNativeAdFailed(
                                            NativeErrorCode.NETWORK_INVALID_REQUEST);
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    customEventNativeListener
                                            .onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    customEventNativeListener
                                            .onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                                    break;
                                default:
                                    customEventNativeListener
                                            .onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                                    break;
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            DebugLog.logDebug(TAG, "onAdOpened");
                            // Opening the ad is reported as a click, because this adapter attaches
                            // no click listener of its own.
                            notifyAdClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            DebugLog.logDebug(TAG, "onAdClosed");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            DebugLog.logDebug(TAG, "onAdLeftApplication");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(true).build()).build();

            // The loader is already built, but without a current user the request is never sent
            // and the listener gets UNSPECIFIED instead.
            User currentUser = UserService.getCurrentUser();
            if (currentUser == null) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
            // map the app's sex codes onto AdRequest's gender constants
            int userGender = AdRequest.GENDER_UNKNOWN;
            // For example, getSexInt() of 2 gives GENDER_MALE, 1 gives GENDER_FEMALE, and any
            // other value such as 0 keeps GENDER_UNKNOWN.
            if (currentUser.getSexInt() == 2) {
                userGender = AdRequest.GENDER_MALE;
            } else if (currentUser.getSexInt() == 1) {
                userGender = AdRequest.GENDER_FEMALE;
            }

            AdRequest.Builder requestBuilder = new AdRequest.Builder().setGender(userGender)
                    .setBirthday(currentUser.getBirthdayDate());
            // Location is optional; with no last known location the request carries only gender
            // and birthday.
            Location lastLocation = LocationService.getLastLocation();
            if (lastLocation != null) {
                requestBuilder.setLocation(lastLocation);
            }
            adLoader.loadAd(requestBuilder.build());
        }

        @Override
        public void prepare(@Nullable View view) {
            // The view is cast to ViewGroup, so the root of the ad layout must be a ViewGroup.
            ViewGroup mainContent = (ViewGroup) view;
            // wrap the existing children in a NativeContentAdView so AdMob can track them
            NativeContentAdView nativeContentAdView = new NativeContentAdView(context);
            // Taking index 0 each time moves the children in their original order, so the layout
            // looks the same inside the wrapper.
            while (mainContent.getChildCount() > 0) {
                View child = mainContent.getChildAt(0);
                mainContent.removeViewAt(0);
                nativeContentAdView.addView(child);
            }
            // After the loop the wrapper is the root's only child, and clear relies on finding it
            // at index 0.
            mainContent.addView(nativeContentAdView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // findViewById searches all descendants, so these asset views are still found after
            // being moved into the wrapper.
            nativeContentAdView.setBodyView(mainContent.findViewById(R.id.native_ad_text));
            nativeContentAdView.setCallToActionView(mainContent.findViewById(R.id.native_ad_action_btn));
            nativeContentAdView.setHeadlineView(mainContent.findViewById(R.id.native_ad_title));
            nativeContentAdView.setImageView(mainContent.findViewById(R.id.native_ad_main_image));
            nativeContentAdView.setLogoView(mainContent.findViewById(R.id.native_ad_icon_image));

            nativeContentAdView.setNativeAd(nativeContentAd);
            // The outer view, not the wrapper, goes to the impression tracker; clear removes that
            // same view.
            impressionTracker.addView(view, this);
        }

        @Override
        public void clear(@Nullable View view) {
            ViewGroup mainContent = (ViewGroup) view;
            // move the children back out of the NativeContentAdView added in prepare()
            NativeContentAdView nativeContentAdView = ((NativeContentAdView) mainContent.getChildAt(0));
            while (nativeContentAdView.getChildCount() > 0) {
                View child = nativeContentAdView.getChildAt(0);
                nativeContentAdView.removeViewAt(0);
                mainContent.addView(child);
            }
            // Once its children are back in order, the empty wrapper is removed, so a later
            // prepare starts again from the original layout.
            mainContent.removeView(nativeContentAdView);
            impressionTracker.removeView(view);
        }

        @Override
        public void destroy() {
            // The single tracker created in loadNativeAd serves every view passed to prepare, so
            // destroying it ends impression tracking for this ad.
            impressionTracker.destroy();
        }

        @Override
        public void recordImpression(@NonNull final View view) {
            notifyAdImpressed();
        }

        private void buildAd() {
            // Headline and body are converted without checks; the remaining assets are optional
            // and are tested for null or empty first.
            setTitle(nativeContentAd.getHeadline().toString());
            setText(nativeContentAd.getBody().toString());

            if (!isNullOrEmpty(nativeContentAd.getCallToAction())) {
                setCallToAction(nativeContentAd.getCallToAction().toString());
            }
            if (!isNullOrEmpty(nativeContentAd.getAdvertiser())) {
                // When present, the advertiser name is exposed as the extra "source" rather than
                // through a dedicated setter.
                addExtra("source", nativeContentAd.getAdvertiser().toString());
            }
            if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getUri() != null) {
                setIconImageUrl(nativeContentAd.getLogo().getUri().toString());
            }

            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                // Only the first image is used; for example, three images set the main image to
                // the first one's URL.
                setMainImageUrl(nativeContentAd.getImages().get(0).getUri().toString());
            }

            // The listener is told about the ad only after every available asset has been copied
            // in.
            customEventNativeListener.onNativeAdLoaded(this);
        }

        /**
         * Null and zero-length text are treated alike, so empty optional assets are skipped.
         */
        private boolean isNullOrEmpty(CharSequence cs) {
            return cs == null || cs.length() == 0;
        }
    }
}
