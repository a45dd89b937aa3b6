/*
 * Fills a user's name, age, online dot and location (or an @-prefixed id) into views supplied by
 * bindViews, which must run before bind. bind picks a display name, sets name and age, updates the
 * online indicator and then calls updateLocation. updateLocation decides from a server config flag
 * and the teen status of both users whether the location shows at all, and adds a plane icon for
 * traveling users. Subclasses can switch the location line to the id through showBelranixId, or
 * override setNameAndAge and updateLocation.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

// This class is responsible to bind User info to its different views 
public class  UserInfoBinder {

    protected final int drawablePaddingDp = 3;
    /**
     * A value of -1 turns off name truncation in bind; any other value is passed to
     * StringUtils.truncate as the limit.
     */
    private int maxNameLength = -1;
    /**
     * Gap in pixels between the plane icon and the location text, computed from 3 dp; the context
     * constructor uses the given context for the density.
     */
    protected int drawablePadding;

    protected EmojiTextView nameView;
    protected TextView ageView;
    protected TextView locationView;
    protected View onlineIndicator;

    public UserInfoBinder() {
        this.drawablePadding = AppUtils.dpToPx(3);
    }
    
    public UserInfoBinder(Context context) {
        this.drawablePadding = AppUtils.dpToPxWithContext(3, context);
    }

    /* onlineIndicator may be null; the other views are required by bind() */
    public void bindViews(EmojiTextView nameView, TextView ageView, TextView locationView, ImageView onlineIndicator) {
        this.nameView = nameView;
        this.ageView = ageView;
        this.locationView = locationView;
        this.onlineIndicator = onlineIndicator;
    }

    protected void updateLocation(User user) {
        if (user != null) {
            if (showBelranixId()) {
                String belranixID = user.getBelranixID();
                // An empty id hides the line instead of showing a bare "@".
                if(StringUtils.isEmpty(belranixID)) {
                    locationView.setVisibility(View.GONE);
                } else {
                    locationView.setVisibility(View.VISIBLE);
                    // Clears any plane icon and padding left on this view by an earlier bind.
                    locationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    locationView.setCompoundDrawablePadding(0);
                    locationView.setText("@" + belranixID);
                }
            } else {
                boolean locationAlwaysShown = ServerConfigManager.getInstance().getConfig().isLocationAlwaysShown();

                boolean selfUserIsTeen = false;
                boolean isSelfUser = false;
                // With no current user, both flags stay false, so only the shown user's teen
                // status counts.
                if (UserService.getCurrentUser() != null) {
                    selfUserIsTeen = UserService.getCurrentUser().isTeen();
                    isSelfUser = UserService.getCurrentUser().getId() == user.getId();
                }

                // show the location if the config always allows it, otherwise only when neither side is a teen
                if (locationAlwaysShown || (!selfUserIsTeen && !user.isTeen())) {
                    String locationString;
                    // Only the viewer's own traveling profile gets the extended travel string.
                    if (isSelfUser && user.isUserTraveling()) {
                        // we want the user themselves to see what other's see plus the full travel location info
                        locationString = user.getTravelingLocationStringExtended();
                    } else {
                        locationString = DisplayFormatter.getLocationString(user);
                    }
                    locationView.setText(locationString);
                    locationView.setVisibility(View.VISIBLE);

                    if (user.isUserTraveling()) {
                        // Online travelers get the blue plane and offline ones the plain plane;
                        // both use drawablePadding.
                        if (user.isOnline()) {
                            // blue plane indicator
                            Resources res = AppController.getCtx().getResources();
                            Drawable planeIcon = res.getDrawable(R.drawable.passport_small_plane_icon_blue);
                            locationView.setCompoundDrawablesWithIntrinsicBounds(planeIcon, null, null, null);
                            locationView.setCompoundDrawablePadding(drawablePadding);
                        } else {
                            // default plane indicator
                            Resources res = AppController.getCtx().getResources();
                            Drawable planeIcon = res.getDrawable(R.drawable.passport_small_plane_icon);
                            locationView.setCompoundDrawablesWithIntrinsicBounds(planeIcon, null, null, null);
                            locationView.setCompoundDrawablePadding(drawablePadding);
                        }
                    } else {
                        // Removes the icon and padding so that a non-traveler never keeps one from
                        // an earlier bind.
                        locationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        locationView.setCompoundDrawablePadding(0);
                    }
                } else {
                    // hide the location label
                    locationView.setVisibility(View.GONE);

                }
            }

        } else {
            // if user is null, hide the location label
            locationView.setVisibility(View.GONE);
        }
    }

    public void bind(User user) {

        if (user != null) {
            String name = user.getFirstName();
            if (StringUtils.isEmpty(name)) {
                // An empty first name shows the someone string resource instead.
                name = AppController.getCtx().getString(R.string.someone);
            }
            if(maxNameLength > -1)
                name = StringUtils.truncate(name, maxNameLength); // limit the size of the string
            setNameAndAge(name, user.getAge());
            updateOnlineIndicator(user);
        } else {
            // A null user clears the name and, through age 0, hides the age.
            setNameAndAge("", 0);
            updateOnlineIndicator(null);
        }
        updateLocation(user);
    }

    protected void setNameAndAge(String name, int age) {
        nameView.setEmojiText(name);
        // Ages of 0 or below hide the age view rather than showing "0".
        if (age > 0) {
            ageView.setText(age + "");
            ageView.setVisibility(View.VISIBLE);
        } else {
            ageView.setVisibility(View.GONE);
        }
    }

    private void updateOnlineIndicator(User user) {
        // The indicator is optional; with none bound, this does nothing.
        if(this.onlineIndicator!=null){
            if (user == null) {
                onlineIndicator.setVisibility(View.GONE);
            } else if (user.isOnline()) {
                onlineIndicator.setVisibility(View.VISIBLE);
            } else {
                onlineIndicator.setVisibility(View.GONE);
            }
        }
    }


    protected boolean showBelranixId() {
        return false;
    }
}
