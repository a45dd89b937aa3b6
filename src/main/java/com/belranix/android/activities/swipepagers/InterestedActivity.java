/*
 * Sets up the Interested screen as a feature activity. readArguments creates the
 * InterestedFragment and inserts its view into the bottom-bar wrapper layout. initExtensions
 * registers that fragment with a top banner ad, popup manager, header, lifecycle feature, bottom
 * navigation on the INTERESTED tab and a notification bar that slides from the top. onResume asks
 * the fragment to refresh on every return.
 */
package com.belranix.android.activities.swipepagers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.HeaderComponent;
import unnamed.InterestedFragment;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainPopupManager;
import unnamed.UserListCache;

public class InterestedActivity extends FeatureActivity {
    public static final String canonicalName = InterestedActivity.class.getCanonicalName();
    private InterestedFragment fragment;

    @Override
    public void initExtensions() {
        super.initExtensions();

        // The banner is built for whichever user UserService.getCurrentUser returns at the moment
        // extensions are set up.
        BannerAdFeature topAd = BannerAdFeature.create(this, com.belranix.android.services.UserService.getCurrentUser(), -1);

        LiveNotificationFeature messageBar = new LiveNotificationFeature().setSlideFromTop(true);

        extensions.add(topAd);
        extensions.add(new MainPopupManager());
        // fragment is only assigned in readArguments, so if this method ran before that assignment
        // a null would be added here.
        extensions.add(fragment);
        extensions.add(new HeaderComponent());
        extensions.add(new LifecycleFeature(this));
        extensions.add(new BottomNavigation(MainTabs.INTERESTED));
        extensions.add(messageBar);

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // The fragment is created before the superclass call, so the field is already set by the
        // time anything that call triggers reads it.
        fragment = new InterestedFragment(this);

        super.readArguments(savedInstanceState);

        setTitle(getResources().getString(R.string.interested_question_mark));
        // The shared UserListCache is emptied each time this screen is set up.
        UserListCache.getInstance().clear();

        setContentView(R.layout.activity_wrapper_bottom_bar);

        ((ViewGroup) findViewById(R.id.content)).addView(fragment.getView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if ads are shown on top or the action bar is inactive, remove the wrapper padding
        if (null != getBannerAdFeature() && (getBannerAdFeature().isAdsOnTop() || !getBannerAdFeature().isActive())) {
			findViewById(R.id.interested_pager_wrapper).setPadding(0, 0, 0, 0);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With bottom navigation enabled, Up/Home is consumed by returning true without
        // navigating. Every other item, and every item when it is disabled, goes to the
        // superclass.
        if(BottomNavigation.isEnabled(this)){
            switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

		// This also runs on the first resume after onCreate, so the fragment's data is reloaded on
		// the first display and on every return.
		fragment.onDataRefresh();
    }

}
