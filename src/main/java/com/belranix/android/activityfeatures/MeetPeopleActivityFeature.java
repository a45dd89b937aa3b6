/*
 * Runs the meet people screen: a pull-to-refresh ListView that shows a paged feed of users, either
 * as a grid of thumbnails or as a list, below a header with a search bar, optionally mixed with
 * native ads or an ads carousel. getUsers asks SearchApi for the next page, and setUsers merges
 * each page into the static userIds list. userIds, searchOffset and noMoreUsers hold the paging
 * state, and because they are static they outlive any one instance. Scrolling calls checkLoadMore
 * to fetch more pages and, in grid mode, updatePictureLoading, which fills loadQueue under
 * loadLock for the picture thread created in onResume and stopped in onPause. The lifecycle
 * callbacks work in pairs: onStart and onStop handle the broadcast receivers, onResume and onPause
 * handle the connectivity receiver and picture thread, and onDestroy shuts down the executor.
 */
package com.belranix.android.activityfeatures;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.NotificationsActivity;
import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.activities.Search;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.passport.PassportDataMesssageSource;
import com.belranix.android.connector.User;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.enums.UserZoomLevel;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.LookAtMeFeature;
import unnamed.CompoundFeature;
import unnamed.ViewFeature;
import unnamed.AdsCarouselAdapter;
import unnamed.ViewSetAdapter;
import unnamed.ItemPositionAdapter;
import unnamed.ImageListAdapter;
import unnamed.ActivityTaskHost;
import unnamed.UserFetchTask;
import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.AppConfig;
import unnamed.TaskSource;
import unnamed.SearchApi;
import unnamed.SearchView;
import unnamed.ServerConfigManager;
import unnamed.Executable;
import unnamed.ConnectivityReceiver;
import unnamed.AppUtils;
import unnamed.FeatureIntents;
import unnamed.SettingsStore;
import unnamed.NetworkHelper;
import unnamed.DeviceDisplayInfo;
import unnamed.EventLogger;
import unnamed.DebugLog;
import unnamed.SearchPrefs;
import unnamed.ViewUtils;
import unnamed.AdManager;
import unnamed.NewsCache;
import unnamed.UserCache;
import unnamed.AnalyticsJsonBuilder;
import unnamed.ImageUtils;
import unnamed.CrashReporter;
import unnamed.FindFlirtsPictureThread;
import unnamed.MeetPeopleGridAdapter;
import unnamed.MeetPeopleListAdapter;

public class MeetPeopleActivityFeature extends CompoundFeature implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ViewFeature, ActivityTaskHost, TaskSource, SearchView, Executable, ConnectivityReceiver.ConnectivityListener {

    /**
     * Wraps the list and is looked up again on each setupRefreshLayout call; onPause and showEmpty
     * stop its spinner.
     */
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    /**
     * Number of users requested per page, set in setupListViews from itemsPerRow and rowsPerPage
     * and capped at 50; getUsers doubles it for the first page.
     */
    protected int pageSize;
    /**
     * Static, so only one picture thread is referenced at a time; onResume replaces it and
     * stopLoaderThread clears it.
     */
    static FindFlirtsPictureThread pictureThread;
    /**
     * True shows the list adapter, false the grid; it is restored from SettingsStore in onCreate
     * and saved again by applyLayoutMode.
     */
    private static boolean listMode = false;
    /**
     * Set through setNeedsReload; onResume then toggles listMode once and clears it, and
     * getCarouselAdapter rebuilds while it is set.
     */
    private static boolean needsReload = false;
    /**
     * Ids of every user in the feed, in fetch order and without duplicates; the adapters, the
     * picture queue and checkLoadMore all index into it.
     */
    public static List<Long> userIds = new ArrayList<Long>();
    /**
     * Offset of the next search page; it grows by the requested count after each non-null result
     * and returns to 0 in clearUserIds.
     */
    private static int searchOffset = 0;
    /**
     * Set once a fetch yields an empty page; while set, startUserFetch starts nothing, until
     * restartFeed or onConnected clears it.
     */
    public static boolean noMoreUsers = false;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Thumbnails per grid row, derived from the content width in computeItemsPerRow; it converts
     * between grid rows and user indexes.
     */
    private int itemsPerRow;
    private int rowsPerPage = 8;
    /**
     * Loading row added as a list footer; its visibility shows whether more pages may come.
     */
    private View loadingFooter;
    private FeatureActivity activity;
    private UserFetchTask fetchTask;
    private MeetPeopleListAdapter listAdapter;
    private MeetPeopleGridAdapter gridAdapter;
    private LookAtMeFeature lookAtMeFeature;
    private AdsCarouselAdapter carouselAdapter;
    /**
     * Ad layout currently in use; it starts null, so the first updateAdConfig call always reports
     * a change.
     */
    private MeetPeopleConfig config = null;
    private AdManager adManager = new AdManager();
    private boolean retryOnEmpty = false;
    private View searchBar;
    /**
     * False only for a teen user when teen search is disabled on the server; it blocks the filter
     * bar click and its pressed tint.
     */
    private boolean searchEnabled = true;
    /**
     * Position restored when the layout mode switches; in grid mode it is divided by itemsPerRow
     * to get a row.
     */
    private int scrollPosition = 0;
    /**
     * Three shared worker threads, handed out through getExecutor and shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Saved divider height of the list; -1 means not yet saved, and grid mode sets the divider to
     * 0 after saving it.
     */
    private int dividerHeight = -1;
    /**
     * On a downloaded picture, the grid rebinds its views and the list redraws, so new thumbnails
     * appear without fetching again.
     */
    private BroadcastReceiver pictureDownloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(gridAdapter != null) {
                gridAdapter.rebindViews();
            }
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * When user info changes, both adapters notify so that visible rows redraw with the updated
     * data.
     */
    private BroadcastReceiver userInfoChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * User id seen at the last check; userChanged compares against it so the search bar refreshes
     * after another user signs in.
     */
    private long lastUserId = -1L;
    /**
     * Handles the two search bar controls: the filter text opens Search for a result with request
     * code 0 (only while search is enabled), and the travel button logs the event and opens the
     * passport screen.
     */
    private View.OnClickListener searchBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.meetPeopleSearchBarText:
                    if(searchEnabled) {
                        EventLogger.getInstance().logEvent("Meet People - Filter Bar Clicked", new String[0]);
                        activity.launchForResult(new Intent(activity, Search.class), 0);
                    }
                    break;
                case R.id.meetPeopleSearchBarTravelButton:
                    EventLogger.getInstance().logEvent("Meet People - Travel Clicked", new String[0]);
                    AnalyticsJsonBuilder.sendPassportOpen(PassportDataMesssageSource.MEET);
                    Intent intent = new Intent(activity, PassportActivity.class);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Grid rows (item rows, headers excluded, last row extended by two) computed by the previous
     * updatePictureLoading call; -1 before the first call.
     */
    int firstVisibleRow = -1;
    int lastVisibleRow = -1;
    boolean refreshPending = false;
    /**
     * Monitor guarding loadQueue and downloadStack; updatePictureLoading and stopLoaderThread call
     * notify on it to wake a thread waiting on it.
     */
    private final Object loadLock = new Object();
    /**
     * Indexes into userIds whose downloads are pending; updatePictureLoading drops entries that
     * scroll out of view and skips adding indexes already here.
     */
    private List<Integer> downloadStack = new ArrayList<Integer>();
    /**
     * Indexes into userIds whose thumbnails should be loaded, filled by updatePictureLoading and
     * cleared in onPause.
     */
    private List<Integer> loadQueue = new ArrayList<Integer>();
    private View rootView;

