/*
 * Lists gift categories, each row showing a header with the category name and gift count above a
 * horizontal list of that category's gifts. Every inflated row keeps its own GiftStoreAdapter in a
 * RowHolder, refilled on bind when the first gift differs. Tapping a gift passes it to the hosting
 * BuyGifts activity.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belranix.android.activities.BuyGifts;
import com.belranix.android.connector.Gift;
import com.belranix.android.widgets.horizontalview.HorizontalListView;
import com.branovan.android.R;

import java.util.ArrayList;

public class GiftRowsAdapter extends ArrayAdapter<Pair<GiftItem, ArrayList<Gift>>> {

    private LayoutInflater inflater;
    private BuyGifts buyGiftsActivity;

    public GiftRowsAdapter(Context context) {
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a BuyGifts activity; any other context fails this cast.
        buyGiftsActivity = (BuyGifts) context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Pair<GiftItem, ArrayList<Gift>> item = getItem(position);

        GiftItem giftItem = item.first;
        ArrayList<Gift> gifts = item.second;

        RowHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.gifts_row, null);
            holder = new RowHolder();
            holder.list = (HorizontalListView) v.findViewById(R.id.gifts_row_listview);
            holder.header = (TextView) v.findViewById(R.id.gifts_row_header);
            holder.adapter = new GiftStoreAdapter(holder.header.getContext());
            v.setTag(holder);
        }

        holder = (RowHolder) v.getTag();
        holder.header.setText(giftItem.getName() + " (" + gifts.size() + ")");

        if (holder.list.getAdapter() != holder.adapter) {
            holder.list.setAdapter(holder.adapter);
        }

        // Only the first gift is compared: when both lists are non-empty and their first elements
        // are equal, the row's adapter is left as is.
        if (gifts.size() != 0 && holder.adapter.getCount() != 0 && gifts.get(0).equals(holder.adapter.getItem(0))) {
            // nothing to change here!
        } else {
            // Notifications stay off while clearing and adding, so the list redraws once at the
            // end instead of once per gift.
            holder.adapter.setNotifyOnChange(false);
            holder.adapter.clear();
            for (Gift g : gifts) {
                holder.adapter.add(g);
            }
            holder.adapter.setNotifyOnChange(true);
            holder.adapter.notifyDataSetChanged();
        }

        holder.list.setOnItemClickListener(itemClickListener);

        return v;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the GiftItemViews set by GiftStoreAdapter.getView, which holds the gift
            // last bound to that cell.
            GiftItemViews views = (GiftItemViews) view.getTag();
            buyGiftsActivity.addGift(views.gift);
        }
    };

    class RowHolder {
        public HorizontalListView list;
        public TextView header;
        public GiftStoreAdapter adapter;

        private RowHolder() {}
    }
}
