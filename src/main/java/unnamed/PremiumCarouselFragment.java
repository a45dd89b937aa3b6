/*
 * Builds one premium-upsell carousel page from its position: an icon and a title from parallel
 * arrays, and a subtitle chosen by position. For the third and fourth pages the subtitle also
 * depends on the current user's interested-in value. newInstance stores the position in the
 * arguments under "pos" and onCreateView reads it back, so positions must stay within 0 to 3.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

public class PremiumCarouselFragment extends Fragment {
    private static final String TAG = PremiumCarouselFragment.class.getSimpleName();

    /**
     * Icons and titles are indexed by the same position and must keep the same length and order.
     */
    private static final int[] ICONS = { R.drawable.premium_upsell_icons_big_interested,
            R.drawable.premium_upsell_icons_big_noads,
            R.drawable.premium_upsell_icons_big_riseup,
            R.drawable.premium_upsell_icons_big_chat };

    private static final int[] TITLES = { R.string.premium_boost_title,
            R.string.premium_ads_title,
            R.string.premium_rise_title,
            R.string.premium_skip_title };

    /**
     * @return A new instance of fragment PremiumCarouselFragment.
     */
    public static Fragment newInstance(PremiumCarouselActivity activity, int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);

        return Fragment.instantiate(activity, PremiumCarouselFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = null;
        // Without a container no view is built and null is returned.
        if (container == null) {
            return null;
        } else {
            int position = getArguments().getInt("pos");

            rootView = (LinearLayout) inflater.inflate(R.layout.carousel_fragment, container, false);

            ImageView image = (ImageView) rootView.findViewById(R.id.imageMainIcon);
            image.setImageResource(ICONS[position]);

            TextView title = (TextView) rootView.findViewById(R.id.textTitle);
            title.setText(TITLES[position]);

            TextView subtitle = (TextView) rootView.findViewById(R.id.textSubTitle);
            subtitle.setText(getSubtitle(position));
        }

        return rootView;
    }

    private String getSubtitle(int position) {
        String subtitle = null;
        // This value picks the wording of positions 2 and 3: -1 and 0 share the men_and_women and
        // their strings, 1 picks women and her, 2 picks men and his, and any other value leaves
        // the subtitle null.
        final int currentUserGender = UserService.getCurrentUser().getInterestedInInt();

        if (position == 0) {
            subtitle = getContext().getString(R.string.premium_boost_subtitle);
        } else if (1 == position) {
            // Unlike the others, this subtitle goes through AppUtils formatting rather than a
            // plain resource lookup.
            subtitle = AppUtils.getFormattedString(R.string.premium_ads_subtitle);
        } else if (2 == position) {
            switch (currentUserGender) {
                case -1:
                case 0:
                    subtitle = getContext().getString(R.string.premium_rise_men_and_women);
                    break;
                case 1:
                    subtitle = getContext().getString(R.string.premium_rise_women);
                    break;
                case 2:
                    subtitle = getContext().getString(R.string.premium_rise_men);
                    break;
            }
        } else if (3 == position) {
            switch (currentUserGender) {
                case -1:
                case 0:
                    subtitle = getContext().getString(R.string.premium_skip_their);
                    break;
                case 1:
                    subtitle = getContext().getString(R.string.premium_skip_her);
                    break;
                case 2:
                    subtitle = getContext().getString(R.string.premium_skip_his);
                    break;
            }
        }

        return subtitle;
    }
}
