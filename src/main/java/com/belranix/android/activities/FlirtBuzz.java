/*
 * Hosts the Buzz feed. readArguments builds the BuzzFeedFeature, handles the news cache, and
 * places the feed's view inside the bottom-bar wrapper layout; initExtensions then registers that
 * same feed among the screen's extensions. Each resume updates the banner, refreshes the feed and
 * records Buzz as the screen to resume to.
 */
package com.belranix.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.ResumeView;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.BuzzFeedFeature;
import unnamed.HeaderComponent;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainPopupManager;
import unnamed.NavigationFeature;
import unnamed.NewsCache;
import unnamed.ResumeViewStore;
import unnamed.ToolbarFeature;

/**
 * Buzz screen inside the bottom-bar wrapper. Its content view comes from BuzzFeedFeature.
 */
public class FlirtBuzz extends FeatureActivity {

    /**
     * Created in readArguments. initExtensions adds this same instance, so it has to exist before
     * the extensions are registered.
     */
    private BuzzFeedFeature adapter;


    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);

        adapter = new BuzzFeedFeature(this);

        // An enabled cache is cleared here. The check below then disables it whenever it was
        // enabled or the intent carries clear set to true.
        if (NewsCache.isEnabled()) {
            NewsCache.clear();
        }

        setContentView(R.layout.activity_wrapper_bottom_bar);


        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        content.addView(adapter.getView());

        applyWideLayouts();

        // Stays false when the intent has no extras.
        boolean mustUpdate = false;
        if (getIntent().getExtras() != null) {
            mustUpdate = getIntent().getExtras().getBoolean("clear");
        }

        if (mustUpdate || NewsCache.isEnabled()) {
            NewsCache.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupDrawer(this);

        showSideMenuTutorial(this);
    }

    @Override
    protected void onResume() {
        BannerAdFeature.get(this).updateFeature(this, R.id.buzzWrapper, -1);
        super.onResume();


        // Refreshes the feed on every resume, then updates the tab extension and stores BUZZ as
        // the resume view.
        adapter.onDataRefresh();

        notifyTabExtension();

        ResumeViewStore.getInstance(this).setResumeView(ResumeView.BUZZ);
    }


    @Override
    public void initExtensions() {

        super.initExtensions();

        final LiveNotificationFeature notificationFeature = new LiveNotificationFeature();
        extensions.add(notificationFeature);
        extensions.add(new MainPopupManager());


        // The banner feature is built for the user who is current when the extensions are
        // registered.
        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
        extensions.add(adapter);
        extensions.add(new ToolbarFeature());
        extensions.add(new BottomNavigation(MainTabs.BUZZ));
        extensions.add(new HeaderComponent());
        extensions.add(new LifecycleFeature(this));
        extensions.add(new NavigationFeature(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWideLayouts();
    }


    /**
     * Centres the list within the wide-content width and fixes the edit holder to that width. It
     * is reapplied after configuration changes.
     */
    private void applyWideLayouts() {
        centerView(R.id.buzz_list, R.dimen.wide_content_max_width);
        applyFixedWidth(R.id.buzzEditHolder, R.dimen.wide_content_max_width);
    }

    @Override
    protected boolean shouldDisplayHomeAsUp() {
        return false;
    }

    @Override
    public boolean shouldShowUnlockPopup() {
        return true;
    }

    public void scrollToPosition(int index) {
        adapter.scrollToPosition(index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle runs for every item. With bottom navigation on, home is consumed here
        // and never reaches the superclass.
        toggleDrawer(item);

        if (BottomNavigation.isEnabled(this)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);

    }
}
