/*
 * Builds a profile title bar from its own inflated layout and fills the name, age, online-dot and
 * location views that UserInfoBinder declares. bind adds a location color choice, and
 * updateOnlineIndicator replaces the name line with a no-connectivity message.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.branovan.android.R;

public class ProfileTitleBar extends UserInfoBinder {
    protected View titleBarView = null;

    /**
     * Constructor:
     * 1. Inflate title bar
     * 2. Intialize root views.
     *
     * @param profileFeature
     * @param context
     */
    public ProfileTitleBar(ProfileFeature profileFeature, Context context) {
        // Inflates first, because every view below is looked up inside this layout.
        titleBarView = inflateTitleBar(context);
        nameView = (EmojiTextView) titleBarView.findViewById(R.id.profile_title_name);
        ageView = (TextView) titleBarView.findViewById(R.id.profile_title_age);
        onlineIndicator = titleBarView.findViewById(R.id.profile_title_online_dot);

        locationView = (TextView) titleBarView.findViewById(R.id.profile_subtitle);
    }

    @Override
    public void bind(User user) {
        super.bind(user);
        // The location line's color depends on whether a Belranix ID is shown instead.
        if (!showBelranixId()) {
            locationView.setTextColor(locationView.getContext().getResources().getColor(R.color.belranix_turquoise));
        } else {
            locationView.setTextColor(locationView.getContext().getResources().getColor(R.color.white_50));
        }
    }

    public View getTitleBarView() {
        return titleBarView;
    }

    private View inflateTitleBar(Context context) {
        // Inflated with no parent and not attached. The caller places it using getTitleBarView.
        return LayoutInflater.from(context).inflate(R.layout.profile_titlebar, null, false);
    }

    public void updateOnlineIndicator(User user) {
        onlineIndicator.setVisibility(View.GONE);

        // show the no connectivity text followed by the user's first name instead
        String userName = "";
        // A null user gives the bare message with age 0. Otherwise a space and the first name are
        // appended to the message.
        if (user != null) {
            userName = " " + user.getFirstName();
        }
        int age = 0;
        if (user != null) {
            age = user.getAge();
        }
        setNameAndAge(AppController.getCtx().getString(R.string.no_connectivity) + userName, age);
    }

}
