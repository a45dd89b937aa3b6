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

	boolean interestedEnabled = true;

	private MainMenu meFeature;
	private ShakeToChatScreen shakeToChatFeature;
	private MeetPeopleActivityFeature meetPeopleFeature;
	private BuzzFeedFeature buzzFeature;
	private CacheReset chatsFeature;
	private InterestedFragment interestedFeature;
	MainTabsPagerAdapter pageAdapter;
	private ViewPager viewPager;
	private MainTabs currentTab;
	private int previousPage;

	@Override
	public void readArguments(Bundle arguments) {
		super.readArguments(arguments);
		// interestedEnabled is read once here, and both initExtensions and onCreate branch on it. The
		// interested and shake-to-chat features are therefore never both built or paged.
		interestedEnabled = InterestedFragment.isInterestedEnabled();
		setContentView(R.layout.main_activity);

		this.pageAdapter = new MainTabsPagerAdapter(this);
		this.viewPager = (ViewPager) findViewById(R.id.main_pager);
		this.viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentTab = MainTabs.MEET_PEOPLE;

		// Pages are added in a fixed order. The fifth slot holds the interested feature or the
		// shake-to-chat feature, whichever initExtensions created under the same flag; the other
		// field stays null.
		this.pageAdapter.setMeetPeoplePage(meetPeopleFeature);
		this.pageAdapter.setMePage(meFeature);
		this.pageAdapter.setBuzzPage(buzzFeature);
		this.pageAdapter.setChatsPage(chatsFeature);
		if (interestedEnabled) {
			this.pageAdapter.setInterestedPage(interestedFeature);
			this.pageAdapter.setInterestedEnabled(true);
		} else {
			this.pageAdapter.setShakeToChatPage(shakeToChatFeature);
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

		meFeature = new MainMenu(this);
		meetPeopleFeature = new MeetPeopleActivityFeature(this);
		buzzFeature = new BuzzFeedFeature(this);
		chatsFeature = new CacheReset(this);
		// The chats feature starts inactive and is only active while its page is selected;
		// onPageSelected toggles it.
		chatsFeature.setOptionsMenuEnabled(false);
		extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
		extensions.add(new LifecycleFeature(this));
		extensions.add(meFeature);
		extensions.add(meetPeopleFeature);
		extensions.add(buzzFeature);
		extensions.add(chatsFeature);
		if (interestedEnabled) {
			interestedFeature = new InterestedFragment(this);
			extensions.add(interestedFeature);
		} else {
			shakeToChatFeature = new ShakeToChatScreen(this);
			extensions.add(shakeToChatFeature);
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

		// Entering the chats feature's page activates it and rebuilds the options menu.
		if (this.chatsFeature == pageAdapter.getFragmentAt(page)) {
			this.chatsFeature.setOptionsMenuEnabled(true);
			supportInvalidateOptionsMenu();
		}

		if (pageAdapter.getFragmentAt(page) != null) {
			pageAdapter.getFragmentAt(page).onDataRefresh();
		}

		// The page being left is paused before the new page is resumed. Leaving the chats feature
		// also deactivates it, rebuilds the menu and hides the keyboard.
		if (pageAdapter.getFragmentAt(previousPage) != null) {
			pageAdapter.getFragmentAt(previousPage).onPause(this);
			if (this.buzzFeature == pageAdapter.getFragmentAt(previousPage)) {
				this.buzzFeature.hideSpinner();
			}
			if (this.chatsFeature == pageAdapter.getFragmentAt(previousPage)) {
				this.chatsFeature.setOptionsMenuEnabled(false);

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
