/*
 * Stand-in replacement for the StickyListHeaders library (se.emilsjolander.stickylistheaders): a
 * FrameLayout around a ListView that keeps the current section's header pinned at the top.
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Each section's header is shown above its first row; once that row's top leaves the list, the
 * header stays pinned over the top until the next section's header pushes it away.
 */
public class StickyListHeadersListView extends FrameLayout {

	/** Told when the pinned header shows another section, and when it goes. */
	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);

		void onStickyHeaderRemoved(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	private final ListView list;
	private SectionAdapter adapter;
	private AbsListView.OnScrollListener scrollListener;
	private OnStickyHeaderChangedListener headerListener;
	/** The pinned header view (kept for reuse while hidden), its row and section. */
	private View pinned;
	private int pinnedPosition = -1;
	private Long pinnedId;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updatePinnedHeader();
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		headerListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void addHeaderView(View v) {
		list.addHeaderView(v);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		removePinnedHeader();
		if (pinned != null) {
			removeView(pinned);
			pinned = null;
		}
		this.adapter = adapter == null ? null : new SectionAdapter(adapter);
		list.setAdapter(this.adapter);
	}

	public ListView getWrappedList() {
		return list;
	}

	public void setSelection(int position) {
		list.setSelection(position);
	}

	public void smoothScrollToPosition(int position) {
		list.smoothScrollToPosition(position);
	}

	public int getLastVisiblePosition() {
		return list.getLastVisiblePosition();
	}

	private boolean isSectionStart(int position) {
		return position == 0 || adapter.inner.getHeaderId(position) != adapter.inner.getHeaderId(position - 1);
	}

	/** Pins the header of the first visible row's section unless that header is in full view. */
	private void updatePinnedHeader() {
		int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
		View firstChild = list.getChildAt(0);
		if (adapter == null || firstChild == null || first < 0 || first >= adapter.getCount()
				|| (isSectionStart(first) && firstChild.getTop() >= list.getPaddingTop())) {
			removePinnedHeader();
			return;
		}
		long id = adapter.inner.getHeaderId(first);
		if (pinnedId == null || pinnedId != id) {
			View header = adapter.inner.getHeaderView(first, pinned, this);
			if (header != pinned) {
				if (pinned != null) {
					removeView(pinned);
				}
				pinned = header;
				addView(pinned, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
			}
			pinned.setVisibility(VISIBLE);
			pinnedId = id;
			pinnedPosition = first;
			if (headerListener != null) {
				headerListener.onStickyHeaderChanged(this, pinned, first, id);
			}
		}
		// The next section's header pushes the pinned one up.
		int offset = 0;
		for (int i = 1; i < list.getChildCount() && first + i < adapter.getCount(); i++) {
			if (isSectionStart(first + i)) {
				offset = Math.min(0, list.getChildAt(i).getTop() - pinned.getHeight());
				break;
			}
		}
		pinned.setTranslationY(offset + list.getPaddingTop());
	}

	private void removePinnedHeader() {
		if (pinnedId != null) {
			long id = pinnedId;
			pinnedId = null;
			pinned.setVisibility(GONE);
			if (headerListener != null) {
				headerListener.onStickyHeaderRemoved(this, pinned, pinnedPosition, id);
			}
		}
	}

	/** The app's adapter with each section's header put above the section's first row. */
	private class SectionAdapter extends BaseAdapter {

		final StickyListHeadersAdapter inner;

		SectionAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		/** A vertical row holding the header (child 0, section starts only) and the app's row view. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View oldHeader = null;
			View oldItem = null;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				oldItem = row.getChildAt(row.getChildCount() - 1);
				oldHeader = row.getChildCount() > 1 ? row.getChildAt(0) : (View) row.getTag();
				row.removeAllViews();
			}
			if (isSectionStart(position)) {
				View header = inner.getHeaderView(position, oldHeader, row);
				detach(header);
				row.addView(header);
			} else {
				// A row without header keeps its header view for reuse.
				row.setTag(oldHeader);
			}
			View item = inner.getView(position, oldItem, row);
			detach(item);
			row.addView(item);
			return row;
		}

		/** Rows may hand out the same view again, still held by an older row. */
		private void detach(View view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}
}
