package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belranix.android.widgets.bottomnavbar.MainTabs;

/**
 * The bottom navigation bar of the main screens. ActivityUtils holds the bar's work; this class
 * gives it the names the screens call it by.
 */
public class BottomNavigation extends ActivityUtils {

	/**
	 * A null tab selects none, as MainActivity does: it selects the tab of its current page itself.
	 */
	public BottomNavigation(MainTabs initialTab) {
		super(initialTab);
	}

	public static boolean isEnabled(Context context) {
		return isBottomNavVisible(context);
	}

	public static boolean isActive(Context context) {
		return isBottomNavVisible(context);
	}

	public static void setup(FeatureActivity activity, LinearLayout tabsContainer, View bottomNavContainer) {
		setupTabs(activity, tabsContainer, bottomNavContainer);
	}

	public static void updateSelectedTab(LinearLayout tabsContainer, MainTabs tab) {
		updateSelection(tabsContainer, tab);
	}
}
