package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Overrides all necessary methods to enable the library sticky headers and ads to play nice together.
 */
public class StickyAdAdapter extends MoPubAdAdapter implements StickyListHeadersAdapter {
    /**
     * Same adapter given to super, kept under its sticky-header type for the header calls.
     */
    private StickyListHeadersAdapter mStickyAdAdapter;

    public StickyAdAdapter(final Activity activity, StickyListHeadersAdapter adapter, MoPubNativeAdPositioning.MoPubClientPositioning clientPositioning) {
        super(activity, adapter, clientPositioning);
        mStickyAdAdapter = adapter;
    }

    /**
     * The list position is mapped to the wrapped adapter's position.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        return mStickyAdAdapter.getHeaderView(getOriginalPosition(position), convertView, parent);
    }

    /**
     * Also mapped to the wrapped adapter's position.
     */
    @Override
    public long getHeaderId(final int position) {
        return mStickyAdAdapter.getHeaderId(getOriginalPosition(position));
    }
}
