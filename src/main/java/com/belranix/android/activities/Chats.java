/*
 * Hosts the chats tab: a CacheReset view fills the content frame of the bottom-bar wrapper layout
 * and is also registered as an extension, alongside the drawer, banner ad, bottom navigation and
 * navigation features. onCreate and onConfigurationChanged both cap the chat list's width.
 * onResume refreshes the banner and records CHATS as the resume view, and typing updates are
 * passed on to the CacheReset.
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

import java.util.HashMap;

import unnamed.FeatureActivity;
import unnamed.BannerAdFeature;
import unnamed.BottomNavigation;
import unnamed.CacheReset;
import unnamed.ChatEntry;
import unnamed.HeaderComponent;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainPopupManager;
import unnamed.NavigationFeature;
import unnamed.ResumeViewStore;
import unnamed.ToolbarFeature;

public class Chats extends FeatureActivity {

    private CacheReset cacheReset;

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        cacheReset = new CacheReset(this);
        setContentView(R.layout.activity_wrapper_bottom_bar);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content);
        contentFrame.addView(cacheReset.getView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the window background removed, only the content's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

        // Runs after super.onCreate and again on each configuration change, so the width cap is
        // reapplied whenever the screen size changes.
        updateContentWidth();

        super.setupDrawer(this);

        showSideMenuTutorial(this);
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        extensions.add(cacheReset);
        LiveNotificationFeature liveNotificationFeature = new LiveNotificationFeature();
        extensions.add(liveNotificationFeature);
        extensions.add(new MainPopupManager());
        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
        extensions.add(new ToolbarFeature());
        extensions.add(new HeaderComponent());
        extensions.add(new LifecycleFeature(this));
        extensions.add(new BottomNavigation(MainTabs.CHATS));
        extensions.add(new NavigationFeature(this));
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        BannerAdFeature feature = BannerAdFeature.get(this);
        // Unlike Chat, the banner is refreshed without a placement flag; CHATS is stored as the
        // resume view only after super.onResume.
        feature.updateFeature(this, -1, -1);
        super.onResume();
        ResumeViewStore.getInstance(this).setResumeView(ResumeView.CHATS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // The drawer toggle runs for every item before the menu handling below.
        super.toggleDrawer(item);
        
        boolean result;
        if(BottomNavigation.isActive(this))
        {
            result = true;
            
            switch (item.getItemId()) 
            {
                // With bottom navigation active, Home is consumed here and returns true without
                // reaching the superclass; without it, Home goes to the superclass like any other
                // item.
                case android.R.id.home:
                    break;
    
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }   
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    @Override
    public void onUserTypingChanged(HashMap<Long, ChatEntry> typingEntries, long remainingCacheTime) {
        super.onUserTypingChanged(typingEntries, remainingCacheTime);
        // cacheReset is only set in readArguments, so typing updates that arrive before then reach
        // the superclass alone.
        if (cacheReset != null) {
            cacheReset.onUserTypingChanged(typingEntries, remainingCacheTime);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateContentWidth();
    }

    private void updateContentWidth() {
        // Limits chat_list to the wide_content_max_width dimension.
        applyFixedWidth(R.id.chat_list, R.dimen.wide_content_max_width);
    }

    @Override
    public boolean shouldShowUnlockPopup() {
        return true;
    }
}
