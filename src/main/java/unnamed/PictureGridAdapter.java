/*
 * Shows pictures as a grid by making each list row hold `columns` picture cells, so the list
 * counts rows while the underlying items stay pictures. Each row is a horizontal LinearLayout
 * whose children alternate cell and spinner, which bindRow relies on when it reads children 2i and
 * 2i+1. In backstage mode with the add tile shown, grid index 0 becomes the add tile and every
 * real picture moves up one, a shift that getCount, getPicture and bindRow all apply. Thumbnails
 * are requested through putImage with this adapter as the listener, and setImage fills the cell
 * when its bitmap arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belranix.android.connector.Picture;
import com.branovan.android.R;

import java.util.List;

public class PictureGridAdapter extends ImageListAdapter implements ImageListener {
	/**
	 * screenWidth is read once in the constructor and sets every cell's size in createRow.
	 */
	private int columns, screenWidth;
	private View.OnClickListener itemClickListener;
	private boolean backstageMode = false;
	private boolean showAddTile = false;
	private boolean secretFlag = false;
	private int rowCount;
	private Bitmap placeholderBitmap = null;

	@Override
	public Object getItem(int position) {
		return getPicture(position);
	}

	/**
	 * getContext() must be an Activity, since the display width comes from its window manager; any
	 * other Context fails the cast.
	 */
	public PictureGridAdapter(Context context, int textViewResourceId, List<Picture> items, int columns, View.OnClickListener clickListener) {
		super(context, textViewResourceId, items);
		this.columns = columns;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;

		this.itemClickListener = clickListener;
	}

	@Override
	public final int getCount() {
		// Rows are the picture count divided by columns, rounded up: 7 pictures in 3 columns give
		// 2 full rows plus 1 for the remainder, 3 in all; adding the tile makes 8, still 3 rows.
		int base = super.getCount();
		if (backstageMode && showAddTile) base++;
		int count = base / columns;
		count += (base % columns > 0 ? 1 : 0);
		rowCount = count;
		return rowCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup row = (ViewGroup) convertView;

		if (row == null) {
			row = createRow();
		}
		bindRow(position, row);
		return row;
	}

	/**
	 * position here is a grid index, not a row; with the add tile shown, 0 means the tile and
	 * returns null, and 5 reads item 4.
	 */
	public Picture getPicture(int position) {
		if (backstageMode && showAddTile) {
			if (position == 0) return null;
			else return (Picture) super.getItem(position - 1); // offset for the add tile (position 0)
		} else {
			return (Picture) super.getItem(position);
		}
	}

	private void bindRow(int position, ViewGroup row) {
		// Row 2 with 3 columns covers grid indexes 6, 7 and 8.
		int offset = position * columns;

		for (int i = 0; i < columns; i++) {
			SquareView cell = (SquareView) row.getChildAt(i * 2);
			ProgressBar progBar = (ProgressBar) row.getChildAt(i * 2 + 1);

			int count = super.getCount();
			if (backstageMode && showAddTile) count++;

			// Cells past the last picture become INVISIBLE rather than GONE, so they still take up
			// their space in the row.
			if (offset + i >= count) {
				progBar.setVisibility(View.GONE);
				cell.setVisibility(View.INVISIBLE);
			} else {

				if (backstageMode && showAddTile && (offset + i == 0)) {
					cell.setBackgroundResource(R.drawable.add_backstage_picture);
					progBar.setVisibility(View.GONE);
					cell.setVisibility(View.VISIBLE);
				} else if (backstageMode && !secretFlag && !showAddTile) {
					cell.setBackgroundResource(R.drawable.secret_image_65);
					progBar.setVisibility(View.GONE);
					cell.setVisibility(View.VISIBLE);
				} else {

					Picture p = getPicture(offset + i);
					// The _tn80 variant is asked for first, with _tn65 as the fallback URL.
					String preferredUrl = p.getUrl() + "_tn80.jpg";
					String backupUrl = p.getUrl() + "_tn65.jpg";

					// The placeholder bitmap is decoded once and shared by every later request.
					if (placeholderBitmap == null) {
						placeholderBitmap = ImageUtils.decodeResource(cell.getContext().getResources(), R.drawable.default_picture_bg50);
					}

					putImage(new ImageRequest(cell, preferredUrl)
							.setBackupUrl(backupUrl)
							.setPlaceholder(placeholderBitmap)
							.setProgressBar(progBar)
							.setListener(this));
				}

				// The tag is the picture's index in the items, so with the add tile shown the tile
				// gets -1 and the next cell 0.
				int selectedPicture = offset + i;
				if (backstageMode && showAddTile) {
					selectedPicture = selectedPicture - 1; // offset by 1
				}
				cell.setTag(Integer.valueOf(selectedPicture));
			}
		}
	}

	private ViewGroup createRow() {

		// Calculate width of a cell based on the screen
		int double_space = AppUtils.dpToPx(5); // 5dp gap between cells
		// For example, a 1080 px screen, a 10 px gap and 3 columns give (1080 - 10*4) / 3 = 346
		// before pxToDp.
		int cellSize = AppUtils.pxToDp((screenWidth - (double_space * (columns + 1))) / columns, AppController.getApp().getApplicationContext());

		// Fill the row with a cell and a progress bar for each column
		LinearLayout row = new LinearLayout(getContext());
        // cellSize is in dp, so it goes back to pixels here; the row is one cell high plus one
        // gap.
        AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(cellSize) + double_space);
        // The later call with CENTER replaces this BOTTOM gravity.
        row.setGravity(Gravity.BOTTOM);
        row.setLayoutParams(lparams);
        row.setBackgroundColor(Color.TRANSPARENT);

		row.setGravity(Gravity.CENTER);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The first cell and spinner get no left margin and every later one gets a one-gap left
		// margin, so the gaps sit between columns.
		LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layPar.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams layParProg = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layParProg.setMargins(double_space, 0, 0, 0);

		LinearLayout.LayoutParams layParIV = new LinearLayout.LayoutParams(AppUtils.dpToPx(cellSize), AppUtils.dpToPx(cellSize));
		layParIV.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams layParIVProg = new LinearLayout.LayoutParams(AppUtils.dpToPx(cellSize), AppUtils.dpToPx(cellSize));
		layParIVProg.setMargins(double_space, 0, 0, 0);

		for (int i = 0; i < columns; i++) {
			SquareView photo = new SquareView(getContext());
			photo.setSize(cellSize); // Set size of image
			photo.setOnClickListener(itemClickListener); // Set click handler event for image
			photo.setLayoutParams((i == 0) ? layPar : layParProg); // Cells after the first get a left margin
			// A new row starts with hidden cells and visible spinners, so only spinners show until
			// bindRow or setImage makes a cell visible.
			photo.setVisibility(View.GONE); // By default we make it not visible
			row.addView(photo); // Add the cell to the row

			// Loading spinner for the cell
			ProgressBar progBar = new ProgressBar(getContext());
			progBar.setIndeterminate(true);
			progBar.setLayoutParams((i == 0) ? layParIV : layParIVProg);
			progBar.setMinimumHeight(cellSize);
			progBar.setMinimumWidth(cellSize);
			row.addView(progBar);
		}
		return row;
	}

	@Override
	public void setImage(ImageRequest request, Bitmap result, boolean localCacheHit, boolean downloaded) {
		// Runs when a requested image arrives; the spinner is hidden first if the request carried
		// one.
		if (request.progressBar != null) {
			request.progressBar.setVisibility(View.GONE);
		}

		SquareView photo = (SquareView) request.view;
		Resources res = photo.getContext().getResources();
		// The black border drawable is the bottom layer, and the bitmap is drawn over it.
		Drawable[] layers = new Drawable[2];
		layers[0] = res.getDrawable(R.drawable.image_black_border);
		layers[1] = new BitmapDrawable(result);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		photo.setBackgroundDrawable(layerDrawable);
		photo.setVisibility(View.VISIBLE);
	}
}
