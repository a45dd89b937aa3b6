/*
 * Shows a flat list of gallery pictures as a grid inside a ListView. Each row is a horizontal
 * LinearLayout of square cells: three in portrait, five in landscape, sized from the screen width.
 * The items, cell views, clicks, filter, sections and selection all live in the wrapped
 * QuickGalleryAdapter. This adapter maps rows to item indices and forwards loader, listener,
 * scroll and filter calls to it, while a data set observer relays its changes so the list recounts
 * rows.
 */
package unnamed;

import android.app.Activity;
import com.branovan.android.R;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

public class GalleryGridAdapter extends ArrayAdapter implements AbsListView.OnScrollListener {
  private int columns;
  private int cellSize;
  private int rowCount;

  QuickGalleryAdapter imageAdapter;
  ImageViewLoader imageLoader;

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  public GalleryGridAdapter(Context context, int layout) {
    super(context, layout);

    // Determine number of columns currently
    final int orientation = context.getResources().getConfiguration().orientation;
    final boolean landscapeMode = orientation == Configuration.ORIENTATION_LANDSCAPE;

    // The column count is fixed when the adapter is built.
    if (landscapeMode) {
      columns = 5;
    } else {
      columns = 3;
    }

    cellSize = computeCellSize(context, columns);

    imageAdapter = new QuickGalleryAdapter(context, cellSize);

    // This relay makes changes in the inner adapter prompt the list view to recount and redraw its
    // rows.
    imageAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();

        GalleryGridAdapter.this.notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        super.onInvalidated();

        GalleryGridAdapter.this.notifyDataSetInvalidated();
      }
    });

    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
  }

  private int computeCellSize(Context context, int columns) {
    int separator = context.getResources().getDimensionPixelOffset(R.dimen.quick_gallery_grid_separator_width);

    int width = context.getResources().getDisplayMetrics().widthPixels;

    // Room is left for one separator before the first cell and one after each cell. Example: width
    // 1080, separator 6 and 3 columns give (1080 - 24) / 3 = 352; integer division can leave a few
    // pixels over, which actualWidth logs against width.
    int cellSize = (width - (columns + 1) * separator) / columns;

    int actualWidth = separator * (columns + 1) + cellSize * columns;

    DebugLog.logVerbose("examplechatmediabar", "size: "+cellSize+" "+separator+" "+actualWidth+" =?= "+width);

    return cellSize;
  }

  @Override
  public final int getCount() {
    int count = imageAdapter.getCount();

    // Ceiling division cached in rowCount: 7 items in 3 columns give 2 + 1 = 3 rows, and 0 items
    // give 0 rows.
    rowCount = (count / columns) + ((count % columns > 0) ? 1 : 0);

    return rowCount;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    ViewGroup row = (ViewGroup) view;

    if (row == null)
      row = createRow();

    fillRow(position, row);

    return row;
  }

  public GalleryItem getItemAt(int position) {
    return imageAdapter.getItemAt(position);
  }

  private void fillRow(int position, ViewGroup row) {
    // Row 2 with 3 columns covers items 6 to 8; with 7 items, the cells for 7 and 8 are hidden, so
    // the last row stays left-aligned.
    final int startIndex = position * columns;

    for (int i = 0; i < columns; i++) {
      View view = row.getChildAt(i);
      int index = startIndex + i;

      if (index >= imageAdapter.getCount()) {
        view.setVisibility(View.GONE);
      } else {
        view.setVisibility(View.VISIBLE);

        // The cell view is reused: the image adapter fills it in place and its returned view is
        // ignored.
        imageAdapter.getView(index, view, null);
      }
    }
  }

  private ViewGroup createRow() {
    int separator = AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.quick_gallery_grid_separator_width);

    LinearLayout layout = new LinearLayout(getContext());
    // The row height adds one separator for the top padding; the left padding plus each cell's
    // right margin match the spacing assumed in computeCellSize.
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellSize+separator);
    layout.setLayoutParams(params);
    layout.setBackgroundColor(0);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setPadding(separator, separator, 0, 0);

    LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(cellSize, cellSize);
    p2.setMargins(0,0,separator,0);

    for (int i = 0; i < columns; i++) {
      View v = imageAdapter.createItemView();

      v.setLayoutParams(p2);

      layout.addView(v);

      // clicks on a cell are handled by the image adapter
      v.setOnClickListener(imageAdapter);
    }

    return layout;
  }

  public void setImageLoader(ImageViewLoader imageLoader) {
    imageAdapter.setImageLoader(imageLoader);
    this.imageLoader = imageLoader;
  }

  public void setRemoteItems(List<RecentPicture> list) {
    imageAdapter.setRecentPictures(list);
  }

  public void setLocalItems(List<LocalPicture> list) {
    imageAdapter.setLocalPictures(list);
  }

  public void setPictureListener(PictureSelectionListener listener) {
    imageAdapter.setListener(listener);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    imageAdapter.onScrollStateChanged(view, scrollState);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    imageAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  public void setBucketFilter(String bucket) {
    imageAdapter.setFilter(bucket);
  }

  public QuickGalleryAdapter getImageAdapter() {
    return imageAdapter;
  }

  public List<Pair<String,Integer>> getBuckets() {
      return imageAdapter.getSections();
  }

  public void clearSelection() {
    imageAdapter.clearSelection();
  }
}
