/*
 * Decides how a list view shows native ads and installs the matching adapter. Callers configure it
 * with the chained setters and then call setAdapterWithAds, setStickyAdapterWithAds or
 * applyAdapter. Each of these picks one of three modes: items wrapped in an AdRowAdapter, items
 * wrapped in a MoPubAdAdapter, or the plain adapter. The flags isWrapping and adsActive record
 * that choice, and getOriginalPosition and clearOnDisable read them, so a mode method must run
 * first. Lifecycle calls are passed on to whichever adapter exists.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.BelranixNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.branovan.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AdManager 
{
    private boolean fallbackEnabled = false;
    private boolean nativeEnabled = false;
    private MoPubAdAdapter moPubAdapter;
    private MoPubStaticNativeAdRenderer belranixRenderer;
    private ViewBinder viewBinder;
    private String adUnitId;

    private Activity activity;
    private AdRowAdapter wrappedAdapter;
    private String styleName = null;
    /**
     * A negative value adds no fixed slot in attachAdapter; the value is also handed unchanged to
     * the AdRowAdapter constructors.
     */
    private int fixedPosition = 1;
    /**
     * Zero or less turns ads off entirely, because canShowAds requires a positive interval; in
     * MoPub mode a positive value also sets the repeat spacing.
     */
    private int repeatInterval = 0;
    private int layoutId;
    private int startPosition = 0;
    private int itemOffset;

    /**
     * True only while the MoPubAdAdapter mode is installed; every mode method clears it and
     * isWrapping before choosing.
     */
    private boolean adsActive = false;
    private boolean isWrapping = false;
    /**
     * Counts loadAds calls that passed the ad check and found an adapter, and drives the load
     * throttle.
     */
    private int requestCount = 0;

    /**
     * Used as the modulus in loadAds; attachAdapter overwrites it from server config each time it
     * builds an adapter.
     */
    private int frequency = 5;

    public AdManager(){
    }

    public AdManager setActivity(Activity activity){
        this.activity = activity;
        return this;
    }

    public AdManager setFixedPosition(int fixedPosition) {
        this.fixedPosition = fixedPosition;
        return this;
    }

    public AdManager setRepeatInterval(int repeatInterval){
        this.repeatInterval = repeatInterval;
        return this;
    }

    public AdManager setStartPosition(int startPosition){
        this.startPosition = startPosition;
        return this;
    }

    public AdManager setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public AdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdManager setNativeEnabled(boolean enabled) {
        nativeEnabled = enabled;
        return this;
    }

    public AdManager setFallbackEnabled(boolean enabled) {
        fallbackEnabled = enabled;
        return this;
    }

    public AdManager setStyleName(String styleName){
        this.styleName = styleName;
        return this;
    }

    public AdManager setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
        return this;
    }

    /**
     * Builds the MoPub wrapper around the given adapter. Positioning comes from repeatInterval and
     * fixedPosition, the static renderer is bound to layoutId and the adapter's image loader, and
     * the video renderer is added last. Sticky-header adapters get a StickyAdAdapter so the list
     * keeps its header support.
     */
    private void attachAdapter(ImageListAdapter adapter){

        viewBinder = createViewBinder(layoutId);
        MoPubNativeAdPositioning.MoPubClientPositioning positioning = new MoPubNativeAdPositioning.MoPubClientPositioning();

        if (repeatInterval > 0) {
            positioning.enableRepeatingPositions(repeatInterval);
        }

        if(fixedPosition >= 0) {
            positioning.addFixedPosition(fixedPosition);
        }

        belranixRenderer = new BelranixNativeAdRenderer(viewBinder, adapter.getImageLoader());

        if(adapter instanceof StickyListHeadersAdapter){
            moPubAdapter = new StickyAdAdapter(activity, (StickyListHeadersAdapter)adapter, positioning);
        }
        else {
            moPubAdapter = new MoPubAdAdapter(activity, adapter, positioning);
        }

        moPubAdapter.registerAdRenderer(belranixRenderer);

        buildVideoRenderer();
        frequency = ServerConfigManager.getCurrentConfig().getNativeAdFrequency();
    }

    private void buildVideoRenderer() {
        MediaViewBinder binder = new MediaViewBinder.Builder(R.layout.native_ad_video_layout)
                .mediaLayoutId(R.id.native_ad_video)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text).build();

        MoPubVideoNativeAdRenderer renderer = new MoPubVideoNativeAdRenderer(binder);
        moPubAdapter.registerAdRenderer(renderer);
    }

    /**
     * Maps the ad title, text, call-to-action button and a "source" extra to fixed view ids inside
     * the given layout.
     */
    public static ViewBinder createViewBinder(int layoutId){
        return new ViewBinder.Builder(layoutId)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_action_btn)
                .addExtra("source", R.id.native_ad_source)
                .build();

    }

    /**
     * Throttles ad requests. With frequency 5, requests go out at counts 0, 1, 5, 10 and so on.
     * Counts 2 to 4 load only if the adapter already holds an ad.
     */
    public void loadAds(){

        if(shouldShowAds() && moPubAdapter != null){

            // load on the first requests, on every frequency-th request, or when the list already holds ads
            boolean shouldLoad = requestCount <= 1 || requestCount % frequency == 0;

            if(!shouldLoad){
                // Any ad row already in the list forces a load, so a list that shows ads is never
                // skipped by the throttle.
                for(int i = 0,count = moPubAdapter.getCount(); i < count; i++){
                    if(moPubAdapter.isAd(i)){
                        shouldLoad = true;
                        break;
                    }
                }
            }

            if(shouldLoad) {
                DebugLog.logVerbose("MoPub-native", "loading ads... " + adUnitId);
                moPubAdapter.loadAds(adUnitId, AdTargeting.createRequestParameters());
            }

            requestCount ++;
        }
    }

    public void clearAds() {
        // Unlike loadAds and refreshAds, this does not check shouldShowAds, so it also clears ads
        // after they become disallowed.
        if(moPubAdapter != null) {
            DebugLog.logVerbose("MoPub-native", "clear ads... " + AppConfig.debugInfo);
            moPubAdapter.clearAds();
        }
    }

    public void refreshAds(ListView adapterView){
        if(shouldShowAds() && moPubAdapter != null) {
            DebugLog.logVerbose("MoPub-native", "refreshing ads... " + adUnitId);
            moPubAdapter.refreshAds(adapterView, adUnitId);
        }
    }

    /**
     * Clears both mode flags and takes the first mode that applies: wrapped ad rows, MoPub
     * wrapping, or the plain adapter.
     */
    public void setAdapterWithAds(AdapterView adapterView, ImageListAdapter adapter) {

        isWrapping = false;
        adsActive = false;
        if(useWrappedAdapter()) {
            isWrapping = true;

            AdRowAdapter oldAdapter = wrappedAdapter;
            wrapAdapter(adapter);

            adapterView.setAdapter(wrappedAdapter);

            if(oldAdapter != null){
                oldAdapter.reset();
            }
        }
        else if(shouldShowAds()){
            adsActive = true;
            // A fresh MoPubAdAdapter is built on every call that reaches this branch, whereas
            // applyAdapter reuses an existing one.
            attachAdapter(adapter);
            adapterView.setAdapter(moPubAdapter);
        }
        else{
            adapterView.setAdapter(adapter);
        }
    }

    /**
     * Applies the same mode choice as setAdapterWithAds to a sticky-header list. In the plain
     * branch the adapter is cast to StickyListHeadersAdapter, so it must implement that interface
     * or the cast throws.
     */
    public void setStickyAdapterWithAds(StickyListHeadersListView adapterView, ImageListAdapter adapter) {
        isWrapping = false;
        adsActive = false;

        if(useWrappedAdapter()) {
            isWrapping = true;

            AdRowAdapter oldAdapter = wrappedAdapter;
            wrapAdapter(adapter);
            adapterView.setAdapter(wrappedAdapter);

            if(oldAdapter != null){
                oldAdapter.reset();
            }
        }
        else if(shouldShowAds()){
            adsActive = true;
            attachAdapter(adapter);
            adapterView.setAdapter((StickyListHeadersAdapter) moPubAdapter);
        }
        else{
            adapterView.setAdapter((StickyListHeadersAdapter) adapter);
        }
    }

    /**
     * Discards any previous AdRowAdapter and builds a new one. It is an MrecAdAdapter when
     * fallback is off and the server enables MREC list ads. Otherwise it is a NativeBannerAdapter
     * that uses styleName as its ad unit id and small banners when fallback is on.
     */
    private void wrapAdapter(ListAdapter adapter) {

        if(wrappedAdapter != null){
            wrappedAdapter.reset();
            wrappedAdapter = null;
        }

        // Filled from server config only when it is still null, so later calls keep that value
        // unless setStyleName replaces it.
        if(styleName == null){
            styleName = ServerConfigManager.getCurrentConfig().getListAdUnitId();
        }

        if (!fallbackEnabled && ServerConfigManager.getCurrentConfig().isMrecListAdsEnabled()) {
            wrappedAdapter = new MrecAdAdapter(activity, adapter, fixedPosition, repeatInterval, startPosition, itemOffset);
        } else {
            wrappedAdapter = new NativeBannerAdapter(activity, adapter, fixedPosition, repeatInterval, startPosition, itemOffset);
            ((NativeBannerAdapter) wrappedAdapter).setAdUnitId(styleName);
            ((NativeBannerAdapter) wrappedAdapter).setBackgroundRes(R.color.background);
            ((NativeBannerAdapter) wrappedAdapter).setSmallBanner(fallbackEnabled);
        }
    }
    /**
     * Wrapped mode needs all of the following: ads allowed, native enabled and the server switch
     * on. It also needs either a KitKat or newer device or the server's force flag.
     */
    public boolean useWrappedAdapter() {
        return shouldShowAds()
                && nativeEnabled
                && ServerConfigManager.getCurrentConfig().isWrappedListAdsEnabled()
                && (ServerConfigManager.getCurrentConfig().isWrappedAdsForceEnabled()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * Replaces the list's adapter only when the current one is of the wrong kind, and returns
     * whether it did. For example, in MoPub mode with a MoPubAdAdapter already installed, it only
     * sets adsActive and returns false. When ads become disallowed, a MoPubAdAdapter is swapped
     * back for the plain adapter, but an installed AdRowAdapter is left in place.
     */
    public boolean applyAdapter(ListView listView, Adapter currentAdapter, ListAdapter adapter){
        boolean adapterChanged = false;

        adsActive = false;
        isWrapping = false;

        if(useWrappedAdapter()){
            if(!(currentAdapter instanceof AdRowAdapter)){
                wrapAdapter(adapter);
                adapterChanged = true;
                listView.setAdapter(wrappedAdapter);
            }

            isWrapping = true;
        }
        else if(shouldShowAds() && (moPubAdapter != null || adapter instanceof ImageListAdapter)){
            if(!(currentAdapter instanceof MoPubAdAdapter)){
                if(moPubAdapter == null){
                    attachAdapter((ImageListAdapter) adapter);
                }
                adapterChanged = true;
                listView.setAdapter(moPubAdapter);
            }

            adsActive = true;
        }
        else{
            if(currentAdapter instanceof MoPubAdAdapter){
                adapterChanged = true;
                listView.setAdapter(adapter);
            }
        }

        return adapterChanged;
    }

    private boolean shouldShowAds(){
        return canShowAds(repeatInterval);
    }

    /**
     * Ads need a positive repeat interval, no VIP subscription, the AppConfig flag off and no
     * server ad-free flag. Being static, it can be checked without an instance.
     */
    public static boolean canShowAds(int repeatInterval){
        boolean vipSubscribed = PremiumUtils.isVipSubscribed();
        return repeatInterval > 0
                && !vipSubscribed
                && !AppConfig.isBoyahoyPlus
                && !ServerConfigManager.getCurrentConfig().isAdFree();
    }

    public void destroy() {
        if(moPubAdapter != null){
            moPubAdapter.destroy();
        }
    }

    /**
     * Maps a list row back to its index in the plain adapter for the active mode. In MoPub mode a
     * row that maps to -1 falls back to the row above. For example, if row 3 gives -1 and row 2
     * maps to item 2, item 2 is returned.
     */
    public int getOriginalPosition(int position){
        if(isWrapping && wrappedAdapter != null){
            return wrappedAdapter.toItemPosition(position);
        }
        else if(adsActive){
            int originalPosition = moPubAdapter.getOriginalPosition(position);
            if(originalPosition == -1){
                originalPosition = moPubAdapter.getOriginalPosition(position - 1);
            }

            return originalPosition;
        }
        return position;
    }

    /**
     * First drops ads that were shown but are no longer allowed, such as after a VIP subscription,
     * then resumes the AdRowAdapter.
     */
    public void onResume(Activity activity){
        clearOnDisable();
        onActivityState(activity, false);
    }

    /**
     * Acts only when a mode was active and ads are now disallowed. The AdRowAdapter is kept but
     * its interval is set to 0 and it is refreshed. Both flags are cleared, so getOriginalPosition
     * then returns positions unchanged.
     */
    private void clearOnDisable(){
        if(hasWrapper() && !shouldShowAds()){
            if(adsActive && moPubAdapter != null){
                moPubAdapter.clearAds();
                adsActive = false;
            }

            if(isWrapping && wrappedAdapter != null){
                wrappedAdapter.setInterval(0);
                wrappedAdapter.notifyDataSetChanged();
                isWrapping = false;
            }
        }
    }

    private boolean hasWrapper(){
        return isWrapping || adsActive;
    }

    /**
     * Passes the activity only to the AdRowAdapter; the MoPub adapter gets no call here.
     */
    public void onActivityState(Activity activity, boolean stopOnly){
        if(wrappedAdapter != null){
            wrappedAdapter.onResume(activity);
        }
    }

    /**
     * onPause resets the AdRowAdapter, while onStop calls its onPause, so the lifecycle names here
     * and there do not line up one to one.
     */
    public void onPause() {
        if(wrappedAdapter != null){
            wrappedAdapter.reset();
        }
    }

    public void onStop(Activity activity) {
        if(wrappedAdapter != null){
            wrappedAdapter.onPause(activity);
        }
    }

    public void resetPositions() {
        if(wrappedAdapter != null){
            wrappedAdapter.setInterval(0);
        }
    }

    /**
     * Passes the row position as the AdRowAdapter's interval, the same setter that resetPositions
     * drives with 0.
     */
    public void notifyItemPosition(int position) {
        if(wrappedAdapter != null){
            wrappedAdapter.setInterval(position);
        }
    }
}
