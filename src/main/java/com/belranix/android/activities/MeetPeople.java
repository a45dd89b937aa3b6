package com.belranix.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.ResumeView;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.HeaderComponent;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainPopupManager;
import unnamed.NavigationFeature;
import unnamed.ResumeViewStore;
import unnamed.ToolbarFeature;

/**
 * Meet people screen inside the bottom-bar wrapper, used when the main pager is off. Its content
 * view and work come from MeetPeopleActivityFeature.
 */
public class MeetPeople extends FeatureActivity {

    private MeetPeopleActivityFeature meetPeopleFeature;

    /**
     * Cleared while another popup, such as the rate dialog, is open; the popup manager then shows
     * nothing on resume.
     */
    private boolean popupsEnabled = true;

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);

        // The feature must exist before initExtensions adds it and before its view is placed.
        meetPeopleFeature = new MeetPeopleActivityFeature(this);

        setContentView(R.layout.activity_wrapper_bottom_bar);
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        content.addView(meetPeopleFeature.getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupDrawer(this);

        showSideMenuTutorial(this);
    }

    @Override
    public void initExtensions() {
        super.initExtensions();

        extensions.add(meetPeopleFeature);
        extensions.add(new LiveNotificationFeature());
        extensions.add(new MainPopupManager() {
            @Override
            public void onResume(Context context) {
                if (popupsEnabled) {
                    super.onResume(context);
                }
            }
        });
        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
        extensions.add(new ToolbarFeature());
        extensions.add(new BottomNavigation(MainTabs.MEET_PEOPLE));
        extensions.add(new HeaderComponent());
        extensions.add(new LifecycleFeature(this));
        extensions.add(new NavigationFeature(this));
    }

    @Override
    protected void onResume() {
        // The banner is placed before the extensions resume.
        BannerAdFeature.get(this).updateFeature(this, R.id.pull_refresh_list, -1);
        super.onResume();

        ResumeViewStore.getInstance(this).setResumeView(ResumeView.MEET_PEOPLE);
    }

    @Override
    public boolean shouldShowUnlockPopup() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        toggleDrawer(item);

        // With bottom navigation, home only toggles the drawer and never reaches super.
        if (BottomNavigation.isEnabled(this) && item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setPopupsEnabled(boolean enabled) {
        popupsEnabled = enabled;
    }

    /**
     * This screen shows no intro of its own, so an empty result never waits for one.
     */
    public boolean isIntroShowing() {
        return false;
    }

    /**
     * A feature-me challenge is about the look-at-me row at the top of the list, so the list goes
     * back there before the challenge opens.
     */
    public void onFeatureMeChallenge() {
        meetPeopleFeature.scrollToTop();
    }
}
