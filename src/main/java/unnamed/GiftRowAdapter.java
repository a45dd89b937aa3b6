package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftRowAdapter extends ArrayAdapter{
	
	private int rowHeight;
	private final int itemSize;
	private final int itemMargin;
	private int columns;
	private final LayoutInflater inflater;
	private ImageViewLoader imageLoader;
	private GiftListener giftSelectListener;
	private final List<Gift> gifts = new ArrayList<Gift>();
	public GiftRowAdapter(Context context) {
		// The resource id is never used because getView builds the rows itself.
		super(context, -1);
		this.rowHeight = context.getResources().getDimensionPixelOffset(R2.Dimens.chat_media_gift_row_height);;
		// Uses the row-height dimension, so the cells are square and as tall as the row.
		this.itemSize = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_gift_row_height);
		this.itemMargin = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_gift_row_margin);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	public void setGifts(@NonNull List<Gift> gifts) {
		this.gifts.clear();
		this.gifts.addAll(gifts);
		Log.v("chatmediabar", "number of rows: " + getCount());
		this.notifyDataSetChanged();
	}
		
	@Override
	public int getCount() {
		// Rows are gifts / columns, rounded up: 10 gifts in 4 columns give 3 rows. With 0 columns
		// there are no rows, which avoids division by zero.
		return columns == 0 ? 0 : (int)Math.ceil((float)gifts.size() / (float)columns);
	}
	
	public Gift getGift(int position) {
		return gifts.get(position);
	}
	
	private View.OnClickListener onGiftClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Requires a select listener to be set before any cell is tapped.
			giftSelectListener.onGiftSelected(((GiftItemViews)v.getTag()).gift);
			
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup viewGroup = (ViewGroup)convertView;
		// Recycled rows keep the cell count they were built with, and bindRow expects it to equal
		// the current column count.
		if(convertView == null || viewGroup.getChildCount() != columns) {
			viewGroup = new LinearLayout(getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
			viewGroup.setLayoutParams(params);
			((LinearLayout)viewGroup).setOrientation(LinearLayout.HORIZONTAL);
			addItemViews(viewGroup);
		}
		bindRow(viewGroup, position);
		return viewGroup;
	}
	
	public void bindRow(ViewGroup row, int position) {
		for (int i = 0; i < columns; i++) {
			// For example, row 2 with 4 columns and i = 1 gives gift 9.
			int index = (columns) * position + i;
			View child = row.getChildAt(i);
			GiftItemViews holder = (GiftItemViews)child.getTag();
			if(index < gifts.size()) {
				Gift gift = getGift(index);
				imageLoader.loadIntoWithProgress(holder.image, gift.getGiftUrlFull(), holder.progress);
				holder.priceWrapper.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.price.setText("" + gift.getPoints());
				holder.gift = gifts.get(index);
				child.setOnClickListener(onGiftClick);
			} else {
				// Cells past the last gift are hidden and made unclickable.
				holder.gift = null;
				holder.priceWrapper.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				child.setOnClickListener(null);
			}
		}
	}
	
	private void addItemViews(ViewGroup row) {
		for (int i = 0; i < columns; i++) {
			// Inflated without a parent; the layout params are supplied by addView below.
			View view = inflater.inflate(R2.Layouts.gift_store_item_for_media_bar, null);
			GiftItemViews views = new GiftItemViews();
			views.image = (ImageView)view.findViewById(R2.Ids.gift_store_item_image);
			views.price = (TextView)view.findViewById(R2.Ids.gift_store_item_price);
			views.progress = (ProgressBar)view.findViewById(R2.Ids.gift_store_item_progress);
			views.progress.setVisibility(View.GONE);
			views.priceWrapper = view.findViewById(R2.Ids.gift_store_item_price_wrapper);
			view.setTag(views);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			params.setMargins(itemMargin, 0, itemMargin, 0);
			// Equal weight spreads the cells evenly across the row.
			params.weight = 1.0f;
			row.addView(view, params);
		}
		
	}
	
	/**
	 * Does not notify observers, so callers must refresh the adapter themselves.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public void setGiftSelectListenerField(GiftListener listener) {
		this.giftSelectListener = listener;	
	}

	public void setImageLoaderField(ImageViewLoader imageLoader) {
		this.imageLoader = imageLoader;
		
	}

}
