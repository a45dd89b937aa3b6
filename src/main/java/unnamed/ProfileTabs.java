/*
 * Switches a profile between Info, Buzz and Insights panes, each with a tab button and a content
 * view looked up in the given root view. Every change goes through selectTab. It tells
 * ProfileFeature which tab to show, swaps pane visibility, recolors the three buttons and records
 * the choice in selectedTab. updateUser shows or hides the Insights tab based on server config and
 * mode, and returns to Buzz when a different user is loaded. loadAd and updateAdVisibility show a
 * MoPub banner and hide the two dividers while it is visible.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mopub.mobileads.MoPubView;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.User;
import com.branovan.android.R;

public class ProfileTabs {

	private ProfileFeature profileFeature;
	/**
	 * -1 until the first selectTab, so that first call always runs.
	 */
	private int selectedTab = -1;
	
	View buzzContent;
	View infoContent;
	View insightsContent;
	private Button buzzTab;
	private Button infoTab;
	private Button insightsTab;
	View divider1;
	View divider2;
	MoPubView adView;
	View rootView;

	/**
	 * Id of the last user passed to updateUser. -1 means none yet, so the first user does not
	 * switch tabs.
	 */
	private long userId = -1;
	
	public ProfileTabs(View rootView, final ProfileFeature feature) {
		this.rootView = rootView;
		this.profileFeature = feature;
		buzzContent = rootView.findViewById(R.id.profile_tabs_selected_buzz);
		infoContent = rootView.findViewById(R.id.profile_tabs_selected_info);
		insightsContent = rootView.findViewById(R.id.profile_tabs_selected_insights);

		buzzTab = (Button) rootView.findViewById(R.id.profile_tabs_buzz_tab);
		// Each tab logs a click event whose name depends on meet-people mode, then selects its
		// pane.
		buzzTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feature.isMeetPeopleMode())
					EventLogger.getInstance().logEvent("My Profile - Buzz Tab Clicked");
				else
					EventLogger.getInstance().logEvent("Profile - Buzz Tab Clicked");

				selectTab(1);
			}
		});

		infoTab = (Button) rootView.findViewById(R.id.profile_tabs_info_tab);
		infoTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feature.isMeetPeopleMode())
					EventLogger.getInstance().logEvent("My Profile - Info Tab Clicked");
				else
					EventLogger.getInstance().logEvent("Profile - Info Tab Clicked");

				selectTab(0);
			}
		});

		insightsTab = (Button) rootView.findViewById(R.id.profile_tabs_insights_tab);
		insightsTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feature.isMeetPeopleMode())
					EventLogger.getInstance().logEvent("My Profile - Insights Tab Clicked");
				else
					EventLogger.getInstance().logEvent("Profile - Insights Tab Clicked");

				selectTab(2);
			}
		});

		divider1 = rootView.findViewById(R.id.profile_tabs_top_divider1);
		divider2 = rootView.findViewById(R.id.profile_tabs_top_divider2);
		adView = (MoPubView) rootView.findViewById(R.id.profile_middle_ad);
	}

	/**
	 * Ensures correct layout and highlights for a particular {@link User}
	 * 
	 * @param user
	 */
	public void updateUser(User user) {

		// ensure the 2nd divider and insights tab are properly made visible/hidden
		if (ServerConfigManager.getCurrentConfig().isInsightsEnabled() && !profileFeature.isMeetPeopleMode()) {
			// Insights is offered only when the server enables it and the profile is not in
			// meet-people mode.
			rootView.findViewById(R.id.profile_tabs_header_divider_2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.profile_tabs_insights_layout).setVisibility(View.VISIBLE);

		} else {
			rootView.findViewById(R.id.profile_tabs_header_divider_2).setVisibility(View.GONE);
			rootView.findViewById(R.id.profile_tabs_insights_layout).setVisibility(View.GONE);
		}

		// we want to swipe to the Buzz tab when the user changes, unless this is the initial setup
		if (user != null && user.getId() != userId && userId != -1) {
			selectTab(1);
		}
		
		// A null user resets the id, so the next user counts as the first and keeps the current
		// tab.
		if (user != null) {
			userId = user.getId();
		} else {
			userId = -1;
		}

	}
	
	/**
	 * Select a particular tab: 0 for Info, 1 for Buzz, 2 for Insights
	 * 
	 * @param selected
	 */
	public void selectTab(int selected) {

		// The duplicate check sees the raw index. If Insights is disabled and Buzz is selected, a
		// request for 2 is remapped to 1 and runs the Buzz branch again.
		if (selected == selectedTab) {
			return;
		}

		// Out-of-range indices are ignored and leave selectedTab unchanged.
		if (selected < 0 || selected > 2) {
			return;
		}

		// replace Insights with Buzz if Insights is not enabled
		if (!ServerConfigManager.getCurrentConfig().isInsightsEnabled() && selected == 2) {
			selected = 1;
		}

		// Stores the index after remapping.
		selectedTab = selected;

		// Each branch calls the feature first: 0 calls showInfoTab, 1 showBuzzTab, 2 showInsightsTab.
		// Hidden panes use INVISIBLE, not GONE, so they keep their layout space.
		if (selected == 0) {
			profileFeature.showInfoTab();
			infoContent.setVisibility(View.VISIBLE);
			buzzContent.setVisibility(View.INVISIBLE);
			insightsContent.setVisibility(View.INVISIBLE);

			// highlight the right button
			infoTab.setTextColor(AppController.getApp().getResources().getColor(R.color.primary_app_color));;
			buzzTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));
			insightsTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));
		} else if (selected == 1) {
			profileFeature.showBuzzTab();
			infoContent.setVisibility(View.INVISIBLE);
			buzzContent.setVisibility(View.VISIBLE);
			insightsContent.setVisibility(View.INVISIBLE);

			// highlight the right button
			infoTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));;
			buzzTab.setTextColor(AppController.getApp().getResources().getColor(R.color.primary_app_color));
			insightsTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));
		} else if (selected == 2) {
			profileFeature.showInsightsTab();
			infoContent.setVisibility(View.INVISIBLE);
			buzzContent.setVisibility(View.INVISIBLE);
			insightsContent.setVisibility(View.VISIBLE);

			// highlight the right button
			infoTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));;
			buzzTab.setTextColor(AppController.getApp().getResources().getColor(R.color.separator_text));
			insightsTab.setTextColor(AppController.getApp().getResources().getColor(R.color.primary_app_color));
		}
		

	}

	/**
	 * @return the currently selected tab index
	 */
	public int getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * Loads an ad
	 */
	public void loadAd() {
		// Loading uses the same condition as the visibility update, so a banner loads only when it
		// has just been made visible.
		updateAdVisibility();
		
		// Assumes the ad view's context is a FeatureActivity; any other context throws
		// ClassCastException.
		BannerAdFeature adFeature = ((FeatureActivity) adView.getContext()).getBannerAdFeature();
		if (adFeature != null && adFeature.isActive() && ServerConfigManager.getCurrentConfig().isProfileAdsEnabled() && !ProfileFeature.isLandscapeLayout(adView.getContext()))
        {
			adView.setAdUnitId(ServerConfigManager.getCurrentConfig().getProfileAdUnitId()); 
			AdTargeting.applyMoPubTargeting(adView);
			adView.loadAd();
        }
	}
	
	public void updateAdVisibility() {

		// The banner shows only with an active BannerAdFeature, profile ads enabled and a
		// non-landscape layout. The two dividers take its place otherwise.
		BannerAdFeature adFeature = ((FeatureActivity) adView.getContext()).getBannerAdFeature();
		if (adFeature != null && adFeature.isActive() && ServerConfigManager.getCurrentConfig().isProfileAdsEnabled() && !ProfileFeature.isLandscapeLayout(adView.getContext()))
        {
			adView.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
        } else {
        	adView.setVisibility(View.GONE);
        	divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
        }
		
	}
	
}
