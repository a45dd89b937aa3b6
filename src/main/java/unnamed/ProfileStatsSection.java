/*
 * Fills the profile's stats bar with friends, favorited, points, gifts and backstage counts. Each
 * shows "-" until a user is set and the feature reports its profile loaded. refresh updates every
 * count except gifts, which arrive through setGiftsCount or are reset by setUser. A click on a
 * stat logs an event worded for the user's own profile or another's, then opens the matching
 * screen or flow.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.BuyGifts;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.FriendsOfUser;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

public class ProfileStatsSection implements View.OnClickListener {

    private User user;
    private ProfileFeature feature;
    private View statsBar;

    private TextView friendsCount;
    private View favoritedView;
    private TextView favoritedCount;
    private TextView pointsCount;
    private TextView backstageCount;
    /**
     * Five star views for the backstage rating, filled left to right with full, half and empty
     * stars.
     */
    private ImageView[] starViews = new ImageView[5];
    private TextView giftsCount;

    public ProfileStatsSection(ProfileFeature feature, View root) {
        this.feature = feature;

        statsBar = root.findViewById(R.id.profile_stats_bar_container);
        root.findViewById(R.id.profile_friends).setOnClickListener(this);
        friendsCount = (TextView)root.findViewById(R.id.profile_friends_count);
        favoritedView = root.findViewById(R.id.profile_favorited);
        favoritedView.setOnClickListener(this);
        favoritedCount = (TextView)root.findViewById(R.id.profile_favorited_count);
        root.findViewById(R.id.profile_points).setOnClickListener(this);
        pointsCount = (TextView)root.findViewById(R.id.profile_points_count);
        root.findViewById(R.id.profile_gifts).setOnClickListener(this);
        giftsCount = (TextView)root.findViewById(R.id.profile_gifts_count);
        root.findViewById(R.id.profile_backstage).setOnClickListener(this);
        backstageCount = (TextView)root.findViewById(R.id.profile_backstage_count);

        starViews[0] = (ImageView)root.findViewById(R.id.profile_backstage_star_0);
        starViews[1] = (ImageView)root.findViewById(R.id.profile_backstage_star_1);
        starViews[2] = (ImageView)root.findViewById(R.id.profile_backstage_star_2);
        starViews[3] = (ImageView)root.findViewById(R.id.profile_backstage_star_3);
        starViews[4] = (ImageView)root.findViewById(R.id.profile_backstage_star_4);
    }

    public void setUser(User user, boolean shouldReload) {
        this.user = user;
        refresh();

        // Without a reload, the gifts count is reset now to 0, or to "-" when canShow fails. With
        // a reload, it keeps its value until setGiftsCount is called.
        if(!shouldReload) {
            updateGiftsCount(0);
        }
    }

    public void refresh() {
        updateFriends(user);
        updateFavorited(user);
        updatePoints(user);
        updateBackstage(user);
    }

    private void updateBackstage(User user) {
        if (canShow(user)) {
            backstageCount.setText("" + user.getBackstageCount());

            // The average is read in half-star units: two units make a full star and an odd
            // remainder gives one half star. Example: 7 gives 3 full stars, 1 half star and 1
            // empty star.
            int halfRatings = (user.getBackstageRatingAvg() % 2);
            int ratings = user.getBackstageRatingAvg() / 2;

            //hide half ratings if there are no user ratings
            if(user.getBackstageCount() == 0) {
                ratings = 0;
                halfRatings = 0;
            }

            int i = 0;
            // i carries over between the loops, so full, half and empty stars fill consecutive
            // slots.
            for (; i < ratings && i < 5; i++) {
                starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_small_active);
            }
            if (halfRatings == 1) {
                starViews[i++].setImageResource(R.drawable.profile_backstage_rating_star_small_half);
            }
            for (; i < 5; i++) {
                starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_small);
            }
        } else {
            backstageCount.setText("-");
        }
    }

    private void updateGiftsCount(int count){
        if (canShow(user)) {
            giftsCount.setText("" + count);
        } else {
            giftsCount.setText("-");
        }
    }

    private void updatePoints(User user) {
        if (canShow(user)) {
            pointsCount.setText("" + user.getPoints());
        } else {
            pointsCount.setText("-");
        }
    }

    private void updateFavorited(User user) {
        if (canShow(user)) {
            favoritedCount.setText("" + user.getNumberOfUsersFavorited());
        } else {
            favoritedCount.setText("-");
        }
    }

    private void updateFriends(User user) {
        if (canShow(user)) {
            friendsCount.setText("" + user.getFriendsCount());
        } else {
            friendsCount.setText("-");
        }
    }

    private boolean canShow(User user) {
        // Counts are shown only for a non-null user, and only once the feature says the profile is
        // loaded.
        return user != null && feature.isProfileLoaded();
    }

    @Override
    public void onClick(View view) {
        // The view's context is cast to Activity; the gifts and backstage branches also cast it to
        // FeatureActivity.
        Activity activity = (Activity)view.getContext();
        switch (view.getId()) {
            case R.id.profile_friends:
                if (isSelf()) {
                    EventLogger.getInstance().logEvent("My Profile - Friends Clicked");
                } else {
                    EventLogger.getInstance().logEvent("Profile - Friends Clicked");
                }
                openFriends(activity);
                break;
            case R.id.profile_favorited:
                if (isSelf()) {
                    EventLogger.getInstance().logEvent("My Profile - Favorited Clicked");
                } else {
                    EventLogger.getInstance().logEvent("Profile - Favorited Clicked");
                }
                openFavorites(activity);
                break;
            case R.id.profile_points:
                if (isSelf()) {
                    EventLogger.getInstance().logEvent("My Profile - Points Clicked");
                } else {
                    EventLogger.getInstance().logEvent("Profile - Points Clicked");
                }
                openPoints(activity);
                break;
            case R.id.profile_gifts:
                // Gifts needs the user's id and name, so a click with no user does nothing, not
                // even logging.
                if (user != null) {
                    if (isSelf()) {
                        EventLogger.getInstance().logEvent("My Profile - Gifts Clicked");
                    } else {
                        EventLogger.getInstance().logEvent("Profile - Gifts Clicked");
                    }
                    BuyGifts.launch((FeatureActivity) view.getContext(), user.getId(),
                            user.getFirstNameOrDefaultValue(), 8329,
                            "gifts.open.profile", "profile_left_panel");
                }
                break;
            case R.id.profile_backstage:
                if (isSelf()) {
                    EventLogger.getInstance().logEvent("My Profile - Backstage Clicked");
                } else {
                    EventLogger.getInstance().logEvent("Profile - Backstage Clicked");
                    // On another user's profile the unlock flow starts first; in both cases
                    // openBackstage then restores the gallery selection.
                    feature.startUnlockFlow(WatchToUnlock.createIntent((FeatureActivity) view.getContext()));
                }
                openBackstage(activity);
                break;
        }
    }

    private void openFavorites(Activity activity) {
        // Favorites open only on the user's own profile and only when the network check passes;
        // that check notifies the user when offline.
        if (user == null || user.getId() != UserService.getCurrentUser().getId() || !NetworkHelper.isOnlineOrNotify(activity)) {
            return;
        }
        Intent intent = FeatureIntents.createFavoritesIntent(activity);
        intent.putExtra("opened_from", "profile_favs");
        activity.startActivity(intent);
    }

    private void openBackstage(Activity activity) {
        feature.restoreGallerySelection();
    }

    private void openPoints(Activity activity) {

        // An analytics event is sent before the points screen opens; the activity class comes from
        // PointsActivityBase.
        AnalyticsJsonBuilder.sendJson("points.open.profile", AnalyticsJsonBuilder.buildSourceMessage("profile_left_panel"));
        activity.startActivity(new Intent(activity, PointsActivityBase.getActivityClass()));
    }

    private void openFriends(Activity activity) {
        // The user's own profile opens Contacts. Another user's profile opens FriendsOfUser, but
        // only when that user has at least one friend.
        if (isOwnProfile()) {
            activity.startActivity(new Intent(activity, Contacts.class));
        } else {
            if (user == null || user.getFriendsCount() <= 0) {
                return;
            }

            Intent intent = new Intent(activity, FriendsOfUser.class);
            // Passes the viewed user's id and first name as extras.
            intent.putExtra("userIdToUseExtra", user.getId());
            intent.putExtra("usernameExtra", user.getFirstName());
            activity.startActivity(intent);
        }
    }

    /**
     * Checks for a null current user before comparing ids, so an unset current user counts as not
     * the user's own profile.
     */
    private boolean isOwnProfile() {
        // Compares ids with the current user.
        return user != null && UserService.getCurrentUser() != null && user.getId() == UserService.getCurrentUser().getId();
    }

    /**
     * Public entry for the gift total, which refresh does not touch.
     */
    public void setGiftsCount(int count){
        updateGiftsCount(count);
    }

    public void hideBar() {
        statsBar.setVisibility(View.GONE);
    }

    public void refreshBackstage() {
        // Redraws only the backstage part, and only for a non-null user.
        if(user != null){
            updateBackstage(user);
        }
    }

    private boolean isSelf() {
        return isOwnProfile();
    }
}
