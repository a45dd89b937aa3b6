/*
 * Binds each offer into an offer_wall_item row that shows its name, description, remaining count,
 * point reward and icon. Tapping the row or the reward opens the offer's action url through an
 * ACTION_VIEW intent. If the offer has an id, the click is also reported to the server by a
 * background task. The claimed flag lets only the first successful tap through; later taps on any
 * row do nothing until resetClaim is called.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.OfferS2S;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

/**
 * Adapter used for the list view of available offers.
 */
public class OfferWallAdapter extends BaseListAdapter<OfferS2S> {

    private Context context;

    /**
     * Created lazily by ensureInflater the first time a row is inflated.
     */
    LayoutInflater inflater;

    /**
     * Set by the first openOffer call that starts an activity, and cleared only by resetClaim. One
     * flag is shared by every row.
     */
    boolean claimed = false;

    public OfferWallAdapter(Context context) {
        super(context, 0);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse a given view, or inflate a new one from the xml
        View view;
        if (convertView == null) {
            view = createView();
        } else {
            view = convertView;
        }

        return bindView(position, view);
    }

    private View createView() {

        ensureInflater();
        View view = inflater.inflate(R.layout.offer_wall_item, null);

        view.setTag(createHolder(view));

        return view;
    }

    private View bindView(int position, View view) {
        // A convertView without a holder gets one here, so binding works on any view inflated from
        // this layout.
        if (view.getTag() == null) {
            view.setTag(createHolder(view));
        }
        OfferViewHolder holder = (OfferViewHolder) view.getTag();

        final OfferS2S offer = getItem(position);

        holder.titleText.setText(offer.getAppName());

        holder.descriptionText.setText(offer.getDescription());

        // A count of zero or less hides the remaining-count note.
        if (offer.getItemsLeft() > 0) {
            holder.leftText.setText(context.getString(R.string.only_xxx_left, offer.getItemsLeft()));
            holder.leftText.setVisibility(View.VISIBLE);
        } else {
            holder.leftText.setVisibility(View.GONE);
        }

        // The reward is rounded to the nearest whole point; for example, 12.5 becomes 13.
        holder.rewardText.applyEmojiText(new SpannableString("+ (wpts) " + Math.round(offer.getPoints())), true, true, 0.75);
        holder.rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffer(offer, true);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffer(offer, false);
            }
        });

        // The image is requested on every bind, so a recycled row loads the current offer's icon
        // with its progress bar attached.
        putImage(new ImageRequest(holder.icon, offer.getAppIconUrl()).setFadeIn(true).setProgressBar(holder.progressBar));
        return view;
    }

    private OfferViewHolder createHolder(View view) {
        OfferViewHolder holder = new OfferViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.offer_wall_item_title);
        holder.descriptionText = (TextView) view.findViewById(R.id.offer_wall_item_description);
        holder.icon = (ImageView) view.findViewById(R.id.offer_wall_item_icon);
        holder.rewardText = (EmojiTextView) view.findViewById(R.id.offer_wall_item_reward);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.offer_wall_item_progress);
        holder.leftText = (TextView) view.findViewById(R.id.offer_wall_item_left);
        return holder;
    }

    private void ensureInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    class OfferViewHolder {
        TextView titleText;
        TextView descriptionText;
        EmojiTextView rewardText;
        ImageView icon;
        ProgressBar progressBar;
        TextView leftText;
    }

    private void openOffer(final OfferS2S offer, final boolean wasButtonClick) {
        // A null offer or an empty action url leaves claimed unset, so a later tap can still
        // succeed.
        if (!claimed && offer != null && !StringUtils.isEmpty(offer.getActionUrl())) {
            claimed = true;
            if (!StringUtils.isEmpty(offer.getId())) {
                // The click report is skipped for an empty id, while the url still opens in either
                // case.
                new OfferClickTask().execute(offer.getId());
            }

            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(offer.getActionUrl()));
            context.startActivity(browserIntent);
        }
    }

    public void resetClaim() {
        claimed = false;
    }

    class OfferClickTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only the first parameter is sent; a missing, null or empty id makes the task do
            // nothing.
            if (params != null && params.length > 0 && !StringUtils.isEmpty(params[0])) {
                GeneralRestCalls.clickOffer(params[0]);
            }

            return null;
        }

    }
}