    public MeetPeopleActivityFeature(FeatureActivity activity) {
        this.activity = activity;
    }

    public void onPageIndexChanged(int index) {
    }

    /**
     * The order matters: the root view is inflated before any lookup, and lookAtMeFeature is
     * created before setupListViews so that it can be added as a list header.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        this.lastUserId = UserService.getCurrentUserId();
        this.connectivityReceiver = new ConnectivityReceiver(this, context);
        this.getView();

        boolean wifiConnected;
        try {
            // getNetworkInfo(1) asks for the Wi-Fi network; any failure is reported and treated as
            // no Wi-Fi.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            wifiConnected = connectivityManager.getNetworkInfo(1).isConnected();
        } catch (Exception e) {
            CrashReporter.logException(e);
            wifiConnected = false;
        }

        NetworkHelper.setUsingWifi(wifiConnected);
        // The ad config is chosen before setupListViews, because applyLayoutMode there picks the
        // adapter from it.
        this.updateAdConfig();
        if(ServerConfigManager.getCurrentConfig().isLookAtMeEnabled()) {
            this.lookAtMeFeature = new LookAtMeFeature(this.activity);
            this.lookAtMeFeature.refresh();
            this.addListener(this.lookAtMeFeature);
        }

        this.listView = (ListView)this.findViewById(R.id.pull_refresh_list);
        this.listView.setVerticalFadingEdgeEnabled(false);
        // Starts UserService with operation 3 each time the screen is created.
        Intent serviceIntent = new Intent(context, UserService.class);
        serviceIntent.putExtra("operation", 3);
        context.startService(serviceIntent);
        listMode = SettingsStore.getInstance().isListMode(context);
        this.setupListViews();
        this.hideEmpty();
        this.updateSearchText();
        this.setupRefreshLayout(AppUtils.getScreenOrientation((Activity)context));
        this.openShownView(this.activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent, Context context) {
        super.onNewIntent(intent, context);
        this.openShownView(intent);
    }

    /**
     * Opens over meet people the view that the opener names in FIND_FLIRTS_SHOW_VIEW: 3 the
     * profile of "userId", 9 who checked me out, 17 who favorited me (each its unlock popup while
     * locked), 7 the notifications, 14 the shared picture (EXTRA_STREAM) cropped into a new
     * profile picture. The extra is removed so a recreated screen does not open the view again.
     */
    private void openShownView(Intent intent) {
        int view = intent.getIntExtra("FIND_FLIRTS_SHOW_VIEW", 0);
        intent.removeExtra("FIND_FLIRTS_SHOW_VIEW");
        Uri picture = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if(view == 3) {
            AppUtils.openProfile(this.activity, intent.getLongExtra("userId", -1), -1);
        } else if(view == 9 || view == 17) {
            this.activity.startActivity(view == 9 ? FeatureIntents.createCheckedYouOutIntent(this.activity) : FeatureIntents.createFavoritedIntent(this.activity));
        } else if(view == 7) {
            this.activity.startActivity(new Intent(this.activity, NotificationsActivity.class));
        } else if(view == 14 && picture != null) {
            this.activity.startActivity(ProfilePicture.createLaunchIntent(this.activity).setData(picture).putExtra("UPLOAD_PICTURE_TYPE", UploadType.PROFILE));
        }
    }

