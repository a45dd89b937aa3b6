/*
 * Shows a horizontally scrolling row of MoPub native ads mixed with placeholder views, and
 * rebuilds its child views whenever the ad adapter reports a change. setPlacement switches between
 * placement keys. It parks the current adapter in a static cache and reuses a cached adapter for
 * the new key; if there is none, it builds a new adapter around a placeholder list and starts
 * loading ads. The data-set observer drives rebuildViews, which recycles old children by view type
 * and shows a spinner until ads arrive. Detaching destroys the adapter and empties the cache, and
 * the saved key lets a later attach restore the placement.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.BelranixNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import unnamed.AppConfigManager;
import unnamed.DeviceUtils;
import unnamed.ItemListAdapter;
import unnamed.NativeAdBinders;
import unnamed.PixelUtils;

public class AdsCarrousel extends HorizontalScrollView {
	/**
	 * Shared by every carousel. The third constructor argument makes iteration follow access
	 * order, so the eldest entry is the least recently used. When a put grows the map to six
	 * entries, that eldest adapter is destroyed and dropped, which keeps at most five.
	 */
	private static LinkedHashMap<String, MoPubAdAdapter> adCache = new LinkedHashMap<String, MoPubAdAdapter>(5, 0.75f, true) {
		@Override protected boolean removeEldestEntry(Map.Entry<String, MoPubAdAdapter> eldest) {
			if (size() > 5) {
				eldest.getValue().destroy();
				return true;
			} else
				return false;
		}
	};
	
	private FrameLayout container;
	private LinearLayout itemsLayout;
	/**
	 * Read once from app config; the placeholder list always holds viewCount + 1 items.
	 */
	private int viewCount;
	private DataSetObserver observer;
	private MoPubAdAdapter adapter;
	private String cacheKey;
	/**
	 * Placement key saved by onDetachedFromWindow so onAttachedToWindow can rebuild the same
	 * placement.
	 */
	private String detachedKey;
	private int adMargin;
	private int fixedWidth;
	/**
	 * View type of each child of itemsLayout by index, written together with the children in
	 * rebuildViews; it is nulled on a placement change so views from another adapter are never
	 * recycled.
	 */
	private int[] itemViewTypes;

	public AdsCarrousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}

	public AdsCarrousel(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setFillViewport(true);
		container = new FrameLayout(getContext());
		addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		itemsLayout = new LinearLayout(getContext());
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		container.addView(itemsLayout, params);
		viewCount = AppConfigManager.getInstance().getConfig().getCarrouselItemCount();
		observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuildViews();
			}

			@Override
			public void onInvalidated() {
				itemsLayout.removeAllViews();
			}
		};
	}
	
	private void rebuildViews() {
		if (adapter != null) {
			// The adapter count only exceeds the viewCount + 1 placeholders once an ad has been
			// inserted. For example, with viewCount 3 a count of 4 keeps the spinner, and 5 or
			// more removes it.
			boolean ready = adapter.getCount() > viewCount + 1;

			// The tag lookup keeps repeated rebuilds from stacking several spinners.
			ProgressBar pb = (ProgressBar) container.findViewWithTag("native_progress");
			if (!ready) {
				if (pb == null) {
					ProgressBar progressBar = new ProgressBar(getContext());
					progressBar.setIndeterminate(true);
					progressBar.setTag("native_progress");
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					container.addView(progressBar, params);
				}
			} else {
				if (pb != null) {
					container.removeView(pb);
				}
			}
			
			List<Queue<View>> recycledViews = null;
			if (itemViewTypes != null) {
				recycledViews = new ArrayList<Queue<View>>();
				// Groups the old children into one queue per view type, growing the list until
				// index viewType exists.
				for (int i = 0; i < itemsLayout.getChildCount(); i++) {
					int viewType = itemViewTypes[i];
					while (recycledViews.size() <= viewType) {
						recycledViews.add(new LinkedList<View>());
					}
					recycledViews.get(viewType).add(itemsLayout.getChildAt(i));
				}
			}
			itemsLayout.removeAllViews();
			itemViewTypes = new int[adapter.getCount()];
			for (int i = 0; i < adapter.getCount(); i++) {
				int itemViewType = adapter.getItemViewType(i);
				itemViewTypes[i] = itemViewType;
				View recycledView = null;
				// A type not seen in the previous pass has no queue, so getView gets null and
				// creates a fresh view.
				if (recycledViews != null && recycledViews.size() > itemViewType) {
					recycledView = recycledViews.get(itemViewType).poll();
				}
				itemsLayout.addView(adapter.getView(i, recycledView, itemsLayout));
			}
		}
	}

	public void setPlacement(String fullKey, final int margin, int fixedWidth) {
		// A repeat call with the current key does nothing; fullKey must be non-null.
		if (fullKey.equals(cacheKey))
			return;

		itemViewTypes = null;
		adMargin = margin;
		this.fixedWidth = fixedWidth;
		if (adapter != null) {
			// Parking the outgoing adapter may evict and destroy the least recently used cached
			// one.
			adCache.put(cacheKey, adapter);
			adapter.unregisterDataSetObserver(observer);
			adapter = null;
		}
		scrollTo(0, 0);

		cacheKey = fullKey;
		// Removing rather than reading keeps the adapter on screen out of the cache, so an
		// eviction can never destroy it.
		adapter = adCache.remove(fullKey);

		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			adapter.notifyDataSetChanged();
			// A reused adapter keeps its loaded ads and only reloads if it holds none.
			if (!hasAds(adapter))
				reloadAds();
			return;
		}

		ItemListAdapter<Object> placeholdersAdapter = new PlaceholderAdapter(getContext());
		for (int i = 0; i < viewCount + 1; i++) {
			placeholdersAdapter.add(new Object());
		}

		final ViewBinder viewBinder = NativeAdBinders.createViewBinder(R.layout.native_ad_layout_carrousel);
		MoPubNativeAdPositioning.MoPubClientPositioning mopubAdPositioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
		// Fixed ad slot at position 1, then repeating every 2 positions, so ads land at 1, 3, 5
		// and alternate with placeholders.
		mopubAdPositioning.enableRepeatingPositions(2);
		mopubAdPositioning.addFixedPosition(1);
		final BelranixNativeAdRenderer adRenderer = new BelranixNativeAdRenderer(viewBinder, placeholdersAdapter) {
			@Override
			public void renderAdView(View view, NativeResponse response) {
				super.renderAdView(view, response);
				ViewGroup.MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
				// Tablets get 300dp; otherwise the ad is the carousel width less 54dp. The margin
				// is split across both sides with a 1px floor: 10 gives 5 each, and 1 gives 0,
				// which is raised to 1.
				params.width = DeviceUtils.isTablet() ? PixelUtils.dpToPx(300.0f) : AdsCarrousel.this.getWidth() - PixelUtils.dpToPx(54.0f);
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.leftMargin = Math.max(margin / 2, 1);
				params.rightMargin = Math.max(margin / 2, 1);
				view.setLayoutParams(params);
			}
		};

		adapter = new MoPubAdAdapter(getContext(), placeholdersAdapter, mopubAdPositioning);
		adapter.registerAdRenderer(adRenderer);
		adapter.registerDataSetObserver(observer);
		adapter.notifyDataSetChanged();
		reloadAds();
	}

	private boolean hasAds(MoPubAdAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isAd(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Reloads only on a real size change after a first non-zero size, so the initial layout
		// does not trigger a second load.
		if (adapter != null && (oldw != w || oldh != h) && oldw != 0 && oldh != 0) {
			reloadAds();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter == null && detachedKey != null) {
			String key = detachedKey;
			detachedKey = null;
			setPlacement(key, adMargin, fixedWidth);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			adapter.destroy();
			adapter = null;
			detachedKey = cacheKey;
			cacheKey = null;
		}
		// Because the cache is static, this also destroys adapters parked by other carousels.
		for (MoPubAdAdapter cached : adCache.values()) {
			cached.destroy();
		}
		adCache.clear();
	}

	private void reloadAds() {
		if (adapter != null) {
			scrollTo(0, 0);
			adapter.loadAds(AppConfigManager.getCurrentConfig().getCarrouselAdUnitId());
		}
	}

	/**
	 * Each placeholder spans the full height. Inner ones are 1px wide, and the first and last take
	 * fixedWidth, or 1px when it is not positive. For example, fixedWidth 40 with four items gives
	 * widths 40, 1, 1, 40.
	 */
	class PlaceholderAdapter extends ItemListAdapter<Object> {

		public PlaceholderAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new View(getContext());
			}
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					(position != 0 && position != getCount() - 1) ? 1 : (fixedWidth > 0 ? fixedWidth : 1),
							ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(p);
			return convertView;
		}
	}
}
