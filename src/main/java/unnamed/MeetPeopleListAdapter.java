/*
 * Shows one row per user. The row layout is inflated only for a new row, and its
 * UserListItemHolder is kept as the view tag, so a recycled row is rebound without inflating
 * again. setUserIds rebuilds the items from ids looked up through AppController.getUser, and a
 * click opens the bound user's profile.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.List;

public class MeetPeopleListAdapter extends SimpleBaseAdapter<User> implements View.OnClickListener {
    private final LayoutInflater inflater;
    Activity activity;
    MeetPeopleActivityFeature feature;

    public MeetPeopleListAdapter(Activity activity, MeetPeopleActivityFeature feature) {
        super(activity);
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.feature = feature;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int pos, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.list_item_user, null);
            // The click listener is set once per inflated row; onClick reads the holder back from
            // the same tag.
            row.setOnClickListener(this);
            UserListItemHolder holder = new UserListItemHolder();
            holder.bindViews(row);
            row.setTag(holder);
        }

        User user = getItem(pos);

        UserListItemHolder holder = (UserListItemHolder) row.getTag();
        // The row position is stored in the holder's lastSex field before the holder binds the
        // user.
        holder.lastSex = pos;
        holder.bind(user, this);

        return row;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    public void setUserIds(List<Long> ids) {
        // Change notification is turned off while the items are replaced and turned back on
        // afterwards, with one notifyDataSetChanged at the end.
        setNotifyOnChange(false);
        clear();
        for (Long id : ids) {
            add(AppController.getUser(id));
        }
        setNotifyOnChange(true);

        notifyDataSetChanged();
    }

    public boolean hasUnreadInRange(int from, int to) {
        // Unlike in the grid adapter, from and to are item indices; the range is half-open, and
        // indices past the end or null items are skipped.
        for (; from < to; from++) {
            if ((from < this.getCount()) && (getItem(from) != null)) {
                if (MessagesCache.getInstance().getNewMessageCount(
                        getItem(from).getId()) > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        UserListItemHolder holder = (UserListItemHolder) v.getTag();
        User user = holder.user;

        if (user != null) {
            // The profile opens only while the adapter holds an activity. The clicked view's
            // context must be a FeatureActivity.
            if (activity != null) {
                AppUtils.openMeetPeopleProfile((FeatureActivity) v.getContext(), user.getId());
            }
        }

    }


}
