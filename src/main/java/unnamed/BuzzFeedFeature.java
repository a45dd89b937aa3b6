/*
 * Drives a paged news feed screen built on a list with two header rows: a spacer and a post-input
 * header. The list's BuzzFeedAdapter is wrapped in an ad carousel or in a native AdManager,
 * depending on server config. Pages come from a PagedAsyncList whose loadPage picks a REST call by
 * the static tab index and the last item's id. startDownload restarts loading and is reached from
 * swipe refresh, tab changes, data refresh and native ad restarts. onCreate must run setupViews
 * before setupFeedList, because the paged list is built around the adapter that setupViews
 * creates.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.BuzzDirectPost;
import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.connector.News;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.ResumeView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class BuzzFeedFeature extends CompoundFeature implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
, PageListener
{
	private static final String TAG = BuzzFeedFeature.class.getSimpleName();
    public ImageView cameraButton;
    private EditText postEditText;
    private BuzzFeedAdapter adapter;
    
    private AdManager nativeAdAdapter;
    private boolean useAdCarousel;
    private SwipeRefreshLayout refreshLayout;
    
    /**
     * loadPage clears this when the server reports no further page. While it is false, loadPage
     * returns an empty list without a network call. Only startDownload sets it back to true.
     */
    private boolean hasMore = true;
    /** Counts startDownload's restarts; a page that began before the latest one leaves hasMore alone. */
    private volatile int downloads;
    private ListView listView;
    private View rootView;
    private FeatureActivity activity;
    private PagedAsyncList<News> feedList;

    /**
     * Static, so every instance shares the chosen tab. selectTab restarts the download only when
     * the index actually changes.
     */
    private static int tab = 0; // 0 : local 1: friends 2: favorites
    private View inputWrapper;
    /**
     * Holds the first visible list position from the previous onScroll call, not a pixel offset.
     * animateHeaderOnScroll compares against it to tell the scroll direction.
     */
    private int lastScrollY = 0;

    private TextView localTab;
    private TextView friendsTab;
    private TextView favoritesTab;
    private boolean tabsEnabled;
    private AdsCarouselAdapter carouselAdapter;
    
    /**
     * onCreate later overwrites this with the Context it receives, cast to FeatureActivity.
     */
    public BuzzFeedFeature(FeatureActivity activity) {
		this.activity = activity;
	}

    /**
     * Shows the location reprompt dialog when it reports SHOW. Otherwise it goes straight to the
     * photo picker, so from here the picker opens only when no reprompt is due.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			LocationRepromptDialog dialog = new LocationRepromptDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION, "buzz");
			if (dialog.getShowStatus() == PopupShowStatus.SHOW)
			{
				dialog.show();
			}
			else
			{
				openPhotoPicker();
			}
		}
	};
	
	 /**
	  * Opens the direct post screen with the text flag set, instead of going through the photo
	  * picker.
	  */
	 private View.OnClickListener postClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				EventLogger.getInstance().logEvent("Buzz - Share Something Clicked", new String[] { "Source", "Text box" });
				Intent postIntent = new Intent(activity, BuzzDirectPost.class);
				postIntent.putExtra("fromMyProfileWithText", true);
				activity.startActivity(postIntent);
			}
		};

	/**
	 * Launches the picture chooser with request code 2, with flags that send it on to the direct
	 * post screen without uploading. It then enables NewsCache, so the next setupViews clears the
	 * cache and the next onDataRefresh downloads afresh instead of replaying cached items.
	 */
	private void openPhotoPicker()
		{
			EventLogger.getInstance().logEvent("Buzz - Share Something Clicked", new String[] { "Source", "Photo" });

			AnalyticsJsonBuilder.sendWithBaseInfo("buzzitem.add.open.buzz.pic");

			Intent chooseProfilePicIntent = ProfilePicture.createLaunchIntent(activity);
			chooseProfilePicIntent.putExtra("redirectToDirectPost", true);
			chooseProfilePicIntent.putExtra("UPLOAD_PICTURE_TYPE", UploadType.BUZZ);
			chooseProfilePicIntent.putExtra("SHOULD_NOT_UPLOAD_PICTURE", true);
			activity.launchForResult(chooseProfilePicIntent, 2);
			NewsCache.setEnabled(true);
		}
    
    /**
     * Does nothing until setupViews has set cameraButton. Otherwise it queues openPhotoPicker on
     * the button's view after delay milliseconds.
     */
    public void postOpenPhotoDelayed(int delay)
    	{
    		if (cameraButton != null)
    		{
    			try
    			{
					cameraButton.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							openPhotoPicker();
						}
					}, delay);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
    		}
    	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

    	// A home tap while the tab dropdown is open closes the dropdown; the event still goes on
    	// to the base handler.
    	if (item.getItemId() == android.R.id.home && spinnerWrapper != null && spinnerWrapper.getVisibility() == View.VISIBLE) {
    		spinnerWrapper.setVisibility(View.GONE);
    	}
    	
		return super.onOptionsItemSelected(item);
	}

    
    /**
     * Searches inside the inflated root, which getView inflates on first use.
     */
    @Override
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    @Override
    public View getView() {
        // Inflates buzz_new once, with no parent, and keeps it for later calls.
        if (rootView == null) {
            rootView = activity.getLayoutInflater().inflate(R.layout.buzz_new, null);
        }
        return rootView;
    }

    
    /**
     * Binds views, listeners and ad objects from the current server config. It creates the adapter
     * that setupFeedList hands to the paged list, so it must run first. No adapter is set on
     * listView here.
     */
    public void setupViews() {
    	
    	tabsEnabled = ServerConfigManager.getCurrentConfig().isBuzzTabsEnabled();
    	    	
    	// A cache left enabled, for example by openPhotoPicker, is emptied before the views are
    	// built.
    	if (NewsCache.isEnabled())
    	{
    		NewsCache.clear();
    	}
    	
    	resetLayout();
    	
    	// Without server tabs, the tab strip in the root layout is hidden; the copy inside the
    	// list header is hidden further down.
    	if (!tabsEnabled) {
    		findViewById(R.id.buzz_tabs_holder).setVisibility(View.GONE);
    	}

    	cameraButton = (ImageView) findViewById(R.id.buzzEditFieldCamera);
        cameraButton.setOnClickListener(cameraClickListener);
    	
    	postEditText = (EditText) findViewById(R.id.buzzEditFieldText);
        postEditText.setOnClickListener(postClickListener);
        
        spinnerWrapper = findViewById(R.id.custom_spinner_wrapper);

        localTab = (TextView) findViewById(R.id.buzz_spinner_item_local);
        friendsTab = (TextView) findViewById(R.id.buzz_spinner_item_friends);
        favoritesTab = (TextView) findViewById(R.id.buzz_spinner_item_favorites);
        View overallSpinnerWrapper = findViewById(R.id.buzz_spinner_overall);
        
        localTab.setOnClickListener(tabClickListener);
        friendsTab.setOnClickListener(tabClickListener);
        favoritesTab.setOnClickListener(tabClickListener);
        overallSpinnerWrapper.setOnClickListener(tabClickListener);

        LayoutInflater li = LayoutInflater.from(activity);
        inputWrapper = findViewById(R.id.buzzInputWrapper);

        adapter = new BuzzFeedAdapter(activity, false);

        listView = (ListView) findViewById(R.id.buzz_list);
        useAdCarousel = ServerConfigManager.getInstance().getConfig().isBuzzAdsCarouselEnabled();
        
        // At most one ad path is prepared. The carousel wraps adapter directly, while AdManager is
        // only configured here and attached later in updateAdapter through applyAdapter. When ads
        // are not allowed, both stay null and updateAdapter uses the plain adapter.
        if (shouldShowAds()) {
            if (useAdCarousel) {
                carouselAdapter = new AdsCarouselAdapter(activity, adapter, R.layout.buzz_ads_carousel, 
                        ServerConfigManager.getInstance().getConfig().getBuzzAdsPosition(),  
                        ServerConfigManager.getInstance().getConfig().getBuzzAdsStyle(), 
                        AppUtils.dpToPx(8.0F), AppUtils.dpToPx(4.0F));
            } else {
                nativeAdAdapter = new AdManager().setActivity(activity)
                        .setAdUnitId(ServerConfigManager.getCurrentConfig().getBuzzAdUnitId())
                        .setFixedPosition(ServerConfigManager.getCurrentConfig().getBuzzAdsPosition())
                        .setRepeatInterval(ServerConfigManager.getCurrentConfig().getBuzzAdsStyle())
                        .setStartPosition(ServerConfigManager.getCurrentConfig().getBuzzAdsStartPosition())
                        .setLayoutId(R.layout.native_ad_layout_buzz)
        				.setNativeEnabled(ServerConfigManager.getCurrentConfig().isBuzzNativeAdsEnabled());
            }
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.buzz_list_wrapper);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setVisibility(View.VISIBLE);

    
        listView.setHeaderDividersEnabled(false);
       
        // The first header row is a spacer. Its height is known only after layout, so the refresh
        // indicator offset is computed in a posted Runnable.
        final View spacerView = li.inflate(R.layout.buzz_spacer_view, null);
        listView.addHeaderView(spacerView);
        
        spacerView.post(new Runnable() {
            @Override
            public void run() {
                // Place the refresh indicator below the spacer header
                int offset = spacerView.getHeight() + refreshLayout.getProgressCircleDiameter() / 2 + ViewUtils.dpToPx(50.0F, spacerView.getContext());
                // The indicator starts at the spacer's bottom and ends half a circle plus 50dp
                // below it. For example, a 100px spacer, a 40px circle and 50dp equal to 150px
                // give an end of 100+20+150 = 270px.
                refreshLayout.setProgressViewOffset(false, spacerView.getHeight(), offset);
            }
        });
        
        // The second header row is the input layout. Its below-tabs input is made INVISIBLE, so it
        // keeps its space without drawing.
        final View headerView = li.inflate(R.layout.buzz_input, null);

        View inputBelowTabs = headerView.findViewById(R.id.buzzEditHolderBelowTabs);
        inputBelowTabs.setVisibility(View.INVISIBLE);

        if (!tabsEnabled)
    	{
    		headerView.findViewById(R.id.buzz_tabs_holder).setVisibility(View.GONE);
    	}
        
        headerView.setBackgroundColor(activity.getResources().getColor(R.color.background));
        listView.addHeaderView(headerView);

        // Returning false leaves all touch handling to the list itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
        
                return false;
            }
        });
        
        // A true "clear" extra in the launching intent, or an enabled cache, ends with the cache
        // disabled. onDataRefresh then replays whatever NewsCache holds and downloads only when
        // the cache is empty.
        boolean clear = false;

        if( activity != null){
        	Bundle extras = activity.getIntent().getExtras();
        	if (extras != null && extras.containsKey("clear")) {
        		clear = extras.getBoolean("clear");
        	} 
        }

        if (clear || NewsCache.isEnabled())
        {
        	NewsCache.setEnabled(false);
        }
    }

    /**
     * The spinner label toggles the dropdown, while the fill view only closes it. spinnerText is
     * set here, so selectTab skips label updates until this has run.
     */
    private void setupCustomSpinner(ViewGroup vg) {

     	View spinnerLayout = vg.findViewById(R.id.buzz_spinner_layout);
        View fill = vg.findViewById(R.id.buzz_custom_spinner_fill);
        spinnerText = (TextView) vg.findViewById(R.id.buzz_custom_spinner_main); 

        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (spinnerWrapper.getVisibility() == View.VISIBLE) {
            		spinnerWrapper.setVisibility(View.GONE);
            	} else {
            		spinnerWrapper.setVisibility(View.VISIBLE);
            	}
            }
        });
        
        fill.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (spinnerWrapper.getVisibility() == View.VISIBLE) {
            		spinnerWrapper.setVisibility(View.GONE);
            	}
            }
        });
    }

    /**
     * Asks AdManager whether the configured ads style allows ads; both setupViews and
     * updateAdapter rely on the answer.
     */
    private boolean shouldShowAds() {
	    return AdManager.canShowAds(ServerConfigManager.getInstance().getConfig().getBuzzAdsStyle());
    }
    
    /**
     * Restarts the paged list, shows the action bar spinner and sets the list adapter. It then
     * either downloads afresh when the cache is enabled, or refills the adapter from NewsCache and
     * downloads only if the cache is empty. Native ads are loaded and resumed last.
     */
    @Override
	public void onDataRefresh() {
    	feedList.refresh();

        showSpinner();
        updateAdapter();
        
    	if (NewsCache.isEnabled()) {
    		NewsCache.setEnabled(false);
    		startDownload(false);
    	} else {
	    	if (adapter != null) {
	    		adapter.clearItems(false);
	            ArrayList<News> buzzes = NewsCache.getUngroupedNews();
	            if (buzzes.size() > 0) {
	                for (int i = 0; i < buzzes.size(); i++) {
	                    adapter.addNewsAndSync(buzzes.get(i), false);
	                }
	            } else {
	            	startDownload(false);
	            }
	            adapter.notifyDataSetChanged();
	    	}
    	}

        removeDeletedItems();
        
        if (!useAdCarousel && nativeAdAdapter != null) {
        	nativeAdAdapter.loadAds();
        }
        
      
	    if (nativeAdAdapter != null) {
	        nativeAdAdapter.onResume(this.activity);
	    }
		
	}
    
	/**
	 * Closes the dropdown, records this screen as the resume view, and runs a refresh when
	 * AppController flags a reload, clearing the flag afterwards.
	 */
	@Override
	public void onResume(Context c) {
		super.onResume(c);

		spinnerWrapper.setVisibility(View.GONE);
		
	    ResumeViewStore.getInstance(activity).setResumeView(ResumeView.BUZZ);
	    if (AppController.isShouldReloadFlirts()) {
   			onRefresh();
            AppController.setShouldReloadFlirts(false);
   		}
	    
	    // Clears the loading flag that startDownload checks before restarting.
	    if (feedList != null)
	    {
	    	feedList.setLoading(false);
	    }
	}
	
	/**
	 * Expects listView's adapter to be a HeaderViewListAdapter, which ListView uses once headers
	 * exist. It swaps in the carousel or the plain adapter only when the wrapped adapter is of the
	 * other kind. For native ads, applyAdapter decides, and a true result restarts the download.
	 */
	private void updateAdapter() {
        ListAdapter wrappedAdapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        boolean restarted = false;
        if (shouldShowAds()) {
            if (useAdCarousel) {
                if (! (wrappedAdapter instanceof AdsCarouselAdapter)) {
                    listView.setAdapter(carouselAdapter);
                }
            } else if (nativeAdAdapter != null) {
            	restarted = nativeAdAdapter.applyAdapter(listView, wrappedAdapter, adapter);
            }
        } else {
            if (! (wrappedAdapter instanceof BuzzFeedAdapter)) {
                listView.setAdapter(adapter);
            } 
        }
        if (restarted) {
        	startDownload(false);
        }
    }

	/**
	 * Maps the intent action to a tab, ignoring case. A blank or unknown action falls back to tab
	 * 0.
	 */
	private void handleIntentAction(Intent intent) {
		String action = intent.getAction();
		if (!StringUtils.isBlank(action)) {
			if ("action_new".equalsIgnoreCase(action)) {
				selectTab(0);
			} else if ("action_friends".equalsIgnoreCase(action)) {
				selectTab(1);
			} else if ("action_favorites".equalsIgnoreCase(action)) {
				selectTab(2);
			} else {
				selectTab(0);
			}
		} else {
			selectTab(0);
		}
	}
	
	/**
	 * Restarts the download only on a real change, so reselecting the current tab only touches the
	 * spinner. The label update and dropdown close run only when tabs are disabled; the range
	 * check makes any other index a no-op there.
	 */
	private void selectTab(int tabIndex) {
		if (tabIndex != tab) {
			tab = tabIndex;
			// startDownload skips while a page is loading. A tab switch during a load therefore
			// changes tab but starts no new download.
			startDownload(false);
		}
		
		if (!tabsEnabled && (tabIndex == 0 || tabIndex == 1 || tabIndex == 2) )
		{
			if (tabIndex == 0) {
				if (spinnerText != null) {
					spinnerText.setText(activity.getResources().getString(R.string.buzz_local));
				}
				spinnerWrapper.setVisibility(View.GONE);
    		} else if (tabIndex == 1) {
    			if (spinnerText != null) {
    				spinnerText.setText(activity.getResources().getString(R.string.buzz_friends));
    			}
    			spinnerWrapper.setVisibility(View.GONE);
    		} else {
    			if (spinnerText != null) {
    				spinnerText.setText(activity.getResources().getString(R.string.buzz_favorites));
    			}
    			spinnerWrapper.setVisibility(View.GONE);
    		}
		}
	}
	
	/**
	 * Stops the refresh indicator, resets the adapter and stops native ads. It also clears the
	 * loading flag, so a page cut short by the pause does not block the next startDownload.
	 */
	@Override
	public void onPause(Context c) {
		super.onPause(c);
		
		refreshLayout.setRefreshing(false);
		if (adapter != null) {
	        adapter.reset();
		}
		if (nativeAdAdapter != null) {
	        nativeAdAdapter.onStop(this.activity);
	    }
		
		if (feedList != null)
	    {
	    	feedList.setLoading(false);
	    }
	}
	
	private void removeDeletedItems() {
		if (adapter != null) {
	        // Walks from the end, so removing an item does not shift the indexes still to be
	        // visited.
	        for( int i = adapter.getCount() - 1 ; i >= 0 ; i--){
	            News buzz = (News) adapter.getItem(i);
	            if(buzz.isVisible()){
	                adapter.remove(buzz);
	                NewsCache.removeNews(buzz.getBuzzId());
	            }
	        }
		}
	}
    
    /**
     * Takes the context as the activity before super.onCreate and locks phones to portrait. It
     * builds the views before the paged list, since the list needs the adapter from setupViews,
     * and turns auto start off before feedList.onCreate runs.
     */
    @Override
    public void onCreate(Context c, Bundle savedInstanceState)
    {
    	activity = (FeatureActivity) c;
    	super.onCreate( c, savedInstanceState);

        if (!AppUtils.isTablet(c)) {
			this.activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
    	
    	setupViews();
    
    	setupFeedList();

        feedList.setAutoStart(false);
     
       feedList.onCreate(c, savedInstanceState);

    }
    
    @Override
	public void onNewIntent(Intent intent, Context c)
	{
		super.onNewIntent(intent, c);
		
		// The action picks the tab first. A true show_main_buzz extra then forces tab 0 and is
		// written back as false, so a later read of the same intent sees false.
		handleIntentAction(intent);
		Bundle extras = intent.getExtras();
		if (extras != null && 
				extras.containsKey("show_main_buzz") &&
				extras.getBoolean("show_main_buzz"))
		{
			selectTab(0);
			intent.putExtra("show_main_buzz", false);
		}
	}
    
    /**
     * Builds the paged list over the adapter with pages of 10 and auto load on, using a source
     * whose loadPage makes the network call. It then registers the list as a listener of this
     * feature and this feature as its page listener.
     */
    public void setupFeedList() {
    	 feedList = new PagedAsyncList<News>(R.id.buzz_list, adapter)
		 .setServerCall(new PagedListSource<Void, Void, News>()
         {
             @Override
             public List<News> loadPage(int currentPageIndex, int PageSize, Void... param)
             {
            	BaseResultArrayList<News> newsList = null;
            	List<News> newNewsList = null;
            	// Snapshot of downloads, taken before the network call. For example, with a
            	// snapshot of 3, a tab change during the call makes downloads 4, so this result
            	// leaves hasMore alone.
            	int download = downloads;
           
            	if (!hasMore)
            	{
            		newNewsList = new ArrayList<News>();
            	}
            	else
      	    	{
            		// Paging uses a cursor: the id of the adapter's last item, or null when the
            		// adapter is empty. currentPageIndex is only logged.
            		String lastBuzzId = null;
            		if (adapter != null && adapter.getCount() > 0)
            		{
	                    News lastBuzz = (News) adapter.getItem(adapter.getCount() - 1);
	                    lastBuzzId = lastBuzz.getBuzzId();
            		}
                    
                    DebugLog.logVerbose("appbuzz", "downloading... " + currentPageIndex + " " + PageSize);

                    // The single-feed config ignores the tab. Otherwise tabs 0, 1 and 2 pick
                    // local, friends or favorites, and any other value leaves newNewsList null.
                    if (ServerConfigManager.getCurrentConfig().isSingleBuzzFeedEnabled())
                    {
                    	newsList = BuzzRestCalls.getBuzzes(PageSize, lastBuzzId);
                    	newNewsList = newsList;
                    }
                    else 
                    {
                    	switch (tab) {
                    	case 0:
                    		newsList = BuzzRestCalls.getLocalBuzzes(PageSize, lastBuzzId);
                    		newNewsList = newsList;
                    		break;
                    	case 1:
                    		newsList = BuzzRestCalls.getFriendsBuzzes(PageSize, lastBuzzId);
                    		newNewsList = newsList;
                    		break;
                    	case 2:
                    		newsList = BuzzRestCalls.getFavoriteBuzzes(PageSize, lastBuzzId);
                    		newNewsList = newsList;
                    		break;
                    	}
                    }

                    if (download == downloads) {
                    	// hasMore becomes false on a null result as well as when the server
                    	// reports no further page.
                    	hasMore = (newNewsList != null && newsList.hasMore());
                    }
            	}

                return newNewsList;
             }

            // Marks the list as loading; onItemsLoaded clears the flag again.
            @Override
            public void onFinished()
            {
                Log.d(TAG, "Downloading Started");
                feedList.setLoading(true);
           
            }

            // Ends the swipe indicator and clears the loading flag, so startDownload can run
            // again.
            @Override
            public void onItemsLoaded(List<News> result)
            {
			  //hide pull to refresh on beginning
              refreshLayout.setRefreshing(false);
              
              feedList.setLoading(false);
            
              Log.d(TAG, "Downloading Finished");
            }
         }
        ).setPageSize(10).setNoMoreItemsText(R.string.list_no_more_news).setEmptyText(R.string.list_no_news).setAutoLoad(true);
    	 
    	 feedList.setBackgroundRes(R.color.background);
    	 feedList.setEmptyColorRes(R.color.background);
    	 feedList.setParentFeature(this);
    	 
    	 addListener(feedList);
         
         feedList.setPageListener(this);
 	}

    @Override
	public void onConfigurationChanged(Configuration newConfig, Context c) {
		super.onConfigurationChanged(newConfig, c);
		
		resetLayout();
	}

	private void resetLayout() {
		
	}

	@Override
    public void onPageLoaded(int page) {
    }

    /**
     * The index counts the two header rows, because ListView selection positions include headers.
     */
    public void scrollToPosition(int index) {
        listView.setSelection(index);
    }
    
    /**
     * Does nothing while a page is loading. Otherwise it resets hasMore and increments downloads,
     * so pages already in flight stop touching hasMore. It then restarts the paged list, shows the
     * indicator only when refreshing is true, and refreshes native ads.
     */
    private void startDownload(boolean refreshing) {
        Log.d(TAG, "Attempting new download");

        if (feedList == null || ! feedList.isLoading()) {
            hasMore = true;
            downloads++;
            if ( feedList != null) {
                feedList.refresh();
                feedList.startLoad(refreshing);
            }
            refreshLayout.setRefreshing(refreshing);
            
            if (!useAdCarousel && nativeAdAdapter != null) {
            	nativeAdAdapter.refreshAds(listView);
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Passes the first visible position on to the header animation.
        animateHeaderOnScroll(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Each tab view logs the change and selects its tab. Tapping the overall wrapper only closes
     * the dropdown.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.buzz_spinner_item_local:
				EventLogger.getInstance().logEvent("Buzz - Tab Changed", new String[] { "NewTab: ", "Local" }); 
				selectTab(0);
				break;

			case R.id.buzz_spinner_item_friends:
				EventLogger.getInstance().logEvent("Buzz - Tab Changed", new String[] { "NewTab: ", "Friends" });
				selectTab(1);
				break;
				
			case R.id.buzz_spinner_item_favorites:
				EventLogger.getInstance().logEvent("Buzz - Tab Changed", new String[] { "NewTab: ", "Favorites" }); 
				selectTab(2);
				break;

			case R.id.buzz_spinner_overall:
				spinnerWrapper.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Target state of the input header, so each direction animates only once per flip.
	 */
	private boolean inputVisible = true;

	/**
	 * Direction comes from first visible positions, so this reacts when the top row changes, not
	 * per pixel. Hiding also needs firstItem > 1, which is past the spacer and input headers at
	 * positions 0 and 1. For example, going from 1 to 2 hides the header, and going from 2 back to
	 * 1 shows it.
	 */
	private void animateHeaderOnScroll(int firstItem) {
		if (inputWrapper != null) {
			int h = inputWrapper.getHeight();
			if (firstItem < lastScrollY && !inputVisible) { // scrolling up
				inputVisible = true; // show header

				// Slides in from one header height above its resting place.
				TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -h, 0);
				translateAnim.setDuration(200);
				translateAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});

				inputWrapper.setVisibility(View.VISIBLE);
				inputWrapper.startAnimation(translateAnim);
			} else if (firstItem > lastScrollY && firstItem > 1 && inputVisible) { // scrolling down
				inputVisible = false; // hide header

				// Slides up by its own height and holds there through fill-after. At the end, the
				// animation is cleared and the view is made INVISIBLE, so it keeps its layout
				// space without drawing.
				TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -h);
				translateAnim.setDuration(200);
				translateAnim.setFillAfter(true);
				translateAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						inputWrapper.clearAnimation();
						inputWrapper.setVisibility(View.INVISIBLE);
					}
				});

				inputWrapper.startAnimation(translateAnim);
			}
			// Updated on every call, even when no animation starts.
			lastScrollY = firstItem;
		}
	}

    @Override
	public void onRefresh() {

    	// The swipe-to-refresh entry point: downloads with the indicator shown.
    	startDownload(true);
	}
    
    @Override
    public void onDestroy(Context c) {
    	super.onDestroy(c);

        // Destroys native ads and then calls their onPause; the carousel has no teardown here.
        if (!useAdCarousel && nativeAdAdapter != null) {
        	nativeAdAdapter.destroy();
        }
        
        if (nativeAdAdapter != null) {
			nativeAdAdapter.onPause();
        } 
    }
    
    // custom spinner begin
    private RelativeLayout customSpinnerView;

    private TextView spinnerText;
    /**
     * The tab dropdown. setupViews finds it in the root layout, and several handlers close it by
     * setting it GONE.
     */
    private View spinnerWrapper;

    /**
     * A no-op until showSpinner has inflated customSpinnerView.
     */
    private void setSpinnerVisibility(int visibility) {
        if (customSpinnerView != null) {
            customSpinnerView.findViewById(R.id.buzz_spinner_layout).setVisibility(visibility);            
        }
    }

    /**
     * The action bar's custom view at the spinner's first inflation: either the spinner itself or
     * an existing view the spinner is added into. hideSpinner depends on which of the two it is.
     */
    private ViewGroup actionBarCustomView;
    
    /**
     * Skipped in single-feed mode. The first call inflates and wires the spinner, applies the
     * launching intent's action to pick a tab, and then installs the spinner as the custom view or
     * adds it at index 0 of the existing one. Later calls only show it again, re-adding it if
     * hideSpinner detached it. The title is cleared each time.
     */
    public void showSpinner() {
    	if (!ServerConfigManager.getCurrentConfig().isSingleBuzzFeedEnabled())
    	{
    		final ActionBar actionBar = activity.getSupportActionBar();
    		if (actionBar != null) {
    			if (customSpinnerView == null) {
    				customSpinnerView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.buzz_custom_spinner, null);
    				setupCustomSpinner(customSpinnerView);

    				handleIntentAction(activity.getIntent());

    				actionBarCustomView = (ViewGroup) actionBar.getCustomView();
    				if (actionBarCustomView == null) {
    					actionBarCustomView = customSpinnerView;
    					actionBar.setCustomView(customSpinnerView);
    				}
    			}

    			DebugLog.logVerbose("appmainactivity", "making spinner visible");
    			setSpinnerVisibility(View.VISIBLE);
    			if (actionBarCustomView == customSpinnerView) { // the spinner is the custom view itself, just enable it
    				actionBar.setDisplayShowCustomEnabled(true);
    			} else if (customSpinnerView.getParent() == null) {
    				// else we need to add to current view
    				DebugLog.logVerbose("appmainactivity", "adding spinner");
    				actionBarCustomView.addView(customSpinnerView, 0);
    			}
    			activity.setTitle("");
    		}
    	}
    }

    /**
     * Undoes showSpinner: it disables the custom view when that view is the spinner, otherwise it
     * detaches the spinner from the host view. Does nothing before the first showSpinner.
     */
    public void hideSpinner() {

    	final ActionBar actionBar = activity.getSupportActionBar();
    	if (actionBar != null && customSpinnerView != null) {
            DebugLog.logVerbose("appmainactivity", "making spinner gone");
            if (actionBarCustomView == customSpinnerView) {
                actionBar.setDisplayShowCustomEnabled(false);
            } else {
                actionBarCustomView.removeView(customSpinnerView);                
            }
        }
    }
    // custom spinner end
}
