package com.belranix.android.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.CacheReset;
import unnamed.BuzzFeedFeature;
import unnamed.InterestedFragment;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainMenu;
import unnamed.MainTabsPagerAdapter;
import unnamed.ShakeToChatScreen;
import unnamed.DebugLog;

@SuppressWarnings("deprecation")
public class MainActivity extends FeatureActivity implements ViewPager.OnPageChangeListener {

	boolean premiumEnabled = true;

	private MainMenu homeFeature;
	private ShakeToChatScreen offerWallFeature;
	private MeetPeopleActivityFeature meetPeopleFeature;
	private BuzzFeedFeature eventFeature;
	private CacheReset tabFeature;
	private InterestedFragment premiumFeature;
	MainTabsPagerAdapter pageAdapter;
	private ViewPager viewPager;
	private MainTabs currentTab;
	private int previousPage;

	@Override
	public void readArguments(Bundle arguments) {
		super.readArguments(arguments);
		// premiumEnabled is read once here, and both initExtensions and onCreate branch on it. The
		// premium and offer-wall features are therefore never both built or paged.
		premiumEnabled = InterestedFragment.isInterestedEnabled();
		setContentView(R.layout.main_activity);

		this.pageAdapter = new MainTabsPagerAdapter(this);
		this.viewPager = (ViewPager) findViewById(R.id.main_pager);
		this.viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentTab = MainTabs.MEET_PEOPLE;

		// Pages are added in a fixed order. The fifth slot holds the premium feature or the
		// offer-wall feature, whichever initExtensions created under the same flag; the other
		// field stays null.
		this.pageAdapter.setMeetPeoplePage(meetPeopleFeature);
		this.pageAdapter.setMePage(homeFeature);
		this.pageAdapter.setBuzzPage(eventFeature);
		this.pageAdapter.setChatsPage(tabFeature);
		if (premiumEnabled) {
			this.pageAdapter.setInterestedPage(premiumFeature);
			this.pageAdapter.setInterestedEnabled(true);
		} else {
			this.pageAdapter.setShakeToChatPage(offerWallFeature);
			this.pageAdapter.setInterestedEnabled(false);
		}

		this.viewPager.setAdapter(pageAdapter);
		setupBottomNavigation();
		// The bottom navigation must be set up before a tab is selected, because onPageSelected
		// writes into tabsContainer.
		selectTab(currentTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent.hasExtra("active_page")) {
			MainTabs tabToSelect = (MainTabs) intent.getSerializableExtra("active_page");
			// The extra is removed so a later delivery of this same intent does not force the tab
			// again.
			intent.removeExtra("active_page");

			// currentTab is set before selecting so that onResume highlights the requested tab.
			currentTab = tabToSelect;
			selectTab(tabToSelect);
		}
	}

	public void selectTab(MainTabs tab) {
		this.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyTabExtension();

		BottomNavigation.updateSelectedTab(this.tabsContainer, currentTab);
	}

	@Override
	public void initExtensions() {
		super.initExtensions();

		homeFeature = new MainMenu(this);
		meetPeopleFeature = new MeetPeopleActivityFeature(this);
		eventFeature = new BuzzFeedFeature(this);
		tabFeature = new CacheReset(this);
		// The tab feature starts inactive and is only active while its page is selected;
		// onPageSelected toggles it.
		tabFeature.setOptionsMenuEnabled(false);
		extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
		extensions.add(new LifecycleFeature(this));
		extensions.add(homeFeature);
		extensions.add(meetPeopleFeature);
		extensions.add(eventFeature);
		extensions.add(tabFeature);
		if (premiumEnabled) {
			premiumFeature = new InterestedFragment(this);
			extensions.add(premiumFeature);
		} else {
			offerWallFeature = new ShakeToChatScreen(this);
			extensions.add(offerWallFeature);
		}

		addExtension(new LiveNotificationFeature());
		addExtension(new BottomNavigation(null));

	}

	protected void onPageIndexChanged(int index) {
		meetPeopleFeature.onPageIndexChanged(index);
	}

	// START: bottom navigation section

	private LinearLayout tabsContainer;

	private void setupBottomNavigation() {
		this.tabsContainer = (LinearLayout) findViewById(R.id.nav_tabs_container);
		final View scrollView = findViewById(R.id.bottom_nav_container);
		BottomNavigation.setup(this, this.tabsContainer, scrollView);
	}

	// END: bottom navigation section

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {

		// previousPage starts at 0, so the first selection treats page 0 as the page being left.
		currentTab = pageAdapter.getTabAt(page);
		BottomNavigation.updateSelectedTab(this.tabsContainer, currentTab);
		
		DebugLog.logVerbose("skoutmainactivity", "page selected: " + page + " previous: " + previousPage);

		// Entering the tab feature's page activates it and rebuilds the options menu.
		if (this.tabFeature == pageAdapter.getFragmentAt(page)) {
			this.tabFeature.setOptionsMenuEnabled(true);
			supportInvalidateOptionsMenu();
		}

		if (pageAdapter.getFragmentAt(page) != null) {
			pageAdapter.getFragmentAt(page).onDataRefresh();
		}

		// The page being left is paused before the new page is resumed. Leaving the tab feature
		// also deactivates it, rebuilds the menu and hides the keyboard.
		if (pageAdapter.getFragmentAt(previousPage) != null) {
			pageAdapter.getFragmentAt(previousPage).onPause(this);
			if (this.eventFeature == pageAdapter.getFragmentAt(previousPage)) {
				this.eventFeature.hideSpinner();
			}
			if (this.tabFeature == pageAdapter.getFragmentAt(previousPage)) {
				this.tabFeature.setOptionsMenuEnabled(false);

				supportInvalidateOptionsMenu();

				AppUtils.hideSoftInput(this);
			}
		}

		pageAdapter.getFragmentAt(page).onResume(this);
		// The current page is recorded so the next change knows which page to pause.
		previousPage = page;

		setTitle(pageAdapter.getPageTitle(page));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
