/*
 * Shows a paged, pull-to-refresh list of the friends of the user whose id comes in the launching
 * intent, and opens a profile when a row is tapped. readArguments reads that id and the title
 * name, and finishes with a toast when no positive id is given. initExtensions wires a
 * PagedAsyncList whose loadPage asks ProfileApi.getFriends for that id, 15 rows at a time. The
 * first load starts from onResume, and later reloads come from a swipe, onRefreshRequested or
 * onFinished, all through refreshFriends. The swipe spinner is stopped when a page arrives and
 * again on pause.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

import unnamed.AppUtils;
import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.FooterComponent;
import unnamed.Finishable;
import unnamed.LiveNotificationFeature;
import unnamed.ObserverUserAdapter;
import unnamed.PagedAsyncList;
import unnamed.PagedListSource;
import unnamed.ProfileApi;
import unnamed.UserAdapterObserver;
import unnamed.DebugLog;

/**
 * Implements the observer and Finishable callbacks so that the adapter and other components can
 * ask this screen to reload its list.
 */
public class FriendsOfUser extends FeatureActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Finishable, UserAdapterObserver{

    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    protected ObserverUserAdapter adapter;
    protected PagedAsyncList<User> friendsList;
    /**
     * Id of the user whose friends are listed. It is -1 when the extras lack the key, and stays 0
     * when the intent has no extras at all, so both cases fail the check in readArguments.
     */
    protected long userId;
    /**
     * Stays true until the first page has loaded. While true, onResume starts a load, and an empty
     * first result opens InviteFriends. Only onItemsLoaded sets it to false.
     */
    protected boolean firstLoad = true;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        setContentView(R.layout.users_friends);
        if(getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getLong("userIdToUseExtra", -1l);
            setTitleForUser(getIntent().getStringExtra("usernameExtra"));
        }
        // Without a positive id there is nothing to load, so the screen shows a retry toast and
        // finishes instead of building the adapter and views.
        if(userId <= 0) {
            Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            adapter = new ObserverUserAdapter(this, this);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.friends_list_wrapper);
            refreshLayout.setOnRefreshListener(this);
            listView = (ListView) findViewById(R.id.friends_list);
            listView.setOnItemClickListener(this);
        }
    }

    private void setTitleForUser(String username) {
        // A null or empty name falls back to the generic "someone" string, so the title always
        // reads as someone's friends.
        username = TextUtils.isEmpty(username) ? getString(R.string.someone) : username;
        setTitle(getApplicationContext().getResources().getString(R.string.someones_friends, username));
    }
    
    @Override
    public void onResume() {
    	BannerAdFeature.get(this).updateFeature(this, R.id.friends_list_wrapper, -1);
        super.onResume();
        // Loads only until the first page has arrived. After that, resuming keeps the list already
        // shown and leaves reloading to the swipe and refresh callbacks.
        if(firstLoad) {
            refreshFriends(false);
        }
        restartIfLoggedOut();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Clears a spinner left by a swipe whose page has not arrived yet, so it is not still
        // spinning when the screen comes back.
        refreshLayout.setRefreshing(false);
    }
    
    @Override
    public void initExtensions() {
        super.initExtensions();
        // The list is bound to the friends ListView and fills the adapter. When a load returns no
        // rows, the dedicated empty layout and its explanation text are shown instead.
        friendsList = (PagedAsyncList<User>) new PagedAsyncList<User>(R.id.friends_list, adapter)
        .setServerCall(new PagedListSource<Void, Void, User>() {
            @Override
            public void onFinished() {}
            @Override
            public List<User> loadPage(int position, int pageSize, Void... argin)  {
                // Reads userId at call time, so every page uses the id set in readArguments.
                return ProfileApi.getFriends(userId, position, pageSize);
            }
            @Override
            public void onItemsLoaded(List<User> result) {
                // Each page arrival ends the spinner, whether the load came from a swipe or not.
                refreshLayout.setRefreshing(false);
                if(firstLoad) {
                    firstLoad = false;
                    // no friends on the first load: offer to invite some
                    if(result == null || result.size() == 0) {
                        // The extra marks the invite flow as entered from the slide menu.
                        startActivity(new Intent(FriendsOfUser.this, InviteFriends.class).putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE", InviteFriendsFlow.SLIDE_MENU));
                    }
                }
            }
        })
        .setPageSize(15).setEmptyLayout(R.layout.my_friends_msg_when_empty).setEmptyText(R.string.my_friends_why_empty_explanation).setShowEmptyView(true);
        LiveNotificationFeature liv = new LiveNotificationFeature();
        liv.setSlideFromTop(true);
        // Extensions are registered in this order: live notifications, the friends list, the
        // footer, then the banner for the current user, anchored to the menu layout.
        extensions.add(liv);
        extensions.add(friendsList);
        extensions.add(new FooterComponent());
        extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), R.id.layout_menu));
    }

    /**
     * clearCache is true only for a pull-to-refresh, so resume and onRefreshRequested reload with the cache
     * kept. Rows already shown are dropped before the reload. Does nothing until initExtensions
     * has built friendsList.
     */
    protected void refreshFriends(boolean clearCache) {
        if(friendsList != null) {
            friendsList.refresh();
            friendsList.startLoad(clearCache);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // Rows are read back from the adapter by position. A null row is logged instead of opening
        // anything.
        User user = (User) parent.getItemAtPosition(position);
        if (user != null) {
            // The row whose id equals UserService.getCurrentUserId() opens MyProfile instead of the
            // general profile screen.
            if (user.getId() == UserService.getCurrentUserId()) {
                startActivity(new Intent(this, MyProfile.class));
            } else {
                // Any other user opens through AppUtils.openProfile with that user's id.
                AppUtils.openProfile((Context) this, user.getId(), 6);
            }
        } else {
            DebugLog.logBelranixError(
                    "skoutcommon",
                    "user is null?! onItemClick in MyFriends");
        }
    }

    @Override
    public void onRefreshRequested() {
        refreshFriends(false);
    }

    @Override
    public void onRefresh() {
        // The swipe gesture is the only caller that passes true.
        refreshFriends(true);
    }

    @Override
    public void onFinished() {
        // A finished step reloads the list the same way onRefreshRequested does, keeping the cache.
        onRefreshRequested();
    }
}
