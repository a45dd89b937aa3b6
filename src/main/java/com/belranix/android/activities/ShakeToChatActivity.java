/*
 * Hosts a ShakeToChatScreen inside a wrapper layout, choosing the wrapper with or without a bottom
 * bar from BottomNavigation.isEnabled. readArguments creates the screen and adds its view to the
 * content container. initExtensions then registers the lifecycle feature, the banner ad, the
 * screen itself and navigation, plus the bottom navigation tab when it is enabled. Each resume
 * refreshes the screen's data and updates the banner ad.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.LifecycleFeature;
import unnamed.NavigationFeature;
import unnamed.ShakeToChatScreen;

public class ShakeToChatActivity extends FeatureActivity {

	private ShakeToChatScreen chatHost;
    private boolean useBottomBar;

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);

        chatHost = new ShakeToChatScreen(this);
        // Stored so that initExtensions and isMainScreen follow the same choice as the layout.
        useBottomBar = BottomNavigation.isEnabled(this);

        setContentView(useBottomBar ? R.layout.activity_wrapper_bottom_bar : R.layout.activity_wrapper);
		((ViewGroup) findViewById(R.id.content)).addView(chatHost.getView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
		addExtension(new LifecycleFeature(this));
        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
        // Relies on chatHost having been created in readArguments.
        addExtension(chatHost);
        addExtension(new NavigationFeature(this));
        if(useBottomBar) {
            extensions.add(new BottomNavigation( MainTabs.SHAKE_TO_CHAT));
        }
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		chatHost.onDataRefresh();
        BannerAdFeature.get(this).updateFeature(this, -1, -1);
	}

    @Override
    public boolean isMainScreen() {
        // This activity counts as a main screen only when the bottom bar is used.
        return useBottomBar;
    }

}
