/*
 * Renders users with a last-seen time into reused list_item_user rows, and two flags decide each
 * row's second-line label, its icon and whether the name is masked. The constructor stores both
 * flags through their setters, and updateIcons turns the favorited flag into cached label and icon
 * ids. getView reads those cached ids for every row. setUnlocked redraws the list only when the
 * value actually changes, while setFavorited recomputes the ids without asking for a redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.List;

/**
 * Rows of users who checked out or favorited the current user. The favorited flag picks the
 * second-line label and the icon; the unlocked flag picks between that icon and the locked one.
 */
public class BelranixUserListAdapter extends BaseListAdapter<UserWithLastSeen> {

    private LayoutInflater inflater;
    private boolean favorited;
    private boolean unlocked;
    private int labelResId;
    private int iconResId;
    private int lockedIconResId;

    /**
     * setFavorited already runs updateIcons, so the later call only recomputes the same ids.
     * Because the unlocked field starts false, setUnlocked notifies here only when true is passed.
     */
    public BelranixUserListAdapter(Context context, List<UserWithLastSeen> userList, boolean favorited, boolean unlocked) {
        super(context, -1, userList);

        setFavorited(favorited);
        setUnlocked(unlocked);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateIcons();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserWithLastSeen user = getItem(position);
        User innerUser = user.getUser();

        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // its holder in its tag.
        if (convertView == null) {
            UserListItemHolder holder = new UserListItemHolder();
            convertView = inflater.inflate(R.layout.list_item_user, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        UserListItemHolder holder = (UserListItemHolder) convertView.getTag();
        // Assigned on every row, recycled or new, so the value from the row's previous user never
        // carries over.
        holder.wasDefaultPicture = !unlocked;

        holder.bind(innerUser, this);

        holder.iconsView.setVisibility(View.GONE);
        holder.timeText.setText(user.formatLastSeen());
        holder.timeDistView.setVisibility(View.VISIBLE);

        // A negative distance hides the distance text. Zero or more is formatted, with the user's
        // teen flag passed along.
        long distance = innerUser.getDistance();
        if (distance < 0) {
            holder.distanceText.setVisibility(View.GONE);
        } else {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(DisplayFormatter.formatDistanceLocalized(distance, innerUser.isTeen()));
        }

        // Locked rows overwrite the name that bind just set with a generic string, which is why
        // this step comes after bind.
        if (!unlocked)
            holder.nameText.setText(R.string.someone);

        // updateIcons always stores one of the two string resources here, and Android resource ids
        // are positive, so the label is the favorited or the checked-out text.
        if (labelResId >= 0)
            holder.secondLineText.setText(labelResId);

        holder.chatCounter.setVisibility(View.GONE);

        // A negative id means no icon. When not unlocked, the locked icon replaces the type icon.
        if (iconResId >= 0) {
            holder.notificationIcon.setVisibility(View.VISIBLE);

            if (unlocked)
                holder.notificationIcon.setImageResource(iconResId);
            else if (lockedIconResId >= 0)
                holder.notificationIcon.setImageResource(lockedIconResId);
        } else if (lockedIconResId >= 0) {
            holder.notificationIcon.setImageResource(lockedIconResId);
        }

        holder.genderText.setVisibility(View.GONE);
        return convertView;
    }

    public void setUnlocked(boolean unlocked) {
        // Comparing first avoids redrawing the whole list when the value has not changed.
        if (unlocked != this.unlocked) {
            this.unlocked = unlocked;
            notifyDataSetChanged();
        }
    }

    public void setFavorited(boolean favorited) {
        // Only the cached ids change here; rows that are already shown pick them up the next time
        // getView runs for them.
        this.favorited = favorited;
        updateIcons();
    }

    /**
     * Example: favorited true gives the favorited_you label and the favorite icon, and false gives
     * checked_you_out and the checked-out icon. The locked icon is the same in both cases.
     */
    private void updateIcons() {
        lockedIconResId = R.drawable.notification_type_icon_locked;
        if (favorited) {
            labelResId = R.string.favorited_you;
            iconResId = R.drawable.notification_type_icon_favorite;
        } else {
            labelResId = R.string.checked_you_out;
            iconResId = R.drawable.notification_type_icon_checkedout;
        }
    }

}
