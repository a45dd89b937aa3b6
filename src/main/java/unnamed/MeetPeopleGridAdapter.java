/*
 * Shows the meet-people users as list rows. Each row is a horizontal layout of columnCount square
 * cells, so a list position is a row index and a user sits at row times columnCount plus column.
 * reloadUsers fills the user list from the feature's ids. getView builds or reuses a row,
 * registers its cells and binds each cell to a user, a picture and badges. A cell whose real
 * picture is not cached yet gets a placeholder and is marked unloaded, and bindView swaps the
 * picture in on a later rebind once ImageUtils can load it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.widgets.ExploreButton;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class MeetPeopleGridAdapter extends ViewSetAdapter implements View.OnClickListener {
    private final List<User> users = new ArrayList<User>();
    private int columnCount, rowCount, columnWidth;
    private Activity activity;
    private MeetPeopleActivityFeature feature;


    public MeetPeopleGridAdapter(FeatureActivity host,  MeetPeopleActivityFeature feature) {
        super(host);
        this.activity = host;
        this.feature = feature;
        // activity is assigned before setColumnCount, which measures the activity's content width;
        // after the call, columnCount and columnWidth are ready for the first getCount or getView.
        setColumnCount(feature.getItemsPerRow());
    }

    /**
     * Every tracked view is also rebound so bindView retries pictures that have not loaded yet.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        super.rebindViews();
        DebugLog.logVerbose("chatappfindflirts", "find flirts - notifydatasetchanged");
    }

    /**
     * Loader thread actions
     */
    @Override
    protected void bindView(View view) {

        GridItemHolder holder = (GridItemHolder) view.getTag();

        // Only cells with neither a loaded picture nor a built-in default picture are retried;
        // every other cell keeps what getView set.
        if (holder != null) {
            // try load picture again
            if (!holder.pictureLoaded && !holder.hasDefaultPicture) {
                // The position is checked against the current list because reloadUsers can clear
                // and refill the users after this cell was bound.
                if (holder.position > -1 && holder.position < users.size()) {
                    User user = users.get(holder.position);
                    if (user != null) {
                        if (user.getPictureUrl() != null) {
                            final Bitmap bitmap = ImageUtils.loadUserPicture(user, true);
                            if (bitmap != null) {
                                holder.pictureView.setImage(bitmap);
                                holder.pictureView.invalidate();
                                holder.pictureLoaded = true;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * End of Loader thread actions
     */


    @Override
    public void onClick(View v) {
        GridItemHolder holder = (GridItemHolder) v.getTag();
        // holder.user is null for a cell bound to a missing user, and then the click does nothing;
        // the clicked view's context must be a FeatureActivity.
        User user = holder.user;
        if (user != null) {
            AppUtils.openMeetPeopleProfile((FeatureActivity) v.getContext(), user.getId());
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        boolean isNewRow = false;
        ViewGroup newRow = (ViewGroup) row;

        System.currentTimeMillis();

        // First user index of this row: with 3 columns, row 2 starts at user 6 and covers users 6,
        // 7 and 8.
        int vie = position * columnCount;
        if (newRow == null) {
            isNewRow = true;
            newRow = new LinearLayout(activity);
            newRow.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            ((LinearLayout) newRow).setGravity(Gravity.CENTER);
            ((LinearLayout) newRow).setOrientation(LinearLayout.HORIZONTAL);
        }

        // A recycled row built for another column count has its cells released and removed, and is
        // then rebuilt below with the current count.
        if (columnCount != newRow.getChildCount()) {
            for (int i = 0; i < newRow.getChildCount(); i++) {
                View imageHolderRes = newRow.getChildAt(i);
                releaseView(imageHolderRes);
            }
            newRow.removeAllViews();
            isNewRow = true;
        }

        if (isNewRow) {
            // Create default layout params
            LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                    columnWidth / columnCount, columnWidth / columnCount);
            // Cells are square with side columnWidth / columnCount; for example, a width of 1020
            // px and 3 columns give 340 px cells, and integer division drops any remainder.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth / columnCount,
                    columnWidth / columnCount);

            for (int i = 0; i < columnCount; i++) {
                RelativeLayout imageLayout = (RelativeLayout) LayoutInflater
                        .from(activity).inflate(R.layout.meet_people_grid_item, null);
                imageLayout.setOnClickListener(this);
                imageLayout.setLayoutParams(linearparams);
                newRow.addView(imageLayout);
                GridItemHolder holder = new GridItemHolder();
                holder.counterView = (TextView) imageLayout.findViewById(R.id.explore_button_counter);
                holder.onlineView = (ImageView) imageLayout.findViewById(R.id.explore_button_online);
                holder.nameView = (EmojiTextView) imageLayout
                        .findViewById(R.id.explore_button_name);
                holder.pictureView = (ExploreButton) imageLayout
                        .findViewById(R.id.explore_button_image);
                holder.pictureView.setLayoutParams(params);
                holder.icebreakerView = imageLayout.findViewById(R.id.explore_button_icebreaker);
                holder.planeIconView = imageLayout.findViewById(R.id.explore_button_plane_icon);
                holder.vipView = imageLayout.findViewById(R.id.explore_button_vip);
                holder.meetMeView = imageLayout.findViewById(R.id.explore_button_meetme);
                imageLayout.setTag(holder);
                registerView(imageLayout);
            }
        } else {
            for (int i = 0; i < newRow.getChildCount(); i++) {
                View view = newRow.getChildAt(i);
                // The cells of a reused row are registered again on each bind, just as new cells
                // are registered when they are created.
                registerView(view);
            }
        }

        for (int i = 0; i < columnCount; i++) {
            RelativeLayout imageLayout = (RelativeLayout) newRow.getChildAt(i);
            // Cells past the last user stay in the layout but invisible, so a short last row keeps
            // its cell widths: 7 users in 3 columns leave row 2 with one visible cell.
            if (vie + i >= users.size()) {
                imageLayout.setVisibility(View.INVISIBLE);
            } else {

                imageLayout.setVisibility(View.VISIBLE);
                GridItemHolder holder = (GridItemHolder) imageLayout.getTag();
                holder.position = vie + i;
                User user = users.get(vie + i);
                if (user != null) {
                    // A non-null id means the URL names one of the built-in default pictures,
                    // which is shown at once without loading; any id other than the three handled
                    // leaves bitmap null and falls through to the normal load.
                    Integer defaultImageId = AppUtils.findValue(user.getPictureUrl(), "_tn248.jpg");
                    Bitmap bitmap = null;
                    // if the image is default, load it immediatly
                    if (defaultImageId != null) {
                        holder.hasDefaultPicture = true;
                        switch (defaultImageId) {
                            case R.drawable.default_female_tn65:
                                bitmap = AppController.bitmapDefaultFemale;
                                break;
                            case R.drawable.default_male_tn65:
                                bitmap = AppController.bitmapDefaultMale;
                                break;
                            case R.drawable.default_unknown_tn65:
                                bitmap = AppController.bitmapDefaultUnknown;
                                break;

                        }

                    } else {
                        holder.hasDefaultPicture = false;
                    }
                    // A hit from ImageUtils' load marks the cell loaded, so bindView stops
                    // retrying it.
                    if (bitmap == null) {
                        bitmap = ImageUtils.loadUserPicture(user, true);
                        if (bitmap != null)
                            holder.pictureLoaded = true;
                    }

                    // With no picture available, a placeholder chosen by sex is shown and
                    // pictureLoaded is false, which makes bindView try this cell again on the next
                    // rebind.
                    if (bitmap == null) {
                        //load a default picture
                        holder.pictureLoaded = false;
                        String s = user.getSex();
                        if (s.equals("Female"))
                            bitmap = AppController.bitmapDefaultFemale;
                        else if (s.equals("Male"))
                            bitmap = AppController.bitmapDefaultMale;
                        else
                            bitmap = AppController.bitmapDefaultUnknown;
                    }

                    holder.pictureView.setImage(bitmap);

                    int numberOfNewMessages = MessagesCache.getInstance().getNewMessageCount(user.getId());

                    String name = StringUtils.formatName(user.getFirstName(), activity);
                    if (numberOfNewMessages > 0) {
                        holder.counterView.setText(numberOfNewMessages + "");
                        holder.counterView.setVisibility(View.VISIBLE);
                    } else
                        holder.counterView.setVisibility(View.GONE);
                    if (user.isOnline()) {
                        holder.onlineView.setVisibility(View.VISIBLE);
                    } else {
                        holder.onlineView.setVisibility(View.GONE);
                    }

                    boolean isIcebreakerUser = IcebreakerChecker.isIcebreakerBusy(user.getId());

                    if (isIcebreakerUser) {
                        holder.icebreakerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.icebreakerView.setVisibility(View.GONE);
                    }

                    if (user.isUserTraveling())
                        holder.planeIconView.setVisibility(View.VISIBLE);
                    else
                        holder.planeIconView.setVisibility(View.GONE);

                    // The VIP badge yields to the plane and icebreaker badges: it shows only when
                    // the user is neither traveling nor busy with an icebreaker.
                    if (user.isVipSubscriptionBought() && !user.isUserTraveling() && !isIcebreakerUser)
                        holder.vipView.setVisibility(View.VISIBLE);
                    else
                        holder.vipView.setVisibility(View.GONE);

                    // The meet-me badge also needs the feature enabled in the current server
                    // config.
                    if (user.isMeetMeUser() && ServerConfigManager.getCurrentConfig().isMeetMeEnabled())
                        holder.meetMeView.setVisibility(View.VISIBLE);
                    else
                        holder.meetMeView.setVisibility(View.GONE);

                    holder.nameView.setEmojiText(name);
                    holder.user = user;
                } else {
                    // A null entry in the users list gives an invisible cell whose holder has no
                    // user, so a click on it does nothing.
                    imageLayout.setVisibility(View.INVISIBLE);
                    holder.user = null;
                }

            }
        }

        return newRow;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final int getCount() {
        int items = users.size();

        // Rounds up: 7 users in 3 columns give 2 full rows plus 1 partial row, so 3 rows.
        // columnCount must be nonzero here and in getView.
        rowCount = (items / columnCount) + (items % columnCount > 0 ? 1 : 0);
        return rowCount;
    }

    @Override
    public final Object getItem(int pos) {
        // Rows hold several users, so a position has no single item; the item and the id are not
        // meaningful here.
        return null;
    }

    @Override
    public final long getItemId(int pos) {
        return 0;
    }

    public void reloadUsers() {
        clear();
        // Entries are appended in the feature's id order, so a user's index in the list matches
        // the index of its id.
        for (Long id : feature.getUserIds()) {
            users.add(AppController.getUser(id));
        }
        // The override also rebinds tracked views, so pictures cached since the last bind are
        // picked up.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        users.clear();
    }

    public boolean hasUnreadInRange(int from, int to) {
        // from and to are row indices converted to a half-open user range: rows 1 to 3 with 3 per
        // row check users 3 to 8. Indices past the list and null users are skipped.
        from = from * feature.getItemsPerRow();
        to = to * feature.getItemsPerRow();

        for (; from < to; from++) {
            if ((from < users.size()) && (users.get(from) != null)) {
                if (MessagesCache.getInstance()
                        .getNewMessageCount(users.get(from).getId()) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setColumnCount(int newColumnCount) {
        columnCount = newColumnCount;
        // The width shared by the cells is the activity's content width minus baseScale converted
        // from dp to px.
        columnWidth = AppUtils.dpToPx(ExploreButton.baseScale);
        columnWidth = AppUtils.getContentWidth(activity) - columnWidth;
        // Notifying makes the list rebind its rows, and getView rebuilds any row whose cell count
        // no longer matches.
        notifyDataSetChanged();
    }

    private class GridItemHolder {
        TextView counterView;
        ImageView onlineView;

        ExploreButton pictureView;
        public EmojiTextView nameView;
        public User user;
        boolean pictureLoaded = false;
        public int position = -1;
        public boolean hasDefaultPicture;

        View icebreakerView, vipView, planeIconView, meetMeView;

    }
}
