/*
 * Adapter for the popular destinations list; its context must be a PassportActivity, since binding
 * and clicks cast to it. getView inflates a row once and caches its child views in a
 * DestinationViewHolder stored as the row tag. bindView then refreshes background, name, ticket
 * image and remaining-time badge, and stores the destination in the holder. onClick reads the
 * holder back and either travels home, travels to an unlocked destination, or logs the click and
 * opens PassportPopup for a locked one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.passport.PassportDataMesssageSource;
import com.belranix.android.activities.passport.PassportDestination;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularDestinationAdapter extends ArrayAdapter<PassportDestination> implements View.OnClickListener {
    private Context context;
    /**
     * 3,600,000 ms; remaining time at or above this is shown in hours, below it in minutes.
     */
    private final long oneHourMillis = 1000 * 60 * 60;
    private LayoutInflater inflater;

    public PopularDestinationAdapter(List<PassportDestination> destinations, Context context) {
        // -1 is passed as the resource because getView is overridden and inflates its own layout.
        super(context, -1, destinations);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final PassportDestination destination = getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.passport_popular_desinations_list_item, parent, false);

            DestinationViewHolder holder = new DestinationViewHolder();
            holder.backgroundHolder = view.findViewById(R.id.popular_destination_background_holder);
            holder.nameView = (TextView)view.findViewById(R.id.popular_destination_name);
            holder.imageView = (ImageView)view.findViewById(R.id.popular_destination_image);
            holder.unlockedIconView = (TextView)view.findViewById(R.id.popular_destination_unlocked_icon);
            view.setTag(holder);
        }

        // Binding runs on every call, for new and recycled rows alike, so every view the holder
        // covers is reset here.
        bindView(position, destination, view, (DestinationViewHolder) view.getTag());

        return view;
    }

    private void bindView(int position, PassportDestination destination, View view, DestinationViewHolder holder) {
        // Both branches set background and margins, since a recycled row may last have been bound
        // at the other kind of position.
        if (position == 0) {
            //set special background for first row
            holder.backgroundHolder.setBackgroundResource(R.drawable.passport_destination_background_shape);
            RelativeLayout.LayoutParams backgroundHolderParams = (RelativeLayout.LayoutParams) holder.backgroundHolder.getLayoutParams();
            if (backgroundHolderParams != null) {
                backgroundHolderParams.setMargins(0, 0, 0, 0);
                holder.backgroundHolder.setLayoutParams(backgroundHolderParams);
            }
        } else {
            //regular background
            holder.backgroundHolder.setBackgroundColor(context.getResources().getColor(R.color.passport_destination_light_background));
            RelativeLayout.LayoutParams backgroundHolderParams = (RelativeLayout.LayoutParams) holder.backgroundHolder.getLayoutParams();
            // Rows after the first get a 14 dp top gap, converted to pixels.
            int topMargin = AppUtils.dpToPx(14);
            if (backgroundHolderParams != null) {
                backgroundHolderParams.setMargins(0, topMargin, 0, 0);
                holder.backgroundHolder.setLayoutParams(backgroundHolderParams);
            }
        }

        holder.nameView.setText(destination.getName());

        int ticketImageId = PassportTicketUtil.getTicketImageFor(destination);
        // Asks the activity for the bitmap by drawable id; a null reply falls back to the default
        // ticket resource.
        Bitmap bmp = ((PassportActivity)context).getBitmap(ticketImageId);

        if (bmp != null) {
            holder.imageView.setImageBitmap(bmp);
        } else {
            holder.imageView.setImageResource(PassportTicketUtil.getDefaultTicketImage());
        }

        long millisLeft = destination.getMillisLeft();
        // The badge shows only for an unlocked destination with time left; otherwise INVISIBLE
        // hides it while keeping its layout space.
        if (destination.isUnlocked() && millisLeft > 0) {
            if (millisLeft >= oneHourMillis) {
                holder.unlockedIconView.setVisibility(View.VISIBLE);
                holder.unlockedIconView.setText(context.getString(R.string.hours_short, destination.getTicketHoursLeft()));
            } else { //will be less than an hour
                holder.unlockedIconView.setVisibility(View.VISIBLE);
                // Whole minutes, rounded down: 150,000 ms is 2.5 minutes and shows 2, and anything
                // under 60,000 ms shows 0.
                int minutesLeft = (int) Math.floor(((double)millisLeft) / (1000 * 60));
                holder.unlockedIconView.setText(context.getString(R.string.minutes_short, minutesLeft));
            }
        } else {
            holder.unlockedIconView.setVisibility(View.INVISIBLE);
        }

        // The holder carries the destination to onClick, which gets it back from the row tag.
        holder.destination = destination;
        view.setOnClickListener(this);
        view.setTag(holder);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            final PassportDestination destination = ((DestinationViewHolder)v.getTag()).destination;

            if (destination != null) {
                EventLogger.getInstance().logEvent("Belranix Travel - Destination Clicked", new String[]{"Destination", destination.getName()});

                // A destination with id -6 calls travelHome instead of travelling or opening the
                // popup.
                if (destination.getId() == PassportDestination.TRAVEL_HOME_DUMMY_LIST_ITEM_ID) {
                    ((PassportActivity)context).travelHome();
                } else if (destination.isUnlocked()) {
                    ((PassportActivity)context).travelTo(destination);
                } else {
                    // Only locked destinations are reported; the popup is then launched with
                    // request code 9005 and the destination as an extra.
                    reportClick(destination.getId());
                    Intent i = new Intent(context, PassportPopup.class);
                    i.putExtra("is_travel_now_popup", true);
                    i.putExtra("passport_destination", destination);
                    ((PassportActivity)context).launchForResult(i, 9005);
                }
            }
        }
    }

    private void reportClick(long destinationPassportId) {
        // Stays -1 unless the user is travelling and has a positive current city id.
        long fromPassportId = -1;
        User currentUser = UserService.getCurrentUser();
        if (currentUser != null && currentUser.isUserTraveling() && currentUser.getPassportCurrentCityId() > 0) {
            fromPassportId = currentUser.getPassportCurrentCityId();
        }

        JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
        try {
            json.put("source", PassportDataMesssageSource.POPULAR.getSource());
            json.put("from", fromPassportId);
            json.put("to", destinationPassportId);
        } catch (JSONException e) {
            // A failed put is only printed; the message is still sent below with whatever fields
            // were added.
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendInBackground("passport.click", json.toString());
    }

    class DestinationViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public TextView unlockedIconView;
        public PassportDestination destination;
        public View backgroundHolder;
    }
}
