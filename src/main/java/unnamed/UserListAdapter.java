/*
 * Lists users taken from the creator of each CreatedItem, showing name and optional distance, and
 * opens the profile on tap. Row views are inflated once with a UserListItemHolder as tag and
 * rebound for each position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.branovan.android.R;

public class UserListAdapter extends SimpleBaseAdapter<CreatedItem> implements View.OnClickListener {
    private LayoutInflater inflater;

    public UserListAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_user, null);
            // The row itself is the click target, so onClick can read the holder from its tag.
            view.setOnClickListener(this);
            UserListItemHolder holder = new UserListItemHolder();
            holder.bindViews(view);
            view.setTag(holder);
        }
        User u = getItem(position).getCreator();
        UserListItemHolder holder = (UserListItemHolder) view.getTag();
        holder.lastSex = position;
        holder.bind(u, this);
        holder.notificationIcon.setVisibility(View.GONE);
        String firstName = StringUtils.formatName(u.getFirstName(), getContext());
        ((EmojiTextView) holder.nameText).setEmojiText(firstName);
        long distance = u.getDistance();

        // A negative distance hides the distance text; zero or more is formatted, with the user's
        // teen flag passed to the formatter.
        if (distance < 0) {
            holder.distanceText.setVisibility(View.GONE);
        } else {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(DisplayFormatter.formatDistanceLocalized(distance,u.isTeen()));
        }
        holder.chatCounter.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Reads holder.user, logs the event, then opens that user's profile with -1 as the third
        // argument.
        UserListItemHolder holder = (UserListItemHolder) v.getTag();
        EventLogger.getInstance().logEvent("Contacts - Profile Clicked");
        AppUtils.openProfile(getContext(), holder.user.getId(), -1);
    }

}
