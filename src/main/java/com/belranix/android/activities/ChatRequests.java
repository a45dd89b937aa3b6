/*
 * Shows the chat requests list: readArguments builds a ChatRequestsFragment and places its view in
 * the wrapper layout's content frame, and initExtensions registers the fragment alongside header,
 * network-monitor and live-notification features. initExtensions and the connectivity callbacks
 * both use the fragment, so readArguments must have run first.
 */
package com.belranix.android.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.ChatRequestsCache;
import unnamed.ChatRequestsFragment;
import unnamed.ConnectivityReceiver;
import unnamed.ActivityFeature;
import unnamed.HeaderComponent;
import unnamed.LiveNotificationFeature;
import unnamed.NetworkMonitorFeature;

public class ChatRequests extends FeatureActivity {
    
    private ChatRequestsFragment fragment;

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        fragment = new ChatRequestsFragment(this);
        setContentView(R.layout.activity_wrapper);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content);
        contentFrame.addView(fragment.getView());
        // Quantity 1 picks the singular form of the plural string for the title.
        setTitle(getResources().getQuantityString(R.plurals.chat_requests, 1));
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        addExtension((ActivityFeature) new HeaderComponent());
        addExtension(fragment);
        addExtension(new NetworkMonitorFeature(new ConnectivityReceiver.ConnectivityListener() {

            @Override
            public void onConnected() {
                // After a reconnect the list is reloaded from offset 0 only when the cache reports
                // nothing loaded since its last clear.
                if (!ChatRequestsCache.getInstance().isLoaded()) {
                    fragment.requestCards(0L);
                }
            }

            @Override
            public void onDisconnected() {
                // Losing the network hides the fragment's loading indicator.
                fragment.hideLoading();
            }
        }));
        LiveNotificationFeature liveNotificationFeature = new LiveNotificationFeature();
        // Live notifications on this screen slide in from the top.
        liveNotificationFeature.setSlideFromTop(true);
        addExtension(liveNotificationFeature);
    }
}
