/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): a list adapter that mixes native ads into
 * the app's adapter. No ad ever loads, so it passes the app's rows through unchanged and tells its
 * observers whenever the app's adapter changes.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Wraps the app's adapter; holds no ads. */
public class MoPubAdAdapter extends BaseAdapter {

	private final ListAdapter originalAdapter;
	private final DataSetObserver originalObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MoPubAdAdapter(Context context, ListAdapter originalAdapter,
			MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
		this.originalAdapter = originalAdapter;
		originalAdapter.registerDataSetObserver(originalObserver);
	}

	public void registerAdRenderer(MoPubAdRenderer renderer) {
	}

	/** Loads nothing: there is no ad to place. */
	public void loadAds(String adUnitId) {
	}

	public void loadAds(String adUnitId, RequestParameters requestParameters) {
	}

	public void refreshAds(ListView listView, String adUnitId) {
	}

	public void clearAds() {
	}

	/** Stops following the app's adapter. */
	public void destroy() {
		originalAdapter.unregisterDataSetObserver(originalObserver);
	}

	public boolean isAd(int position) {
		return false;
	}

	/** The app adapter's position of a row: the same, as no ads are inserted. */
	public int getOriginalPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return originalAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return originalAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return originalAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return originalAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return originalAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return originalAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return originalAdapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return originalAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return originalAdapter.isEnabled(position);
	}
}