    /**
     * Inflates the layout once and caches it, so every findViewById call searches the same tree.
     */
    @Override
    public View getView() {
        if(this.rootView == null) {
            this.rootView = this.activity.getLayoutInflater().inflate(R.layout.meet_people, null);
        }

        return this.rootView;
    }

    @Override
    public View findViewById(int id) {
        return this.getView().findViewById(id);
    }

    /**
     * Sets pageSize to whole rows, at most 50: 5 per row times 8 rows gives 40, while 8 per row
     * gives 64, which is over 50, so it becomes 50 / 8 * 8 = 48.
     */
    private void setupListViews() {
        this.computeItemsPerRow();
        if(this.itemsPerRow > 50) {
            this.pageSize = 50;
        } else if(this.itemsPerRow * this.rowsPerPage > 50) {
            this.pageSize = 50 / this.itemsPerRow * this.itemsPerRow;
        } else {
            this.pageSize = this.itemsPerRow * this.rowsPerPage;
        }

        // The loading footer starts INVISIBLE (4), so it keeps its space but shows nothing until a
        // page arrives.
        this.loadingFooter = this.activity.getLayoutInflater().inflate(R.layout.loading_row_white_bg, null);
        this.loadingFooter.setVisibility(4);
        this.listView.addFooterView(this.loadingFooter, null, false);
        this.gridAdapter = new MeetPeopleGridAdapter(this.activity, this);
        this.listAdapter = new MeetPeopleListAdapter(this.activity, this);
        // A 106 dp blank footer after the loading row, so the last items can scroll clear of the
        // bottom edge.
        View bottomSpacer = new View(this.activity);
        bottomSpacer.setMinimumHeight(AppUtils.dpToPx(106.0F));
        this.listView.addFooterView(bottomSpacer, null, false);
        // Headers go in this order: thin line, optional look-at-me view, search bar. They are all
        // added before applyLayoutMode installs an adapter, which ListView requires on older
        // Android versions.
        View headerLine = this.activity.getLayoutInflater().inflate(R.layout.meet_people_thin_header_line, null);
        this.listView.addHeaderView(headerLine);
        if(this.lookAtMeFeature != null) {
            this.listView.addHeaderView(this.lookAtMeFeature.getContainer());
        }

        this.searchBar = this.activity.getLayoutInflater().inflate(R.layout.meet_people_search_bar, null);
        TextView searchText = (TextView)this.searchBar.findViewById(R.id.meetPeopleSearchBarText);
        searchText.setOnClickListener(this.searchBarClickListener);
        // Tints the filter text while it is pressed or dragged (actions 0 and 2) and clears the
        // tint on up or cancel (1 and 3). It returns false so the click listener still fires.
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(searchEnabled) {
                    if(event.getAction() == 0 || event.getAction() == 2) {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.searchbar_pressed_tint));
                    }

