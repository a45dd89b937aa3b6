/*
 * Drives a bottom tab bar shared by feature-hosting activities: it wires click handlers onto the
 * tab views, shows or hides tabs from the current server config, marks the selected tab, updates
 * the unread chat badge and sizes the bar around an optional banner ad. Host lifecycle callbacks
 * call into the static helpers, which read three static flags that the constructor, onCreate and
 * onResume refresh from the config. A tab click dims every tab, highlights the clicked one and
 * logs analytics. It then either switches tab inside MainActivity or starts the target activity
 * with an extra that onNewIntent later consumes to play the fade transition.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

public class ActivityUtils extends EmptyFeature implements Executable {

	private static final String TAG = ActivityUtils.class.getSimpleName();

	private MainTabs initialTab;
	private View bottomNavContainer;
	private LinearLayout tabsContainer;
	/**
	 * These flags are static, so every instance and every static helper share them, and the most
	 * recent read from the config wins. buzzHidden is read only in onCreate, while the other two
	 * are also refreshed on each onResume.
	 */
	private static boolean buzzHidden;
	private static boolean liveEnabled;
	private static boolean meHidden;

	/**
	 * initialTab may be null, and then no tab is highlighted on create or resume.
	 */
	public ActivityUtils(MainTabs initialTab) {
		this.initialTab = initialTab;
		liveEnabled = ServerConfigManager.getCurrentConfig().isLiveEnabled();
		meHidden = ServerConfigManager.getCurrentConfig().isMeTabHidden();
	}

	@Override
	public void onCreate(final Context context, Bundle savedInstanceState) {
		// The context must be a FeatureActivity, and viewHost must be set before the findViewById
		// calls below.
		viewHost = (FeatureActivity) context;
		this.tabsContainer = (LinearLayout) this.findViewById(R.id.nav_tabs_container);
		this.bottomNavContainer = this.findViewById(R.id.bottom_nav_container);
		buzzHidden = ServerConfigManager.getCurrentConfig().isBuzzTabHidden();
		// setupTabs reads buzzHidden, so the assignment above has to come first.
		ActivityUtils.this.setupTabs((FeatureActivity) context,tabsContainer, bottomNavContainer);

		if (this.initialTab != null) {
			updateSelection(this.tabsContainer, this.initialTab);
		}
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onResume(Context context) {
		// These flags are refreshed before updateTabLayout so that a config change made while
		// paused shows or hides the Live and Me tabs; the Buzz flag is not refreshed here.
		liveEnabled = ServerConfigManager.getCurrentConfig().isLiveEnabled();
		meHidden = ServerConfigManager.getCurrentConfig().isMeTabHidden();
		updateTabLayout(this.tabsContainer, this.bottomNavContainer);
		if (this.initialTab != null){
			updateSelection(this.tabsContainer, this.initialTab);
		}
	}

	@Override
	public void onPause(Context context){
	}

	@Override
	public void onStop(Context context){

	}

	@Override
	public void onDestroy(Context context){

	}

	@Override
	public void onNewIntent(Intent intent, Context context){
		super.onNewIntent(intent, context);
		// launchTab sets this extra to true, and resetting it means a later read of the same
		// intent does not replay the fade.
		if (intent.getBooleanExtra("BOTTOM_BAR_NAVIGATION", false)){
			intent.putExtra("BOTTOM_BAR_NAVIGATION", false);
			viewHost.overridePendingTransition(R.anim.fade_in_picture, R.anim.fade_out_picture);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {
		//Noop
	}

	@Override
	public void onNewMessagesReceived() {
		updateChatCounter(this.tabsContainer);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig, Context context) {
		updateTabLayout(this.tabsContainer, this.bottomNavContainer);
	}

	/**
	 * Landscape counts as a tablet layout here, and a null context counts as not landscape. For
	 * example, portrait with the bar enabled in config returns true, and landscape always returns
	 * false.
	 */
	public static boolean isBottomNavVisible(final Context ctx){
		boolean isTablet = ctx != null && ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return ServerConfigManager.getCurrentConfig().isBottomNavEnabled() && !isTablet;
	}

	/**
	 * Each child of tabsContainer gets a listener that passes its own id to onTabClicked, so the
	 * tab views need ids that match the cases there. A null tabsContainer skips everything,
	 * including the height and visibility updates. When it is non-null, bottomNavContainer must be
	 * non-null too, because updateTabVisibility looks up views in it.
	 */
	public static void setupTabs(final FeatureActivity activity, final LinearLayout tabsContainer, final View bottomNavContainer){
		if (tabsContainer != null){
			// Buzz tab is hidden when the server config says so
			if (buzzHidden) {
				tabsContainer.findViewById(R.id.tab_buzz).setVisibility(View.GONE);
			}
			//Register listeners for clicks
			for (int i = 0; i < tabsContainer.getChildCount(); i++) {
				final View tab = tabsContainer.getChildAt(i);
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.onTabClicked(activity, tab.getId(), tabsContainer);
					}
				});
			}

			//Update chat counter, bar height and tab visibility
			updateChatCounter(tabsContainer);

			updateBottomNavHeight(activity, bottomNavContainer);
			updateTabVisibility(activity, bottomNavContainer, liveEnabled);

		}
	}
	private static void updateTabVisibility(Context context, View bottomNavContainer, boolean showLive) {
		bottomNavContainer.findViewById(R.id.tab_live).setVisibility(showLive?View.VISIBLE:View.GONE);
		bottomNavContainer.findViewById(R.id.tab_me).setVisibility(meHidden?View.GONE:View.VISIBLE);
	}

	private static void updateBottomNavHeight(final Context context, final View bottomNavContainer){
		if (bottomNavContainer != null) {
			// The change is posted, so it runs later on the view's queue rather than inside the
			// caller, and the ad check is made at run time, not at call time.
			bottomNavContainer.post(new Runnable() {
				@Override
				public void run() {
					boolean adVisible = false;
					if (context instanceof FeatureActivity) {
						adVisible = ((FeatureActivity) context).getBannerAdFeature() != null && ((FeatureActivity) context).getBannerAdFeature().isActive();
					}
					ViewGroup.LayoutParams params = bottomNavContainer.getLayoutParams();
					// The taller dimension is used only when the host is a FeatureActivity with a
					// non-null, active banner ad feature; any other context gets the no-ad height.
					params.height = context.getResources().getDimensionPixelSize(adVisible ? R.dimen.bottom_nav_bar_container_height : R.dimen.bottom_nav_bar_container_height_no_ad);
					View adReplacementView = bottomNavContainer.findViewById(R.id.ad_replacement_view);
					if (adReplacementView != null) {
						if (adVisible) {
							adReplacementView.setVisibility(View.VISIBLE);
						}else{
							adReplacementView.setVisibility(View.GONE);
						}
					}
					bottomNavContainer.setLayoutParams(params);
					bottomNavContainer.requestLayout();
				}
			});
		}
	}

	public static void updateSelection(LinearLayout tabsLayout, MainTabs tab) {
		selectTabView(tabsLayout, tab.getId());
	}

	/**
	 * This runs on resume and on configuration change. With the bottom nav disabled in config,
	 * only the tab row is hidden, and the badge, height and tab visibility are left as they were.
	 * The Interested and Shake to Chat tabs are mutually exclusive, so exactly one of them is
	 * visible.
	 */
	public static void updateTabLayout(LinearLayout tabsLayout, View bottomNavContainer) {
		if (tabsLayout != null) {
			if (ServerConfigManager.getCurrentConfig().isBottomNavEnabled()) {
				tabsLayout.setVisibility(View.VISIBLE);
				if (InterestedFragment.isInterestedEnabled()) {
					tabsLayout.findViewById(R.id.tab_shake_to_chat).setVisibility(View.GONE);
					tabsLayout.findViewById(R.id.tab_interested).setVisibility(View.VISIBLE);
				} else {
					tabsLayout.findViewById(R.id.tab_shake_to_chat).setVisibility(View.VISIBLE);
					tabsLayout.findViewById(R.id.tab_interested).setVisibility(View.GONE);
				}
				updateChatCounter(tabsLayout);
				updateBottomNavHeight(tabsLayout.getContext(), bottomNavContainer);
				updateTabVisibility(tabsLayout.getContext(), bottomNavContainer, liveEnabled);
			} else {
				tabsLayout.setVisibility(View.GONE);
			}
		}
	}

	public static void onTabClicked(FeatureActivity activity, @IdRes int resId, LinearLayout tabsLayout) {
		Log.d(TAG, "Clicked: " + resId + " Child count: " + tabsLayout.getChildCount());
		// The Me tab does not take the selected highlight. Every other id, including one with no
		// case below, is highlighted before navigation.
		if(resId != R.id.tab_me){
			selectTabView(tabsLayout, resId);
		}
		switch (resId) {
			case R.id.tab_interested: {
				navigateToTab(activity, MainTabs.INTERESTED);
				break;
			}
			case R.id.tab_shake_to_chat: {
				navigateToTab(activity, MainTabs.SHAKE_TO_CHAT);
				break;
			}
			case R.id.tab_buzz: {
				navigateToTab(activity, MainTabs.BUZZ);
				break;
			}
			case R.id.tab_meet: {
				navigateToTab(activity, MainTabs.MEET_PEOPLE);
				break;
			}
			case R.id.tab_chat: {
				navigateToTab(activity, MainTabs.CHATS);
				break;
			}
			case R.id.tab_me: {
				navigateToTab(activity, MainTabs.ME);
				break;
			}
		}
	}

	/**
	 * Every child is dimmed first, so at most one tab ends up highlighted. The id must belong to a
	 * view under tabsLayout, because selectTab uses the lookup result directly.
	 */
	private static void selectTabView(LinearLayout tabsLayout, @IdRes int resId) {
		if (tabsLayout != null) {
			for (int i = 0; i < tabsLayout.getChildCount(); i++) {
				deselectTab(tabsLayout.getChildAt(i));
			}
			selectTab(tabsLayout.findViewById(resId));
		}
	}

	private static void deselectTab(View tabView) {
		// The unselected style is an INVISIBLE indicator, which keeps its space, with icon and
		// label at 0.6 alpha. A hidden Buzz tab is left untouched here and in selectTab.
		if (tabView.getId() != R.id.tab_buzz || !buzzHidden) {
			tabView.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
			tabView.findViewById(com.facebook.R.id.icon).setAlpha(0.6f);
			tabView.findViewById(R.id.label).setAlpha(0.6f);
		}
	}

	private static void selectTab(View tabView) {
		if (tabView.getId() != R.id.tab_buzz || !buzzHidden) {
			tabView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			tabView.findViewById(com.facebook.R.id.icon).setAlpha(1f);
			tabView.findViewById(R.id.label).setAlpha(1f);
		}
	}

	public static void navigateToTab(FeatureActivity base, MainTabs tab) {
		AnalyticsJsonBuilder.sendClickEvent(tabTrackingKey(tab));
		EventLogger.getInstance().logEvent(tabClickEventName(tab), new String[0]);

		// Inside MainActivity the tab is switched in place; from any other host a new activity is
		// started.
		if (base instanceof MainActivity) {
			((MainActivity)base).selectTab(tab);
		} else {
			launchTab(base, tab);
		}
	}

	private static void launchTab(FeatureActivity base, MainTabs tab){
		Intent intent = new Intent();
		switch (tab){
			case ME: {
				AppUtils.routeToMe(base, intent);
				break;
			}
			case INTERESTED: {
				AppUtils.routeToInterested(base, intent);
				break;
			}
			case BUZZ: {
				AppUtils.routeToBuzz(base, intent);
				break;
			}
			case MEET_PEOPLE: {
				AppUtils.routeToMeetPeople(base, intent);
				break;
			}
			case CHATS :{
				AppUtils.routeToChats(base, intent);
				break;
			}
			case SHAKE_TO_CHAT:{
				AppUtils.routeToShakeToChat(base, intent);
				break;
			}
			case LIVE:{
				AppUtils.routeToLive(base, intent);
				break;
			}
		}
		// setFlags replaces any flags the route methods put on the intent. REORDER_TO_FRONT brings
		// an existing instance of the target activity forward instead of stacking a new one, and
		// the extra lets onNewIntent in that activity play the same fade.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("BOTTOM_BAR_NAVIGATION", true);
		base.startActivity(intent);
		base.overridePendingTransition(R.anim.fade_in_picture, R.anim.fade_out_picture);
	}

	public static String tabTrackingKey(MainTabs tab){
		// A tab with no case here, such as LIVE, returns null, and tabClickEventName below works
		// the same way.
		String key = null;
		switch (tab){
			case ME:
				key = "userflow.bottomnavbar.me";
				break;
			case INTERESTED:
				key = "userflow.bottomnavbar.interested";
				break;
			case BUZZ:
				key = "userflow.bottomnavbar.buzz";
				break;
			case MEET_PEOPLE:
				key = "userflow.bottomnavbar.meet";
				break;
			case CHATS:
				key = "userflow.bottomnavbar.chats";
				break;
			case SHAKE_TO_CHAT:
				key = "userflow.bottomnavbar.s2c";
				break;
		}
		return key;
	}

	public static String tabClickEventName(MainTabs tab){
		String key = null;
		switch (tab){
			case ME:
				key = "BottomNavBar - Me Clicked";
				break;
			case INTERESTED:
				key = "BottomNavBar - Interested Clicked";
				break;
			case BUZZ:
				key = "BottomNavBar - Buzz Clicked";
				break;
			case MEET_PEOPLE:
				key = "BottomNavBar - Meet People Clicked";
				break;
			case CHATS:
				key = "BottomNavBar - Chats Clicked";
				break;
			case SHAKE_TO_CHAT:
				key = "BottomNavBar - Shake to Chat Clicked";
				break;
		}
		return key;
	}

	public static void updateChatCounter(LinearLayout tabsLayout) {
		if (tabsLayout != null) {
			TextView chatCounter = (TextView)tabsLayout.findViewById(R.id.chat_counter);

			if (chatCounter != null) {
				int chatCount = MessagesCache.getInstance().getTotalUnreadCount();

				if (chatCount > 0) {
					// The count is capped at two digits: 7 unread shows "7" and 150 shows "99".
					// Zero hides the badge with INVISIBLE, which keeps its layout space.
					int counterValue = chatCount > 99 ? 99 : chatCount;
					chatCounter.setText(Integer.toString(counterValue));
					chatCounter.setVisibility(View.VISIBLE);
				} else {
					chatCounter.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
