package unnamed;

import android.content.Context;
import com.branovan.android.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Lays out the emoticons as rows in a ListView, with as many cells per row as fit the list's
 * current width.
 */
public class PhotoGridController {

	/**
	 * Static, so every controller shares these sizes and each new controller overwrites them with
	 * its own context's density.
	 */
	private static int cellSize;
	private static int cellSpacing;

	private ListView listView;
	private PhotoGridAdapter adapter;

	/**
	 * Create PhotoGridController
	 * 
	 * @param parentView - view containing the ListView
	 * @param listViewId - view ID of the ListView
	 */
	public PhotoGridController(View parentView, EmojiCallback listener, int listViewId) {
		Context context = parentView.getContext();
		PhotoGridController.cellSize = ViewUtils.dpToPx(30.0F, context);
		PhotoGridController.cellSpacing = ViewUtils.dpToPx(10.0F, context);

		this.listView = (ListView) parentView.findViewById(listViewId);

		// build list
		adapter = new PhotoGridAdapter(context, listener);
		this.listView.setAdapter(adapter);
	}

	/**
	 * Refresh layout.
	 */
	public void refresh() {
		// Call this after layout. Before that the width is 0, which gives 0 columns and an empty
		// list.
		adapter.setColumns(computeColumns(listView));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each cell takes its size plus spacing on both sides. For example, at 2x density the cell is
	 * 60 px and the spacing 20 px, so 100 px per column, and a 720 px wide list gives 7 columns.
	 */
	private int computeColumns(View view) {
		return view.getWidth() / (cellSize + 2 * cellSpacing);
	}

	public interface GridListener {
		void onTouchDown();
		void onTouchUp();
	}

	/**
	 * One adapter item is one row of emoticons, not one emoticon. The item for a row is just the
	 * row index.
	 */
	static class PhotoGridAdapter extends ArrayAdapter implements View.OnClickListener {
        private EmojiCallback listener;

        private int columns;
		private int getColumns() {
			return columns;
		}
		public void setColumns(int columns) {
			if (this.columns != columns) {
				this.columns = columns;
			}
		}

        @Override
        public Object getItem(int position) {
            return getPhotoId(position);
        }

		public PhotoGridAdapter(Context context, EmojiCallback listener) {
			super(context, -1);
            this.listener = listener;
		}

        @Override
        public int getCount() {
			// Rows are rounded up so a partial last row still shows. For example, 100 emoticons at
			// 7 columns gives 15 rows. Zero columns gives no rows, which avoids dividing by zero.
			return getColumns() == 0 ? 0 : (int) Math.ceil((float) SmileEmoticons.getCount() / getColumns());
		}

		public Integer getPhotoId(int row) {
			return Integer.valueOf(row);
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout cell = (LinearLayout) convertView;
			if (cell == null || cell.getChildCount() != getColumns()) {
				cell = new LinearLayout(getContext());
				cell.setOrientation(LinearLayout.HORIZONTAL);
				// A row is built again when the column count changed since it was made.
				addRowCells(cell);
			}
			// bind
			bindRow(cell, row);
			return cell;
		}

        /**
         * Cells past the last emoticon are cleared of image and click listener, so a recycled row
         * shows no stale emoticon and cannot select one.
         */
        public void bindRow(LinearLayout cell, int row) {
			for (int i = 0; i < cell.getChildCount(); i++) {
				int cellPosition = (getColumns() * row) + i;
				ImageView imageView = (ImageView) cell.getChildAt(i);
				if (cellPosition < SmileEmoticons.getCount()) {
                    imageView.setImageBitmap(SmileEmoticons.loadEmoticonBitmap(getContext(), cellPosition));
                    // The tag carries the emoticon string that onClick passes to the listener.
                    imageView.setTag(SmileEmoticons.getEmoticon(cellPosition));
                    imageView.setOnClickListener(this);
				} else {
					imageView.setImageDrawable(null);
					imageView.setOnClickListener(null);
				}
			}
		}

        public void addRowCells(LinearLayout cell) {
			// add cells to row
			for (int i = 0; i < getColumns(); i++) {
				ImageView imageView = new ImageView(cell.getContext());
				// keep the image's aspect ratio when scaling
				imageView.setAdjustViewBounds(true);
                imageView.setBackgroundResource(R.drawable.generic_transparent_item_background);
				/**
				 * LayoutParam's width should be 0 because we will use weight
				 * parameter to adjust width.
				 */
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, cellSize);
				layoutParams.setMargins(cellSpacing, cellSpacing, cellSpacing, 0);
				layoutParams.weight = 1;
				cell.addView(imageView, layoutParams);
			}
		}

        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            if (tag != null && listener != null) {
                listener.onEmojiSelected(tag);
            }
        }

	}

}
