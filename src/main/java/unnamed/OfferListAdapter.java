/*
 * List adapter that renders AppOffer rows for the offer wall and opens an offer's action URL when
 * a row is tapped. getView inflates a row only when no recycled one is given, attaching this
 * adapter as its click listener once. It then styles the background by position and stores the
 * offer in the row tag, which onClick reads back. The reward text comes from the server config,
 * not from the offer.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.Browser;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

public class OfferListAdapter extends ArrayAdapter<AppOffer> implements View.OnClickListener {

    public OfferListAdapter(Context context, int resource, List<AppOffer> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.flurry_offer_item_view, null);
            // A minimum height of 70 dp, converted to pixels with the context's density.
            row.setMinimumHeight(AppUtils.dpToPxWithContext(70, getContext()));
            row.setOnClickListener(this);
        }

        // Runs on every bind, because a recycled row may have been shown at a different position.
        applyRowBackground(position, row);

        AppOffer offer = getItem(position);
        // The tag is set even when the item is null, so onClick then sees null and does nothing.
        row.setTag(offer);
        if (offer != null) {
            TextView desc = (TextView) row.findViewById(R.id.txt_offer_desc);
            TextView name = (TextView) row.findViewById(R.id.txt_offer_name);
            ImageView icon = (ImageView) row.findViewById(R.id.img_offer);

            desc.setText(getContext().getString(R.string.earn_points, ServerConfigManager.getInstance().getConfig().getOfferRewardPoints()));
            name.setText(offer.getAppName());
            new ImageLoader(true).putImage(new ImageRequest(icon, offer.getAppIconUrl()));
        }

        return row;
    }

    private void applyRowBackground(int position, View row) {
        RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.offer_wall_item_layout);

        // First row gets rounded top corners, last row rounded bottom corners, others side borders
        // only; with a single item, position 0 is checked first, so it gets the top style.
        if (position == 0) {
            layout.setBackgroundResource(R.drawable.round_corners_grey_border_up);
        }
        else if (position == getCount() - 1){
            layout.setBackgroundResource(R.drawable.round_corners_grey_border_down);
        }
        else {
            layout.setBackgroundResource(R.drawable.white_box_grey_side_borders);
        }
    }

    @Override
    public void onClick(View v) {
        AppOffer offer = (AppOffer) v.getTag();

        // Only a logged-in user with a nonzero id can follow an offer; otherwise the tap is
        // ignored.
        if (offer != null && UserService.getCurrentUser() != null && UserService.getCurrentUser().getId() != 0L) {
            int rewardPoints = ServerConfigManager.getInstance().getConfig().getOfferRewardPoints();

            if (offer.getActionUrl() != null) {
                Intent browserIntent = new Intent(v.getContext(), Browser.class).setData(Uri.parse(offer.getActionUrl()));
                v.getContext().startActivity(browserIntent);
                UserService.refreshCurrentUserNoContext();
            }
        }
    }
}
