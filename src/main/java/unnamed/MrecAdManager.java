/*
 * Ad view cache for MREC banners. It reports itself as MREC to AdCache, builds each view as a
 * MoPubViewMrec and reads its cache size from server config; getInstance lazily creates one shared
 * instance.
 */
package unnamed;

import android.content.Context;
import android.content.MutableContextWrapper;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubViewMrec;

public class MrecAdManager extends AdCache {
    private static MrecAdManager instance;

    @Override
    protected boolean isMrec() {
        return true;
    }

    @Override
    protected MoPubView createAdView(Context context) {
        // Wrapping the context in a MutableContextWrapper allows a cached view's base context to
        // be replaced later through setBaseContext.
        MoPubView view = new MoPubViewMrec(new MutableContextWrapper(context));
        return view;
    }

    private MrecAdManager(){

    }

    @Override
    protected int getCacheSize() {
        return ServerConfigManager.getCurrentConfig().getMrecCacheSize();
    }

    public static MrecAdManager getInstance(){
        if(instance == null){
            instance = new MrecAdManager();
        }
        return instance;
    }
}
