/*
 * Hosts the main menu feature as a standalone screen inside a bottom-bar wrapper layout.
 * readArguments builds the menu and adds its view to the content container. initExtensions later
 * registers that same instance alongside the banner, lifecycle, navigation and popup features, so
 * it relies on readArguments having run first.
 */
package com.belranix.android.activities.meactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainMenu;
import unnamed.MainPopupManager;
import unnamed.NavigationFeature;

public class MeActivity extends FeatureActivity {


    MainMenu meFeature;

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        meFeature = new MainMenu(this);

        setContentView(R.layout.activity_wrapper_bottom_bar);
        ((ViewGroup) findViewById(R.id.content)).addView(meFeature.getView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupDrawer(this);
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        LiveNotificationFeature liveNotificationFeature = new LiveNotificationFeature();

        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
        extensions.add(new LifecycleFeature(this));
        extensions.add(new BottomNavigation(MainTabs.ME));
        extensions.add(liveNotificationFeature);
        extensions.add(new MainPopupManager());
        extensions.add(new NavigationFeature(this));
        extensions.add(meFeature);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the banner update happens ahead of the base class's own
        // resume handling.
        BannerAdFeature.get(this).updateFeature(this, -1, -1);

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With bottom navigation enabled, the home item is consumed here and does nothing;
        // otherwise it falls through to the base class like every other item.
        if (BottomNavigation.isEnabled(this)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

}