                    if(event.getAction() == 3 || event.getAction() == 1) {
                        view.setBackgroundColor(0);
                    }
                }

                return false;
            }
        });
        this.updateSearchBarState(searchText);
        this.updateTravelButton(this.searchBar);
        this.searchBar.findViewById(R.id.meetPeopleSearchBarTravelButton).setOnClickListener(this.searchBarClickListener);
        this.listView.addHeaderView(this.searchBar);
        this.listView.setVisibility(View.VISIBLE);
        this.applyLayoutMode(true);
        this.listView.setOnScrollListener(this);
    }

    /**
     * Fits as many 104 dp cells as the content width allows, then caps the count at 8 in landscape
     * and 5 in portrait; for example, 1080 px at 3 px per dp gives 1080 / 312 = 3 per row.
     */
    private void computeItemsPerRow() {
        int maxLandscapeItems = 8;
        this.itemsPerRow = AppUtils.getContentWidth((Context)this.activity) / ViewUtils.dpToPx(104.0F, this.getHostActivity());
        if(DeviceDisplayInfo.isLandscape()) {
            this.itemsPerRow = this.itemsPerRow <= 8?this.itemsPerRow:maxLandscapeItems;
        } else {
            this.itemsPerRow = this.itemsPerRow > 5?5:this.itemsPerRow;
        }

    }

    private void updateSearchBarState(TextView searchText) {
        // The expression reduces to: search is disabled only when the user is a teen and teen
        // search is off on the server.
        this.searchEnabled = UserService.getCurrentUser().isTeen() && (!UserService.getCurrentUser().isTeen() || !ServerConfigManager.getCurrentConfig().isTeenSearchEnabled())?false:true;
        searchText.setEnabled(this.searchEnabled);
        this.updateSearchText();
    }

    /**
     * Reloads the grid's users and the list's ids from userIds. The thumbnail queue is rebuilt in
     * a posted runnable so that it reads the list positions after the new layout.
     */
    @Override
    public void hideEmpty() {
        if(this.gridAdapter != null || this.listAdapter != null) {
            this.gridAdapter.reloadUsers();
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    updatePictureLoading(true);
                }
            });
        }

        if(this.listAdapter != null) {
            this.listAdapter.setUserIds(userIds);
        }

    }

    /**
     * Builds the filter bar label from a gender part (0 gives men and women, 2 men, 1 women) plus
     * a location part: the travel city when it differs from the home city, otherwise the zoom
     * level.
     */
    private void updateSearchText() {
        StringBuilder text = new StringBuilder();
        SearchPrefs prefs = new SearchPrefs();
        int gender = prefs.getGenderValue();
        if(AppConfig.isBoyahoy) {
            text.append(this.activity.getString(R.string.men));
        } else if(gender == 0) {
            text.append(this.activity.getString(R.string.men_and_women));
        } else if(gender == 2) {
            text.append(this.activity.getString(R.string.men));
        } else if(gender == 1) {
            text.append(this.activity.getString(R.string.women));
        }

        User user = UserService.getCurrentUser();
        if(user != null) {
            UserZoomLevel level = prefs.applyZoomLabel();
            if(user.isUserTraveling() && user.getTravelingCity() != null && user.getCity() != null && !user.getTravelingCity().equals(user.getCity())) {
                text.append(" " + this.activity.getString(R.string.search_display_specific_city, new Object[]{UserService.getCurrentUser().getTravelingCity()}));
            } else if(Search.readVisitedState((Context) this.activity) == 1) {
                // When Search reports visited state 1, the whole label, gender part included, is
                // replaced by the prompt to edit the settings.
                text.setLength(0);
                text.append(this.activity.getString(R.string.tap_to_edit_search_settings));
            } else if(level == UserZoomLevel.NEAR) {
                text.append(" " + this.activity.getString(R.string.search_display_near));
            } else if(level == UserZoomLevel.CITY) {
                text.append(" " + this.activity.getString(R.string.search_display_city));
            } else if(level == UserZoomLevel.STATE) {
                text.append(" " + this.activity.getString(R.string.search_display_state));
            } else if(level == UserZoomLevel.COUNTRY) {
                text.append(" " + this.activity.getString(R.string.search_display_country));
            } else if(level == UserZoomLevel.WORLD) {
                text.append(" " + this.activity.getString(R.string.search_display_world));
            }
        }

        TextView searchText = (TextView) this.findViewById(R.id.meetPeopleSearchBarText);
        if(searchText != null) {
            searchText.setText(text);
            // For a disabled search, the server text overrides whatever label was built.
            if(!this.searchEnabled) {
                searchText.setText(ServerConfigManager.getCurrentConfig().getTeenSearchDisabledText());
            }
        }

    }

    /**
     * Clearing the ids also rewinds searchOffset, so the next getUsers call starts from the first
     * result.
     */
    public static void clearUserIds() {
        if(userIds != null) {
            userIds.clear();
            searchOffset = 0;
        }

    }

    /**
     * Starts a fetch only if the feed is not exhausted and no earlier fetch is still running; the
     * return value tells whether one started.
     */
    private boolean startUserFetch(boolean refresh) {
        boolean started = false;
        if(!noMoreUsers && (this.fetchTask == null || this.fetchTask.isFinished())) {
            this.fetchTask = new UserFetchTask(this, refresh);
            this.fetchTask.executeTask(new Void[0]);
            started = true;
        }

        return started;
    }

    /**
     * The stopped flag is set before notify, so a thread waiting on loadLock wakes up and can see
     * it rather than wait for the next queue change.
     */
    public void stopLoaderThread() {
        if(pictureThread != null) {
            pictureThread.stopped = true;
            pictureThread = null;
            synchronized(this.loadLock) {
                this.loadLock.notify();
            }
        }

    }

    /**
     * Cancels the running fetch and forgets it, so that startUserFetch may start a new one right
     * away.
     */
    public void cancelFetch() {
        if(this.fetchTask != null) {
            this.fetchTask.cancelTask(true);
            this.fetchTask = null;
        }

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {
        // Clears the exhausted flag so checkLoadMore can fetch again once the network is back.
        noMoreUsers = false;
        this.checkLoadMore();
    }

    /**
     * Stops all feed work in the reverse order of onResume; the queues are cleared under loadLock
     * because the picture thread may be reading them.
     */
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        this.connectivityReceiver.unregister();
        this.cancelFetch();
        this.stopLoaderThread();
        synchronized(this.loadLock) {
            this.loadQueue.clear();
            this.downloadStack.clear();
        }

        this.refreshLayout.setRefreshing(false);
        if(this.adManager != null) {
            this.adManager.onStop(this.getHostActivity());
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Checked first so that a change of ad mode swaps the adapter even when the layout mode is
        // not switching.
        boolean configChanged = this.updateAdConfig();
        if(needsReload) {
            // A pending reload toggles between grid and list; needsReload is cleared only after
            // applyLayoutMode, because getCarouselAdapter checks it to wrap the newly active
            // adapter.
            listMode = !listMode;
            this.applyLayoutMode(false);
            this.hideEmpty();
            needsReload = false;
        } else if(configChanged) {
            this.applyAdapter();
        }

        this.connectivityReceiver.register();
        if(AppController.shouldReloadFlirts()) {
            this.restartFeed(false);
            AppController.setShouldReloadFlirts(false);
        }

        this.updateSearchText();
        // A new picture thread is started on each resume, as onPause discarded the last one; the
        // forced updatePictureLoading then fills its queue.
        pictureThread = new FindFlirtsPictureThread(this);
        pictureThread.setPriority(4);
        pictureThread.start();
        this.updatePictureLoading(true);
        boolean userChanged = this.userChanged();
        if(userChanged) {
            this.refreshSearchBar();
        }

        if(this.config == MeetPeopleConfig.NATIVE_ADS) {
            this.adManager.loadAds();
        }

        this.adManager.onResume(this.activity);
        if(this.carouselAdapter != null) {
            ;
        }

    }

    private void refreshSearchBar() {
        if(this.searchBar != null) {
            if(DebugLog.debugEnabled) {
                ;
            }

            this.updateSearchBarState((TextView)this.searchBar.findViewById(R.id.meetPeopleSearchBarText));
            this.updateTravelButton(this.searchBar);
        }
    }

    /**
     * Hides the travel button for teen users when teen travel is disabled on the server, and shows
     * it otherwise.
     */
    private void updateTravelButton(View bar) {
        View travelButton = bar.findViewById(R.id.meetPeopleSearchBarTravelButton);
        if(travelButton != null) {
            if(UserService.getCurrentUser().isTeen() && !ServerConfigManager.getCurrentConfig().isTeenTravelEnabled()) {
                travelButton.setVisibility(View.GONE);
            } else {
                travelButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A changed current user id is taken to mean another user is signed in. The new id is stored,
     * so each change is reported only once.
     */
    private boolean userChanged() {
        boolean changed;
        if(UserService.getCurrentUserId() != this.lastUserId) {
            this.lastUserId = UserService.getCurrentUserId();
            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Empties the feed, rewinds the offset and clears the exhausted flag before fetching, so the
     * fetch starts again from the first page.
     */
    public void restartFeed(boolean refresh) {
        clearUserIds();
        this.hideEmpty();
        noMoreUsers = false;
        this.startUserFetch(refresh);
        NewsCache.setEnabled(true);
        if(this.lookAtMeFeature != null) {
            this.lookAtMeFeature.refresh();
        }

        if(this.config == MeetPeopleConfig.NATIVE_ADS_CAROUSEL) {
            ;
        } else if(this.config == MeetPeopleConfig.NATIVE_ADS && this.adManager != null) {
            this.adManager.refreshAds(this.listView);
        }

        this.updateSearchText();
    }

    /**
     * The receivers are registered here and removed in onStop; unregistering one that is not
     * registered throws IllegalArgumentException, which is ignored.
     */
    @Override
    public void onStart(Context context) {
        super.onStart(context);
        IntentFilter pictureFilter = new IntentFilter("com.belranix.android.PICTURE_DOWNLOADED");
        this.activity.registerReceiver(this.pictureDownloadedReceiver, pictureFilter);
        IntentFilter userInfoFilter = new IntentFilter("com.belranix.android.USER_INFO_CHANGED");
        this.activity.registerReceiver(this.userInfoChangedReceiver, userInfoFilter);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);

        try {
            this.activity.unregisterReceiver(this.pictureDownloadedReceiver);
        } catch (IllegalArgumentException e) {
            ;
        }

        try {
            this.activity.unregisterReceiver(this.userInfoChangedReceiver);
        } catch (IllegalArgumentException e) {
            ;
        }

    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        this.adManager.destroy();
        this.executor.shutdown();
    }

    /**
     * Saves the mode, installs the matching adapter and sets the divider: the list keeps its saved
     * divider height, while the grid saves it and uses 0. When not initial, the position is set at
     * once and again in a posted runnable, so it holds after the new adapter is laid out.
     */
    private void applyLayoutMode(boolean initial) {
        int selection;
        if(listMode) {
            SettingsStore.getInstance().setListMode(true, this.activity);
            this.applyAdapter();
            if(this.dividerHeight == -1) {
                this.dividerHeight = this.listView.getDividerHeight();
            }

            this.listView.setDividerHeight(this.dividerHeight);
            selection = this.scrollPosition;
        } else {
            SettingsStore.getInstance().setListMode(false, this.activity);
            this.applyAdapter();
            this.dividerHeight = this.listView.getDividerHeight();
            this.listView.setDividerHeight(0);
            // Grid rows hold itemsPerRow users, so item 12 with 3 per row becomes row 4.
            selection = this.scrollPosition / this.itemsPerRow;
        }

        this.applyContentWidth();
        if(!initial) {
            this.listView.setSelection(selection);
            final int position = selection;
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        }

    }

    /**
     * Gives the ad manager the server's ad unit, the first ad position, the repeat interval and
     * the meet people ad layout.
     */
    private void configureNativeAds() {
        this.adManager.setActivity(this.getHostActivity()).setAdUnitId(ServerConfigManager.getCurrentConfig().getMeetPeopleAdUnitId()).setFixedPosition(ServerConfigManager.getCurrentConfig().getMeetPeopleFirstAdPosition()).setRepeatInterval(ServerConfigManager.getCurrentConfig().getMeetPeopleAdFrequency()).setLayoutId(R.layout.native_ad_layout_meet_people);
    }

    /**
     * Picks NATIVE_ADS_CAROUSEL or NATIVE_ADS when ads may be shown (the carousel only if the
     * server enables it), and otherwise NO_NATIVE. It returns whether the mode differs from the
     * previous one.
     */
    private boolean updateAdConfig() {
        boolean changed;
        if(this.shouldShowNativeAds()) {
            if(ServerConfigManager.getInstance().getConfig().isMeetPeopleAdsCarouselEnabled()) {
                changed = this.config != MeetPeopleConfig.NATIVE_ADS_CAROUSEL;
                this.config = MeetPeopleConfig.NATIVE_ADS_CAROUSEL;
            } else {
                changed = this.config != MeetPeopleConfig.NATIVE_ADS;
                this.config = MeetPeopleConfig.NATIVE_ADS;
            }
        } else {
            changed = this.config != MeetPeopleConfig.NO_NATIVE;
            this.config = MeetPeopleConfig.NO_NATIVE;
        }

        return changed;
    }

    /**
     * In carousel mode the carousel wraps the active adapter. Otherwise the ad manager is
     * configured and installs the active adapter, with ads mixed in where it places them.
     */
    private void applyAdapter() {
        ListAdapter adapter = this.getActiveAdapter();
        if(this.config == MeetPeopleConfig.NATIVE_ADS_CAROUSEL) {
            this.listView.setAdapter((BaseAdapter) this.getCarouselAdapter());
        } else {
            this.configureNativeAds();
            this.adManager.setAdapterWithAds(this.listView, (ImageListAdapter)adapter);
        }

    }

    /**
     * Built lazily and rebuilt while needsReload is set, so that after a grid/list switch it wraps
     * the adapter getActiveAdapter now returns.
     */
    private ItemPositionAdapter getCarouselAdapter() {
        if(this.carouselAdapter == null || needsReload) {
            ListAdapter adapter = this.getActiveAdapter();
            this.carouselAdapter = new AdsCarouselAdapter(this.activity, adapter, R.layout.meet_people_ads_carousel, ServerConfigManager.getInstance().getConfig().getMeetPeopleFirstAdPosition(), ServerConfigManager.getInstance().getConfig().getMeetPeopleAdFrequency(), AppUtils.dpToPx(1.0F), 0);
        }

        return this.carouselAdapter;
    }

    private ListAdapter getActiveAdapter() {
        return (ListAdapter) (!listMode ? this.gridAdapter : this.listAdapter);
    }

    private boolean shouldShowNativeAds() {
        return AdManager.canShowAds(ServerConfigManager.getInstance().getConfig().getMeetPeopleAdFrequency());
    }

    // Queues thumbnails of the rows in view for loading and drops those that scrolled out of view.
    private void updatePictureLoading(boolean force) {
        // Runs only in grid mode. The visible list positions are first mapped back to item rows
        // (skipping ad rows and headers), and the last row is extended by two to prefetch.
        int addEnd = -1;
        if(!listMode) {
            int last;
            int first;
            if(this.config != null && this.config != MeetPeopleConfig.NO_NATIVE) {
                if(this.config == MeetPeopleConfig.NATIVE_ADS_CAROUSEL) {
                    first = this.getCarouselAdapter().toItemPosition(this.listView.getFirstVisiblePosition()) - this.listView.getHeaderViewsCount();
                    last = this.getCarouselAdapter().toItemPosition(this.listView.getLastVisiblePosition()) - this.listView.getHeaderViewsCount() + 2;
                } else {
                    first = this.adManager.getOriginalPosition(this.listView.getFirstVisiblePosition()) - this.listView.getHeaderViewsCount();
                    last = this.adManager.getOriginalPosition(this.listView.getLastVisiblePosition()) - this.listView.getHeaderViewsCount() + 2;
                }
            } else {
                first = this.listView.getFirstVisiblePosition() - this.listView.getHeaderViewsCount();
                last = this.listView.getLastVisiblePosition() - this.listView.getHeaderViewsCount() + 2;
            }

            if(force || first != this.firstVisibleRow || last != this.lastVisibleRow) {
                int previousFirst = this.firstVisibleRow;
                int previousLast = this.lastVisibleRow;
                this.firstVisibleRow = first;
                this.lastVisibleRow = last;
                // Rows become user indexes here: with 3 per row, row 2 starts at index 6.
                int firstItem = Math.max(first, 0);
                if(!listMode) {
                    firstItem *= this.itemsPerRow;
                    previousFirst *= this.itemsPerRow;
                    last *= this.itemsPerRow;
                    previousLast *= this.itemsPerRow;
                }

                synchronized(this.loadLock) {
                    int removeEnd;
                    int removeStart;
                    int addStart;
                    // With force, nothing is removed and the whole visible span is the add range.
                    // Otherwise a span that moved down removes the indexes above the new first,
                    // and a span that moved up removes those below the new last.
                    if(force) {
                        removeEnd = -1;
                        removeStart = -1;
                        addStart = firstItem;
                        addEnd = last;
                    } else if(firstItem > previousFirst) {
                        removeEnd = firstItem;
                        removeStart = previousFirst;
                        addStart = -1;
                    } else if(last < previousLast) {
                        removeEnd = previousLast;
                        removeStart = last;
                        addStart = -1;
                    } else {
                        removeEnd = -1;
                        removeStart = -1;
                        addStart = -1;
                    }

                    DebugLog.logVerbose("downloadpictures", "removing images for downloading: " + removeStart + " " + removeEnd);

                    // Both loops are clamped to valid userIds indexes. For example, with 3 per
                    // row, rows 0 to 6 moving to rows 2 to 8 remove indexes 0 to 5 and add 18 to
                    // 23.
                    for(int index = Math.max(0, removeStart); index < Math.min(userIds.size(), removeEnd); ++index) {
                        if(this.loadQueue.contains(index)) {
                            DebugLog.logVerbose("downloadpictures", "removing image from loading: " + index);
                            this.loadQueue.remove(Integer.valueOf(index));
                        }

                        if(this.downloadStack.contains(index)) {
                            DebugLog.logVerbose("downloadpictures", "removing image that is on the stack for downloading: " + index);
                            this.downloadStack.remove(Integer.valueOf(index));
                        }
                    }

                    // Indexes newly exposed at the top or bottom become the add range, and this
                    // replaces the range chosen above.
                    if(firstItem < previousFirst) {
                        addStart = firstItem;
                        addEnd = previousFirst;
                    } else if(last > previousLast) {
                        addEnd = last;
                        addStart = previousLast;
                    }

                    DebugLog.logVerbose("downloadpictures", "adding images for downloading: " + previousLast + " " + last + " " + addStart + " " + addEnd + " " + userIds.size());

                    for(int index = Math.max(0, addStart); index < Math.min(userIds.size(), addEnd); ++index) {
                        if(!this.loadQueue.contains(index) && !this.downloadStack.contains(index)) {
                            // Users whose thumbnail is already cached are not queued.
                            if(ImageUtils.isThumbnailCached(UserCache.getInstance().getUser(userIds.get(index).longValue()))) {
                                DebugLog.logVerbose("downloadpictures", "image is already in quick cache: " + index);
                            } else {
                                DebugLog.logVerbose("skoutfindflirts", "image added to load queue: " + index);
                                this.loadQueue.add(Integer.valueOf(index));
                            }
                        } else {
                            DebugLog.logVerbose("downloadpictures", "image is already loading: " + index);
                        }
                    }

                    // Wakes a waiting thread only when there is work in the queue.
                    if(this.loadQueue.size() > 0) {
                        this.loadLock.notify();
                    }
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.updatePictureLoading(false);
        this.checkLoadMore();
    }

    // Fetches the next page once the last visible item is within 10 of the end.
    private void checkLoadMore() {
        // With ads, the positions and count are mapped back to items before comparing. A fetch
        // starts when the last visible item is past count minus 10: with 40 items, position 31
        // starts one and 30 does not.
        int lastVisible;
        int count;
        if(this.config != null && this.config != MeetPeopleConfig.NO_NATIVE) {
            if(this.config == MeetPeopleConfig.NATIVE_ADS_CAROUSEL) {
                lastVisible = this.getCarouselAdapter().toItemPosition(this.listView.getLastVisiblePosition());
                count = this.getCarouselAdapter().toItemPosition(this.listView.getAdapter().getCount()) - 1;
            } else {
                lastVisible = this.adManager.getOriginalPosition(this.listView.getLastVisiblePosition());
                count = this.adManager.getOriginalPosition(this.listView.getAdapter().getCount()) - 1;
            }
        } else {
            lastVisible = this.listView.getLastVisiblePosition();
            count = this.listView.getAdapter().getCount();
        }

        boolean loadMore;
        // With no users yet, a fetch is always tried.
        if(userIds.size() != 0) {
            loadMore = lastVisible > count - 10;
        } else {
            loadMore = true;
        }

        if(loadMore) {
            this.startUserFetch(false);
        }

    }

    /**
     * Clearing fetchTask lets the next startUserFetch call run. New ids are appended only if not
     * already present, and the loading footer shows after a page with users.
     */
    @Override
    public void setUsers(List<User> users) {
        this.fetchTask = null;
        // An empty or null page marks the feed exhausted, which stops all further fetches until
        // restartFeed or onConnected clears the flag.
        if(users == null || users.size() == 0) {
            if(this.retryOnEmpty) {
                this.startUserFetch(false);
                this.retryOnEmpty = false;
            } else {
                noMoreUsers = true;
                this.loadingFooter.setVisibility(4);
            }
        } else {
            this.loadingFooter.setVisibility(View.VISIBLE);
        }

        if(users != null) {
            for(User user : users) {
                if(!userIds.contains(Long.valueOf(user.getId()))) {
                    userIds.add(Long.valueOf(user.getId()));
                }
            }

            this.hideEmpty();
        }

        this.listView.post(new Runnable() {
            @Override
            public void run() {
                updatePictureLoading(true);
            }
        });
        // With no users at all while connected, dialog 0 is shown. If the intro is showing, it is
        // shown 2100 ms later instead. Any exception from showing it is ignored.
        if(userIds.isEmpty()) {
            try {
                if(NetworkHelper.isConnected()) {
                    if(this.activity instanceof MeetPeople && ((MeetPeople)this.activity).isIntroShowing()) {
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.showDialog(0);
                            }
                        }, 2100L);
                    } else {
                        this.activity.showDialog(0);
                    }
                }
            } catch (Exception e) {
                ;
            }
        } else if(userIds.size() <= this.pageSize) {
            this.startUserFetch(false);
        } else {
            this.checkLoadMore();
        }

    }

    /**
     * Unlike setUsers, which uses INVISIBLE, this hides the footer with GONE (8), so it takes no
     * space.
     */
    @Override
    public void setLoading(boolean loading) {
        if(loading) {
            this.loadingFooter.setVisibility(View.VISIBLE);
        } else {
            this.loadingFooter.setVisibility(8);
        }

    }

    /**
     * Stops the refresh spinner and tells the look-at-me header it is visible.
     */
    @Override
    public void showEmpty() {
        if(this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }

        if(this.lookAtMeFeature != null) {
            this.lookAtMeFeature.onVisible();
        }

    }

    /**
     * The first page asks for twice pageSize: with pageSize 40 it requests 80 users at offset 0,
     * and the offset becomes 80. A null result leaves the offset unchanged, so the same page is
     * asked for again.
     */
    @Override
    public List<User> getUsers() {
        SearchPrefs prefs = new SearchPrefs();
        int count = this.pageSize;
        if(userIds.size() == 0) {
            count *= 2;
        }

        List<User> users = SearchApi.searchUsers(prefs, searchOffset, count);
        if(users != null) {
            searchOffset += count;
        }

        return users;
    }

    public void refreshTravelHeader() {
        if(this.lookAtMeFeature != null) {
            this.lookAtMeFeature.refresh();
        }

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.lookAtMeFeature != null) {
            this.lookAtMeFeature.onActivityResult(requestCode, resultCode, data, this.activity);
        }

    }

    /**
     * On rotation the column count is recomputed and passed to the grid adapter, and the refresh
     * layout is set up again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration, Context context) {
        super.onConfigurationChanged(configuration, context);
        this.applyContentWidth();
        this.computeItemsPerRow();
        if(this.gridAdapter != null) {
            this.gridAdapter.setColumnCount(this.itemsPerRow);
        }

        this.setupRefreshLayout(AppUtils.getScreenOrientation((Activity)context));
    }

    public int getItemsPerRow() {
        return this.itemsPerRow;
    }

    /**
     * Maps the visible positions to items the same way updatePictureLoading does, but without the
     * two-row prefetch. If the active adapter has unread items in that range, the adapters are
     * reloaded; otherwise the adapter just redraws.
     */
    @Override
    public void onNewMessagesReceived() {
        int first;
        int last;
        if(this.config != null && this.config != MeetPeopleConfig.NO_NATIVE) {
            if(this.config == MeetPeopleConfig.NATIVE_ADS_CAROUSEL) {
                first = this.getCarouselAdapter().toItemPosition(this.listView.getFirstVisiblePosition()) - this.listView.getHeaderViewsCount();
                last = this.getCarouselAdapter().toItemPosition(this.listView.getLastVisiblePosition()) - this.listView.getHeaderViewsCount();
            } else {
                first = this.adManager.getOriginalPosition(this.listView.getFirstVisiblePosition()) - this.listView.getHeaderViewsCount();
                last = this.adManager.getOriginalPosition(this.listView.getLastVisiblePosition()) - this.listView.getHeaderViewsCount();
            }
        } else {
            first = this.listView.getFirstVisiblePosition() - this.listView.getHeaderViewsCount();
            last = this.listView.getLastVisiblePosition() - this.listView.getHeaderViewsCount();
        }

        first = Math.max(first, 0);
        boolean hasUnread;
        if(listMode) {
            hasUnread = this.listAdapter.hasUnreadInRange(first, last);
            if(hasUnread) {
                this.hideEmpty();
            } else {
                this.listAdapter.notifyDataSetChanged();
            }
        } else {
            hasUnread = this.gridAdapter.hasUnreadInRange(first, last);
            if(hasUnread) {
                this.hideEmpty();
            } else {
                this.gridAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public List<Integer> getLoadQueue() {
        return this.loadQueue;
    }

    @Override
    public Object getLoadLock() {
        return this.loadLock;
    }

    @Override
    public List<Integer> getPendingDownloads() {
        return this.downloadStack;
    }

    /**
     * Returns the grid adapter only in grid mode, and null while the list is shown.
     */
    @Override
    public ViewSetAdapter getGridAdapter() {
        ViewSetAdapter adapter;
        if(!listMode && this.gridAdapter != null) {
            adapter = this.gridAdapter;
        } else {
            adapter = null;
        }

        return adapter;
    }

    @Override
    public ExecutorService getExecutor() {
        return this.executor;
    }

    @Override
    public List<Long> getUserIds() {
        return userIds;
    }

    public void refreshCardAdapter() {
        this.listAdapter.notifyDataSetChanged();
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    /**
     * Reports listMode, which is true when the list rather than the grid is shown.
     */
    public static boolean isWideLayout() {
        return listMode;
    }

    public static void setNeedsReload(boolean reload) {
        needsReload = reload;
    }

    /**
     * The running fetch is cancelled first, because startUserFetch starts nothing while a fetch is
     * unfinished.
     */
    @Override
    public void onRefresh() {
        this.cancelFetch();
        this.restartFeed(true);
    }

    @Override
    public void onDataRefresh() {
        this.checkLoadMore();
    }

    public void scrollToTop() {
        if(this.listView != null) {
            this.listView.setSelection(0);
        }

    }

    /**
     * The list view is centred at the wide content maximum width in list mode, and reset to its
     * normal width for the grid.
     */
    private void applyContentWidth() {
        if(listMode) {
            this.activity.centerView(R.id.pull_refresh_list, R.dimen.wide_content_max_width);
        } else {
            this.activity.resetViewWidth(R.id.pull_refresh_list);
        }

    }

    /**
     * Looks up the wrapper each time and sets this object as its refresh listener; the orientation
     * is not used.
     */
    public void setupRefreshLayout(int orientation) {
        this.refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.pull_refresh_list_wrapper);
        this.refreshLayout.setOnRefreshListener(this);
        this.attachRefreshLayout(this.refreshLayout);
    }

    private void attachRefreshLayout(SwipeRefreshLayout layout) {
    }

    /**
     * Ad layouts chosen by updateAdConfig: no ads, native ads placed by the ad manager, or an ads
     * carousel adapter.
     */
    static enum MeetPeopleConfig {
        NO_NATIVE,
        NATIVE_ADS,
        NATIVE_ADS_CAROUSEL;

        private MeetPeopleConfig() {
        }
    }
}
