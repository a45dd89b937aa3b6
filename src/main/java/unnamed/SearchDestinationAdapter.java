/*
 * Adapter for destination search results whose context must be a
 * PassportSearchDestinationsActivity, since clicks cast to it. Rows show the name with location,
 * the country and, where known, the distance; a missing distance is computed from
 * LocationService's last location and stored back on the destination. Tapping a row logs a
 * passport.click event with source SEARCH and opens PassportPopup for that destination with
 * request code 9015.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belranix.android.activities.passport.PassportDataMesssageSource;
import com.belranix.android.activities.passport.PassportDestination;
import com.belranix.android.activities.passport.PassportPopup;
import com.belranix.android.activities.passport.PassportSearchDestinationsActivity;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDestinationAdapter extends ArrayAdapter<PassportDestination> implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;

    public SearchDestinationAdapter(Context context, List<PassportDestination> destinations) {
        super(context, -1, destinations);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends in list order and notifies once at the end; a null list is ignored.
     */
    public void addDestinations(List<PassportDestination> destinations) {
        if (destinations != null) {
            for (int i = 0; i < destinations.size(); i ++) {
                add(destinations.get(i));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PassportDestination destination = getItem(position);
        if (view == null) {
            // No view holder is used, so the child views are looked up on every bind.
            view = inflater.inflate(R.layout.passport_desination_list_item, null);
        }

        TextView nameView = (TextView)view.findViewById(R.id.popular_destination_name);
        nameView.setText(destination.getNameAndLocationString());

        TextView locationView = (TextView)view.findViewById(R.id.popular_destination_location);
        locationView.setText(destination.getCountry());

        TextView distanceView = (TextView)view.findViewById(R.id.popular_destination_distance);
        int distanceAwayKM = destination.getDistanceAwayKM();
        // A stored positive distance is used as is and formatted with formatDistance.
        if (distanceAwayKM > 0) {
            String formattedDistance = DisplayFormatter.formatDistance((double) distanceAwayKM, false);
            distanceView.setText(context.getString(R.string.distance_away, formattedDistance));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            //without a stored distance, compute it from the last known location
            Location lastLocation = LocationService.getLastLocation();
            // A destination at exactly 0,0 is treated as having no coordinates, so no distance is
            // computed for it.
            if (lastLocation != null && (destination.getLatitude() != 0.0 || destination.getLongitude() != 0.0)) {
                Location destinationLocation = new Location("");
                destinationLocation.setLatitude(destination.getLatitude());
                destinationLocation.setLongitude(destination.getLongitude());
                // distanceTo returns metres; dividing by 1000 and casting truncates, so 12,345.6 m
                // gives 12 km and anything under 1 km gives 0, which hides the view below.
                distanceAwayKM = (int) (lastLocation.distanceTo(destinationLocation) / 1000);
                // Storing the result means later binds of this item take the first branch and
                // format it with formatDistance instead of formatDistanceLong.
                destination.setDistanceAwayKM(distanceAwayKM);
            }

            if (distanceAwayKM > 0) {
                String formattedDistance = DisplayFormatter.formatDistanceLong(distanceAwayKM, false);
                distanceView.setText(context.getString(R.string.distance_away, formattedDistance));
                distanceView.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the distance line from the layout entirely rather than leaving a
                // blank gap.
                distanceView.setVisibility(View.GONE);
            }
        }

        view.setOnClickListener(this);
        // The destination itself is the tag, and onClick casts it back.
        view.setTag(destination);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            PassportDestination destination = (PassportDestination) v.getTag();
            if (destination != null) {
                reportClick(destination.getId());
                Intent i = new Intent(context, PassportPopup.class);
                i.putExtra("is_travel_now_popup", true);
                i.putExtra("passport_destination", destination);
                ((PassportSearchDestinationsActivity)context).launchForResult(i, 9015);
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
            json.put("source", PassportDataMesssageSource.SEARCH.getSource());
            json.put("from", fromPassportId);
            json.put("to", destinationPassportId);
        } catch (JSONException e) {
            // A failed put is only printed; the event is still sent below with whatever fields
            // were added.
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendInBackground("passport.click", json.toString());
    }
}
