/*
 * Presents another adapter's rows with insert rows mixed in, and PositionMapper decides which list
 * positions are inserts and where each other position falls in the wrapped data. Each per-position
 * method first asks isInsertPosition, then either handles the insert itself or forwards to the
 * wrapped adapter at the mapped item position. Subclasses draw inserts through getInsertView and
 * can hook reset.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * This adapter wraps another adapter and inserts arbitrary views at evenly
 * spaced intervals. It also implements ItemPositionAdapter so that positions
 * that include the inserts can be mapped back to positions in the wrapped data.
 * 
 */
public abstract class WrappedListAdapter extends BaseAdapter implements ItemPositionAdapter, StickyListHeadersAdapter {

	protected Adapter wrappedAdapter;
	protected Activity activity;
	protected PositionMapper mapper;
	private final DataSetObserver observer;

	public WrappedListAdapter(Activity activity, ListAdapter wrappedAdapter, int firstIndex, int interval, int maxAds, int insertOffset) {
		super();
		this.activity = activity;
		this.wrappedAdapter = wrappedAdapter;
		this.mapper = new PositionMapper(firstIndex, interval, maxAds);
		this.mapper.setInsertOffset(insertOffset);

		// Forwards the wrapped adapter's change and invalidate events, so the list refreshes
		// whenever the wrapped data does.
		this.observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		wrappedAdapter.registerDataSetObserver(this.observer);
	}

	@Override
	public int toItemPosition(int position) {
		return mapper.toItemPosition(position);
	}

	@Override
	public int getCount() {
		// Example: firstIndex 2, interval 5, no ad limit and 10 wrapped items give 10 + 1 + (10 -
		// 2) / 4 = 13 rows.
		return mapper.toListPosition(wrappedAdapter.getCount());
	}

	protected boolean isInsertPosition(int position) {
		return mapper.isInsertPosition(position, wrappedAdapter.getCount());
	}

	@Override
	public long getItemId(int position) {
		// Inserts get the negated position as their id, so the insert at position 7 has id -7.
		return isInsertPosition(position) ? -position : wrappedAdapter.getItemId(toItemPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		// Inserts use the one type number past the wrapped types: with wrapped types 0 and 1 the
		// insert is type 2, which is why getViewTypeCount adds one and recycled insert views only
		// come back to inserts.
		return isInsertPosition(position) ? wrappedAdapter.getViewTypeCount() : wrappedAdapter.getItemViewType(toItemPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return isInsertPosition(position) ? getInsertView(position, convertView, parent) : wrappedAdapter.getView(toItemPosition(position), convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return isInsertPosition(position) ? null : wrappedAdapter.getItem(toItemPosition(position));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Header calls map the list position to a wrapped item position. wrappedAdapter must implement
		// StickyListHeadersAdapter, or the cast throws.
		return ((StickyListHeadersAdapter) wrappedAdapter).getHeaderView(toItemPosition(position), convertView, parent);
	}

	@Override
	public long getHeaderId(int position) {
		return ((StickyListHeadersAdapter) wrappedAdapter).getHeaderId(toItemPosition(position));
	}
	
	public void setInterval(int i) {
		// Only a real change notifies the list, so setting the same interval again does not
		// trigger a refresh.
		if (mapper.getInterval() != i) {
			mapper.setInterval(i);
			this.notifyDataSetChanged();
		}
	}

	// ABSTRACT METHODS AND MEMBERS IMPLEMENTED IN SUBCLASSES

	protected abstract View getInsertView(int position, View convertView, ViewGroup parent);

	@Override
	public boolean hasStableIds() {
		return (wrappedAdapter.hasStableIds());
	}

	/**
	 * Empty hook; both subclasses call super before clearing their own insert state.
	 */
	public void reset() {
	}
}
