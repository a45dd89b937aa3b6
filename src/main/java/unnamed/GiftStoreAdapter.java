/*
 * Binds Gift items to store cells showing a point price and a thumbnail loaded with a progress
 * bar. Each cell's GiftItemViews holder also keeps the bound gift, which GiftRowsAdapter's click
 * listener reads back from the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.Gift;
import com.branovan.android.R;

public class GiftStoreAdapter extends ImageListAdapter<Gift> {

    private LayoutInflater inflater;

    /**
     * Returning true opts this adapter into the animation the superclass offers for image loads.
     */
    @Override
    protected boolean shouldAnimate() {
        return true;
    }

    public GiftStoreAdapter(Context context) {
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Gift gift = getItem(position);
        GiftItemViews views;
        if (v == null) {
            v = inflater.inflate(R.layout.gift_store_item, null);
            views = new GiftItemViews();
            views.image = (ImageView) v.findViewById(R.id.gift_store_item_image);
            views.price = (TextView) v.findViewById(R.id.gift_store_item_price);
            views.progress = (ProgressBar) v.findViewById(R.id.gift_store_item_progress);
            views.priceWrapper = v.findViewById(R.id.gift_store_item_price_wrapper);

            v.setTag(views);
        }

        views = (GiftItemViews) v.getTag();

        views.price.setText(gift.getPoints() + "");
        views.priceWrapper.setVisibility(View.VISIBLE);

        // The thumbnail URL is the gift URL plus _tn.gif; the progress bar is passed with the
        // image view, and 5dp is converted to pixels for the request.
        ImageRequest request = new ImageRequest(views.image, gift.getGiftUrl() + "_tn.gif", null, views.progress, null, 0, true,
                AppUtils.dpToPx(5), false, null);
        putImage(request);
        views.gift = gift;
        return v;
    }
}
