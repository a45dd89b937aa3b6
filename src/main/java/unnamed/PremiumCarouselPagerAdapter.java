/*
 * Feeds the premium carousel a near-endless run of pages by repeating indicatorCount fragments a
 * thousand times and mapping each position back to a fragment index. Selecting a page restarts the
 * auto-scroll timer and updates the indicator with the wrapped index. Scrolling looks up the
 * displayed pages' root layouts through the fragment tags the pager adapter assigns.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.branovan.android.R;

import java.util.Date;

public class PremiumCarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = PremiumCarouselPagerAdapter.class.getSimpleName();

    private LinearLayout previousPage = null;
    private LinearLayout nextPage = null;
    private FragmentManager fragmentManager;
    private PremiumCarouselActivity activity;

    public PremiumCarouselPagerAdapter(PremiumCarouselActivity activity, FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps the position; with three pages, 1 and 2 then move up to skip index 1. Position 5
        // gives 2, then 3, so the indexes used are 0, 2 and 3.
        position = position % PremiumCarouselActivity.indicatorCount;
        // with three pages, the second entry is skipped
        if (PremiumCarouselActivity.indicatorCount == 3) {
            if (position > 0) {
                position = position + 1;
            }
        }

        return PremiumCarouselFragment.newInstance(activity, position);
    }

    @Override
    public int getCount() {
        return PremiumCarouselActivity.indicatorCount * 1000;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0 && positionOffset <= 1) {
            previousPage = getPageRoot(position);
            if (position < PremiumCarouselActivity.indicatorCount - 1) {
                nextPage = getPageRoot(position + 1);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        PremiumCarouselActivity.autoScrollStartTime = new Date().getTime();
        // Wraps positions past the first cycle: with 4 pages, position 7 gives 3.
        activity.updatePageIndicator(position > PremiumCarouselActivity.indicatorCount - 1 ? position % PremiumCarouselActivity.indicatorCount : position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private LinearLayout getPageRoot(int position) {
        LinearLayout root = (LinearLayout) fragmentManager.findFragmentByTag(getSwitcherTag(position))
                .getView().findViewById(R.id.root);

        return root;
    }

    private String getSwitcherTag(int position) {
        // Matches the tag format FragmentPagerAdapter uses for fragments it adds: the view id,
        // then the item id, which by default is the position.
        return "android:switcher:" + activity.carouselViewPager.getId() + ":" + position;
    }
}
