package unnamed;

import android.content.Context;

import com.branovan.android.R;

/**
 * A slide of the points carousel: 0 the title slide, 1 who checked me out, 2 who favorited me,
 * 3 feature me (bid).
 */
public class PointsPackage {
    /** Texts and icons of slides 1 to 3 (the title slide has its own layout). */
    private static final int[] TITLES = {R.string.who_checked_me_out, R.string.premium_who_favorited_me,
            R.string.feature_me};
    private static final int[] DESCRIPTIONS = {R.string.pre_register_points_who_checked_me_out,
            R.string.points_description_wfm, R.string.get_noticed_by_millions_Enter_your_bid_to_be_displayed_on_the_top_of_Meet_People};
    private static final int[] ICONS = {R.drawable.notification_type_icon_checkedout,
            R.drawable.notification_type_icon_favorite, R.drawable.notification_type_icon_points};

    private final int type;

    public PointsPackage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle(Context context) {
        return context.getString(TITLES[type - 1]);
    }

    public String getDescription(Context context) {
        return context.getString(DESCRIPTIONS[type - 1]);
    }

    public int getIconResource() {
        return ICONS[type - 1];
    }

    /** The bid slide's button text (HTML). */
    public String getBidDescription(Context context) {
        return context.getString(R.string.points_description_bid);
    }
}
