/*
 * Runs a profile screen as a feature hosted by a FeatureActivity: it inflates its layout lazily,
 * builds the title, header or tab, info, insights, buzz, gallery, stats and engagement sections,
 * and attaches them to a sticky-header list. Depending on server config, that list's adapter may
 * be wrapped by an ads carousel or a native ad manager. Loading runs showUser, then loadUser, then
 * fetchProfile, which binds the cached user from UserCache at once and then starts a MessageSender
 * task whose result comes back through onUserLoaded to rebind every section. Host lifecycle,
 * connectivity and refresh callbacks reload or rebind the user. Horizontal swipes step through
 * user ID lists held by other features, picked by a swipe source read from the intent or saved
 * state. The static flags reloadOnResume and forceReload are shared by every instance.
 */
package com.belranix.android.activityfeatures.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.SwipeTutorial;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.activityfeatures.profile.components.ProfileInfo;
import com.belranix.android.connector.Gift;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.ActivityTaskHost;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdsCarouselAdapter;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.FeatureActivity;
import unnamed.CompoundFeature;
import unnamed.ConnectivityReceiver;
import unnamed.DeviceDisplayInfo;
import unnamed.EventLogger;
import unnamed.LiveNotificationFeature;
import unnamed.LookAtMeFeature;
import unnamed.MessageSender;
import unnamed.NetworkHelper;
import unnamed.PremiumUtils;
import unnamed.ProfileBuzzSection;
import unnamed.ProfileEngagementView;
import unnamed.ProfileGallery;
import unnamed.ProfileHeaderSection;
import unnamed.ProfileInsightsSection;
import unnamed.ProfileSectionFeature;
import unnamed.ProfileStatsSection;
import unnamed.ProfileSwipeListener;
import unnamed.ProfileTabs;
import unnamed.ProfileTitleBar;
import unnamed.ProfilePicNag;
import unnamed.RefreshRequestListener;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;
import unnamed.UserCache;
import unnamed.UserCallback;

public class ProfileFeature extends CompoundFeature
		implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		LiveNotificationFeature.LiveNotificationListener, ActivityTaskHost, RefreshRequestListener,
		ConnectivityReceiver.ConnectivityListener, UserCallback {

	/**
	 * Chooses which neighbour list a swipe walks through; NONE matches neither branch in
	 * swipeToUser, so swiping moves nowhere.
	 */
	enum SwipeSource {
		NONE, MEET_PEOPLE, FEATURE_ME;
	}

	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Set to -1 when neither the saved state nor the intent carries an ID.
	 */
	public long userId;
	public User user;
	public FeatureActivity host;
	private View animationVeil;
	private Animation swipeRightAnimation, swipeLeftAnimation;

	public SwipeRefreshLayout refreshLayout;
	private AdManager nativeAdsManager;
	protected StickyListHeadersListView listView;
	protected ProfileHeaderSection profileHeader;
	protected ProfileInsightsSection extraHeader;
	public ProfileBuzzSection buzzSection;
	protected View vipIcon;
	public ProfileInfo profileInfo;
	public ProfileGallery photoGallery;
	public ProfileEngagementView engagementButtons;
	protected View galleryView;

	private MessageSender profileLoadTask;
	/**
	 * Static, so any code can ask the next resumed profile to reload; onResume clears it after one
	 * use and ignores it in meet-people mode.
	 */
	public static boolean reloadOnResume = false;
	/**
	 * Static one-shot flag: loadUser reloads when it is set and clears it as soon as a reload
	 * starts.
	 */
	public static boolean forceReload = false;
	/**
	 * -1 means the persisted count has not been read yet; getSwipeTutorialCount loads it lazily.
	 */
	private int swipeTutorialShownCount = -1;

	public AdsCarouselAdapter adsCarouselAdapter;
	private boolean usesAdsCarousel;

	public View touchCaptureView;
	public SwipeSource swipeSource;
	private ProfileStatsSection statsBar;
	private ProfileMainListAdapter listAdapter;

	private LiveNotificationFeature hintOverlay;

	/**
	 * Cached inflated layout; getContentView inflates it only while it is null.
	 */
	private View profileView;

	@Override
	public void onConfigurationChanged(Configuration newConfig, Context context) {
		super.onConfigurationChanged(newConfig, context);
		// Dropping the cached layout makes setupViews rebind to a freshly inflated layout for the
		// new configuration, and dropping the user makes the next loadUser see user == null and
		// fetch again.
		profileView = null;
		user = null;
		setupViews((Activity) context);
		updateLayoutWidth();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		// Only this request code is forwarded to the gallery; super still receives every result.
		if (requestCode == 1770) {
			photoGallery.onActivityResult(requestCode, resultCode, data, context);
		}
        super.onActivityResult(requestCode, resultCode, data, context);
	}

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// The ID must be set before showUser below; setupViews does not use it.
		readUserIdFromIntent(((Activity)context).getIntent(), savedInstanceState);
		setupViews((Activity) context);
		if (savedInstanceState != null && tabButtons != null) {
			// Falls back to tab 1 when the saved state has no tab entry.
			tabButtons.selectTab(savedInstanceState.getInt("tab", 1));
		}
		// Saved state wins over intent extras; if both are null, readSwipeSource leaves
		// swipeSource unchanged.
		readSwipeSource(savedInstanceState != null ? savedInstanceState : ((Activity) context).getIntent().getExtras());
		// userId was just set, so showUser passes alwaysReload=false, but loadUser still fetches
		// because user is still null here.
		showUser(getUserId());
		if (tabButtons != null) {
			tabButtons.loadAd();
		}
		updateLayoutWidth();
	}

	/**
	 * The saved-state key is "userId" while the intent key is "userID"; loadUser writes the same
	 * "userID" key back into the host intent. With no bundle and no intent, userId keeps its old
	 * value.
	 */
	private void readUserIdFromIntent(final Intent intent, @Nullable final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			userId = savedInstanceState.getLong("userId", -1);
		} else if (intent != null) {
			Intent realIntent = intent;
			userId = realIntent.getLongExtra("userID", -1);
		}
	}

	@Override
	public void onNewIntent(Intent intent, Context context) {
		super.onNewIntent(intent, context);
		// The host intent is replaced first so loadUser later writes the ID into this new intent.
		host.setIntent(intent);
		// This sets userId before showUser, so showUser sees equal IDs and passes
		// alwaysReload=false. For example, moving from user 7 to 42 still fetches, because the
		// cached user's ID 7 differs from 42.
		readUserIdFromIntent(intent, null);
		readSwipeSource(intent != null ? intent.getExtras() : null);
		showUser(getUserId());
	}

	/**
	 * If both flags are set, MEET_PEOPLE wins. A null bundle leaves the current source as it is.
	 */
	private void readSwipeSource(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("fromMeetPeople", false)) {
				swipeSource = SwipeSource.MEET_PEOPLE;
			} else if (savedInstanceState.getBoolean("fromFeatureMe", false)) {
				swipeSource = SwipeSource.FEATURE_ME;
			} else {
				swipeSource = SwipeSource.NONE;
			}
		}
	}

	/**
	 * NONE writes no flag, which readSwipeSource reads back as NONE.
	 */
	private void writeSwipeSource(Bundle outState) {
		if (swipeSource == SwipeSource.MEET_PEOPLE) {
			outState.putBoolean("fromMeetPeople", true);
		} else if (swipeSource == SwipeSource.FEATURE_ME) {
			outState.putBoolean("fromFeatureMe", true);
		}
	}

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
		// Stored under "userId", the key readUserIdFromIntent checks first when a saved state
		// exists.
		outState.putLong("userId", userId);
		writeSwipeSource(outState);
		if (tabButtons != null) {
			outState.putInt("tab", tabButtons.getSelectedTab());
		}
	}

	/**
	 * Rebuilds every section and view binding; it runs from onCreate and again after each
	 * configuration change. Each findViewById call goes through getContentView, so the layout is
	 * inflated on the first lookup. On each call only one of profileHeader or tabButtons is
	 * created, chosen by the profile-header config flag.
	 */
	private void setupViews(final Activity activity) {
		if (isMeetPeopleMode()) {
			this.titleView = new ProfileSectionFeature(this, host);
		} else {
			this.titleView = new ProfileTitleBar(this, host);
		}
		View titleBarView = titleView.getTitleBarView();

		// Tapping the title navigates back, which requires the activity to be a BaseActivity.
		titleBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("acmeactionbar", "title pressed");
				((BaseActivity)activity).navigateBack();
			}
		});

		ActionBar actionBar = host.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(titleBarView);
		actionBar.setDisplayShowTitleEnabled(false);

		// Created once and reused across configuration changes; onResume registers it and onPause
		// unregisters it.
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver(this, activity);
		}

		listAdapter = new ProfileMainListAdapter(host);

		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		galleryView = layoutInflater.inflate(R.layout.profile_stats_gallery, null);

		profileInfo = new ProfileInfo(this, (FeatureActivity) activity);

		View profileHeaderView = null;

		if (ServerConfigManager.getCurrentConfig().isProfileHeaderEnabled()) {
			profileHeaderView = layoutInflater.inflate(R.layout.profile_header, null);
			profileHeader = new ProfileHeaderSection(profileHeaderView);
		} else {
			profileHeaderView = layoutInflater.inflate(R.layout.profile_tab_buttons, null);
			tabButtons = new ProfileTabs(profileHeaderView, this);
		}
		statsBar = new ProfileStatsSection(this, galleryView);
		engagementButtons = new ProfileEngagementView(this, activity, isMeetPeopleMode());

		// In landscape the engagement buttons sit in a fixed holder; in portrait the adapter uses
		// them as its sticky header provider instead.
		if (isLandscapeLayout(activity)) {
			FrameLayout holder = (FrameLayout) findViewById(R.id.profile_engagement_buttons_holder);
			holder.removeAllViews();
			holder.addView(engagementButtons.getView(null, null));
		} else {
			listAdapter.setHeaderProvider(engagementButtons);
		}

		buzzSection = new ProfileBuzzSection(this, (FeatureActivity) activity);
		if (ServerConfigManager.getCurrentConfig().isProfileInsightsEnabled()) {
			extraHeader = new ProfileInsightsSection(this, (FeatureActivity) activity);
		}

		photoGallery = new ProfileGallery(activity, galleryView, this);
		vipIcon = galleryView.findViewById(R.id.profile_gallery_vip_icon);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.profile_listview_main_holder);
		refreshLayout.setOnRefreshListener(this);

		listView = (StickyListHeadersListView) findViewById(R.id.profile_listview);
		// As the engagement header sticks to or leaves the top of the list, its profile image is
		// loaded or cleared.
		listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
			@Override
			public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
				engagementButtons.loadProfileImage(header);
			}

			@Override
			public void onStickyHeaderRemoved(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
				engagementButtons.clearProfileImage(header);
			}
		});
		// Needs listAdapter, buzzSection, profileInfo and the optional extraHeader created above.
		bindHeaders(activity, profileHeaderView);
		listView.setOnScrollListener(this);

		// Landscape puts the gallery full-size into a side holder, hides the stats bar and adds
		// the header row as a list header. Portrait makes the gallery the list header and gives
		// the header row to the adapter.
		if (isLandscapeLayout(activity)) {
			galleryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			RelativeLayout galleryHolder = (RelativeLayout) findViewById(R.id.profile_land_picture_holder);
			galleryView.findViewById(R.id.profile_gallery_viewer).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			galleryHolder.addView(galleryView);

			statsBar.hideBar();

			listView.addHeaderView(profileHeaderView);
		} else {
			listAdapter.setHeaderRowView(profileHeaderView);
			listView.addHeaderView(galleryView);

			// In portrait the stats bar stays visible only when the profile header is disabled and
			// the stats bar is enabled.
			if (ServerConfigManager.getCurrentConfig().isProfileHeaderEnabled() || !ServerConfigManager.getCurrentConfig().isProfileStatsBarEnabled()) {
				statsBar.hideBar();
			}
		}

        setupAdapter(activity);
		// In portrait the swipe target is refreshLayout, so this must run after refreshLayout is
		// assigned above.
		setupSwipeGesture(activity);
		// getContentView has already run through findViewById, so ensureHintOverlay has created
		// the overlay by now.
		if (hintOverlay != null) {
			hintOverlay.setListener(this);
		}
	}

	/**
	 * Ends in one of three adapter setups: an ads carousel wrapping listAdapter, an AdManager
	 * installing its own ad-wrapped adapter, or listAdapter alone when ads cannot be shown at the
	 * configured interval.
	 */
	private void setupAdapter(Activity activity) {
		usesAdsCarousel = ServerConfigManager.getInstance().getConfig().isBuzzAdsCarouselEnabled();
		if (usesAdsLayout()) {
			// Portrait shifts the configured ad position by one, so a configured position of 3
			// becomes 4 in portrait and stays 3 in landscape.
			final int buzzAdPosition = ServerConfigManager.getCurrentConfig().getBuzzAdPosition()
					+ (isLandscapeLayout(activity) ? 0 : 1);
			final int buzzAdRepeatInterval = getBuzzAdInterval();
			if (usesAdsCarousel) {
				adsCarouselAdapter = new AdsCarouselAdapter(activity, listAdapter, R.layout.buzz_ads_carousel,
						buzzAdPosition, buzzAdRepeatInterval, AppUtils.dpToPx(8.0f), AppUtils.dpToPx(4.0f));
				listView.setAdapter(adsCarouselAdapter);
			} else {
				int buzzStartPosition = ServerConfigManager.getCurrentConfig().getBuzzAdStartPosition();
				nativeAdsManager = new AdManager()
						.setActivity(activity)
						.setAdUnitId(ServerConfigManager.getCurrentConfig().getBuzzAdUnitId())
						.setFixedPosition(buzzAdPosition)
						.setRepeatInterval(buzzAdRepeatInterval)
						.setStartPosition(buzzStartPosition)
						.setLayoutId(R.layout.native_ad_layout_buzz)
						.setNativeEnabled(ServerConfigManager.getCurrentConfig().isBuzzNativeAdEnabled());
				nativeAdsManager.setStickyAdapterWithAds(listView, listAdapter);
			}
		} else {
			listView.setAdapter(listAdapter);
		}
	}

	private void setupSwipeGesture(final Activity activity) {
		animationVeil = findViewById(R.id.profile_animation_veil);

		// A single listener serves both animations and hides the veil when either one ends;
		// startSwipeAnimation makes the veil visible first.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				animationVeil.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		swipeLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.fake_page_swipe_left);
		swipeLeftAnimation.setAnimationListener(animationListener);
		swipeRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.fake_page_swipe_right);
		swipeRightAnimation.setAnimationListener(animationListener);

		final View swipeTarget;

		// landscape
		if (isLandscapeLayout(activity)) {
			Log.v("acmeprofileswipe", "landscape!");
			swipeTarget = findViewById(R.id.profile_touch_redirect_target);
		} else { // portrait
			Log.v("acmeprofileswipe", "portrait!");
            swipeTarget = refreshLayout;
		}

		Log.v("acmeprofileswipe", "setting Fling detector");
		touchCaptureView = findViewById(R.id.profile_touch_capture_view);
		touchCaptureView.setOnTouchListener(new ProfileSwipeListener(swipeTarget, activity,
                new ProfileSwipeListener.SwipeListener() {
                    @Override
                    public void onSwipe(int direction) {
                        Log.v("acmeprofileswipe", "swipe to user");
                        swipeToUser(direction);
                    }
                }));
	}

	/**
	 * When the profile header is enabled, info and insights go into ProfileHeaderSection, and
	 * insights are skipped in meet-people mode. Otherwise both become adapter rows.
	 */
	private void bindHeaders(final Activity activity, final View profileHeaderView) {
		listAdapter.setBuzzAdapter(buzzSection);
		if (ServerConfigManager.getCurrentConfig().isProfileHeaderEnabled()) {
			profileHeader.setInfo(profileInfo);
			if (!isMeetPeopleMode() && extraHeader != null) {
				profileHeader.setExtraView(extraHeader.getView());
			}
		} else {
			listAdapter.setInfoView(profileInfo.getRootView());
			if (extraHeader != null) {
				// Stretch the insights view to at least fill the list space below the header
				final View extraView = extraHeader.getView();
				extraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams layoutParams = extraView.getLayoutParams();
						int remainingSpace = listView.getHeight() - profileHeaderView.getHeight() -
								activity.getResources().getDimensionPixelSize(R.dimen.profile_engagement_buttons_height) - AppUtils.dpToPx(0.5f);
						// For example, a list 1200 px tall with a 300 px header and 96 px of
						// buttons leaves about 804 px minus half a dp; a 500 px insights view
						// grows to that, while a 900 px view keeps its height.
						layoutParams.height = Math.max(extraView.getHeight(), remainingSpace);
						extraView.setLayoutParams(layoutParams);
						// The listener removes itself after the first layout, so the height is
						// adjusted only once.
						extraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
				listAdapter.setInsightsView(extraView);
			}
		}
	}

	private boolean usesAdsLayout() {
		// Ads are used only when AdManager accepts the configured buzz ad interval; onResume and
		// the tab switches re-check this.
		return AdManager.canShowAds(ServerConfigManager.getCurrentConfig().getBuzzAdInterval());
	}

	public static boolean isLandscapeLayout(Context context) {
		// Large tablets keep the portrait layout even when the device is in landscape.
		return DeviceDisplayInfo.isLandscape() && !AppUtils.isLargeTablet(context);
	}

	public void notifyBuzzChanged() {
		listAdapter.notifyBuzzChanged();
	}

	public void onGiftCountChanged(int giftCount) {
		listAdapter.notifyInfoChanged();
		profileInfo.setGiftsVisible(giftCount);
		statsBar.setGiftsCount(giftCount);
	}

	public void unlockBackstage(boolean watchToUnlock) {
		if (photoGallery != null) {
			photoGallery.unlockBackstage(watchToUnlock);
		}
	}

	/**
	 * hintOverlay exists only after getContentView has run, so call this after the layout is
	 * created.
	 */
	public void setHost(FeatureActivity activity) {
		activity.addExtension(hintOverlay);
	}

	public void refreshListAndStats() {
		listAdapter.refresh();
		if (statsBar != null) {
			statsBar.refresh();
		}
	}

	public ProfileFeature(FeatureActivity host) {
		this.host = host;
	}

	@Nullable
	public ProfileTabs tabButtons;
	private TextView sayHelloButton;
	private ProfileTitleBar titleView;

	public View getContentView() {
		// profileView is assigned before ensureHintOverlay runs; its own getContentView call then
		// returns the cached view instead of inflating again.
		if (profileView == null) {
			profileView = host.getLayoutInflater().inflate(R.layout.profile_new, null);
			ensureHintOverlay();
		}
		return profileView;
	}

	private void ensureHintOverlay() {
		if (hintOverlay == null) {
			hintOverlay = new LiveNotificationFeature(getContentView())
					.setSource("ProfileFeature")
					.setSlideFromTop(true);
		}
	}

	/**
	 * Pushes the current user, which may be null after a cache miss, into every section.
	 * fetchProfile calls it with (false, forceRefresh) to show cached data, and onUserLoaded calls
	 * it with (true, false) to show the fetched profile.
	 */
	public void refreshUi(boolean refreshNewsfeed, boolean refreshInsights) {
		titleView.bind(user);

		statsBar.setUser(user, false);
		listAdapter.onUserChanged(user);
		engagementButtons.bindUser(user);
		profileInfo.setUser(user);
		buzzSection.setUser(user, refreshNewsfeed);

		if (profileHeader != null) {
			profileHeader.onUserLoaded(user, profileInfo);
		}

		if (tabButtons != null) tabButtons.updateUser(user);

		if(extraHeader != null) {
			extraHeader.setUser(user, refreshInsights);
		}

		if(photoGallery != null) {
			photoGallery.setUser(user);
		}

		// The VIP icon shows when the viewed user bought VIP. Tapping it opens the premium
		// carousel only while the viewer is not subscribed; otherwise it is made non-clickable,
		// and without a user or VIP it is hidden.
		if(vipIcon != null) {
			if(user != null && user.isVipSubscriptionBought()){
				vipIcon.setVisibility(View.VISIBLE);
				if(!PremiumUtils.isVipSubscribed()){
					vipIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = PremiumCarouselActivity.createIntent(host, null, "profile_vip_icon");
							host.startActivity(i);
						}
					});
				}
				else{
					vipIcon.setOnClickListener(null);
					vipIcon.setClickable(false);
				}
			}
			else{
				vipIcon.setVisibility(View.GONE);
				vipIcon.setOnClickListener(null);
				vipIcon.setClickable(false);
			}
		}
	}

	/**
	 * Showing the same ID reloads only if loadUser finds the cached data stale; a different ID
	 * always reloads. For example, showUser(12) while showing 9 calls loadUser(12, true).
	 */
	public void showUser(long userId) {
		if (this.userId == userId) {
			loadUser(userId, false);
		} else {
			loadUser(userId, true);
		}
	}

	public void loadUser(long userId, boolean alwaysReload) {
		this.userId = userId;

		// The ID is written back into the host intent so later reads of the intent, and state
		// rebuilt from it, point at this user.
		Intent intent = host.getIntent();
		intent.putExtra("userID",userId);
		host.setIntent(intent);

		// A fetch is needed when forced, when the ID changed, or when no full profile is cached.
		// Otherwise only the refresh spinner is stopped.
		if ((forceReload || alwaysReload || user == null || user.getId() != userId
				|| !user.isFullProfileLoaded())) {
			forceReload = false;
			if (adsCarouselAdapter != null) {
				adsCarouselAdapter.notifyDataSetChanged();
			}
			// Offline, fetchProfile(false) still shows the cached user and starts a task only if
			// the cache lacks the full profile; the gallery is cleared when pictures were never
			// loaded.
			if (NetworkHelper.isConnected()) {
				fetchProfile(alwaysReload);
			} else {
				fetchProfile(false);
				if (user != null && !user.isProfilePicturesLoaded()) {
					photoGallery.setUser(null);
				}
			}
			// force redraw
			this.onScrollStateChanged(listView.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Cancels an unfinished earlier load, then shows the cached user immediately before deciding
	 * whether a network load is needed.
	 */
	private void fetchProfile(boolean forceRefresh) {
		if(profileLoadTask != null && profileLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			profileLoadTask.cancel(true);
		}

		clearScrollState();
		scrollToTop();
		user = UserCache.getInstance().getUser(userId);
		refreshUi(false, forceRefresh);

		if (forceRefresh || user == null || !user.isFullProfileLoaded()) {
			// A forced refresh marks the cached user as not fully loaded, so isProfileLoaded
			// returns false until the new result arrives.
			if (user != null && forceRefresh) {
				user.setFullProfileLoaded(false);
			}
			// This feature implements UserCallback and is passed to the task; onUserLoaded handles
			// the loaded user.
			profileLoadTask = new MessageSender(userId, this, true);
			profileLoadTask.execute();
		} else {
			// When the cache is complete no task runs, so the analytics view event for travelling
			// users and the spinner stop happen here instead of in onUserLoaded.
			if(user.isUserTraveling())
				sendProfileViewEvent(user.getId());
			refreshLayout.setRefreshing(false);
		}

		if (sayHelloButton != null) sayHelloButton.setText(ServerConfigManager.getCurrentConfig().isSayHelloEnabled() ? R.string.say_hello : R.string.wink);
	}

	public boolean isProfileLoaded() {
		return user != null && user.isFullProfileLoaded();
	}

	@Override
	public void onUserLoaded(User user2) {
		if (user2 != null) {
			user = user2;
			refreshUi(true, false);
			showAdPromptIfNeeded();
			if(user2.isUserTraveling())
				sendProfileViewEvent(user2.getId());
		}
		refreshLayout.setRefreshing(false);
		if (profileHeader != null) {
			profileHeader.scheduleCollapse();
		}
	}

	private void clearScrollState() {
	}

	public void scrollToTop() {
		if (listView != null) {
			// The first post runs after pending layout and selects row 0; the nested post checks
			// the result only after that selection is laid out.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(0);
					listView.post(new Runnable() {
						@Override
						public void run() {
							// If the first row is still partly scrolled off, finish scrolling to the top
							View child = listView.getChildAt(0);
							if (child != null && child.getTop() < 0) {
								listView.smoothScrollToPosition(0);
							}
						}
					});
				}
			});
		}
	}

	public void reloadUser() {
		loadUser(userId, true);
	}

	public void refreshVipAndInfo() {
		buzzSection.reloadFromStart();
		if (profileInfo != null) {
			profileInfo.updateGifts(user);
		}
	}

	@Override
	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);
	}

	@Override
	public void onStop(Context context) {
		super.onStop(context);
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
        // Paired with unregister in onPause so connectivity callbacks arrive only while resumed.
        connectivityReceiver.register();
		if (reloadOnResume && !isMeetPeopleMode()) {
			reloadOnResume = false;
			reloadUser();
		}

		if (photoGallery != null) photoGallery.onResume();

		((FeatureActivity) context).invalidateOptionsMenu();

		if (buzzSection != null) {
			buzzSection.reloadBuzz();
		}

		// Ad state is re-checked on every resume: if ads are now allowed the native ads reload; if
		// not, the carousel is swapped for the plain adapter or the native ads are cleared.
		if (usesAdsLayout()) {
			// restore ads if necessary
			if (!usesAdsCarousel) {
                if (nativeAdsManager != null) {
                    nativeAdsManager.loadAds();
                }
			}
		} else {
            if (usesAdsCarousel) {
                listView.setAdapter(listAdapter);
            } else if (nativeAdsManager != null) {
                nativeAdsManager.clearAds();
            }
		}

		if (nativeAdsManager != null) {
			// Passes whether the list is outside the buzz tab, since ads belong only to buzz mode.
			nativeAdsManager.onActivityState((Activity) context, !isBuzzMode());
		}

		// The swipe tutorial opens only while the persisted count is below 1, that is once per
		// install, and only for a user found in the meet-people list.
		if(MeetPeopleActivityFeature.userIds.indexOf(this.userId) >= 0 &&
				getSwipeTutorialCount() < 1) {
			Intent swipeTutorialIntent = new Intent(context, SwipeTutorial.class);
			context.startActivity(swipeTutorialIntent);
			incrementSwipeTutorialCount();
		}

		if (tabButtons != null) tabButtons.updateAdVisibility();
		if (extraHeader != null ) extraHeader.refreshIfChanged();
	}

	/**
	 * Reads SharedPreferences once and then serves the cached value.
	 */
	private int getSwipeTutorialCount() {
		if (swipeTutorialShownCount < 0) {
			swipeTutorialShownCount = host.getSharedPreferences("swipe_profile_toast_prefs", Context.MODE_PRIVATE)
					.getInt("swipe_profile_toast_count", 0);
		}
		return swipeTutorialShownCount;
	}

	private void incrementSwipeTutorialCount() {
		// The in-memory count is updated first so later checks see it at once; apply writes the
		// preference without waiting.
		swipeTutorialShownCount++;
		SharedPreferences sp = host.getSharedPreferences("swipe_profile_toast_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("swipe_profile_toast_count", swipeTutorialShownCount);
		editor.apply();
	}

	@Override
	public void onPause(Context context) {
        connectivityReceiver.unregister();
		// Stops any running spinner so it does not stay on screen after the screen returns.
		refreshLayout.setRefreshing(false);
		if (engagementButtons != null) engagementButtons.cancelHotlistDialog();
        if (nativeAdsManager != null) {
            nativeAdsManager.onStop((Activity) context);
        }
		if (photoGallery != null) photoGallery.onPause();
        super.onPause(context);
	}

	@Override
	public void onDestroy(Context context) {
        if (nativeAdsManager != null) {
            nativeAdsManager.onPause();
        }
        super.onDestroy(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {
	}
	public boolean isBuzzMode() {
		return listAdapter.getMode() == ProfileMainListAdapter.Mode.BUZZ;
	}

	/**
	 * Ads are shown only in buzz mode. showInfoTab and showInsightsTab remove them through
	 * resetAdapter.
	 */
	public void showBuzzTab() {
		// The early return keeps ads from being set up again when the buzz tab is already showing.
		if (listAdapter.getMode() == ProfileMainListAdapter.Mode.BUZZ) {
			// no need to do this
			return;
		}

		// With an ad-wrapped adapter, the manager is told the interval to place ads again;
		// otherwise the carousel is put back or the native ads are reloaded and resumed.
		if(nativeAdsManager != null && nativeAdsManager.useWrappedAdapter()) {
			nativeAdsManager.notifyItemPosition(getBuzzAdInterval());
		}
		else if(usesAdsLayout()) {
			if (usesAdsCarousel) {
				listView.setAdapter(adsCarouselAdapter);
			} else if (nativeAdsManager != null) {
				nativeAdsManager.loadAds();
				nativeAdsManager.onResume(host);
			}
		}
		listAdapter.showBuzz();
	}

	public void showInfoTab() {
		resetAdapter();
		listAdapter.showInfo();
        // Scrolls to position 1, the first row after the list's first header.
        listView.smoothScrollToPosition(1);
    }

    public void showInsightsTab() {
        resetAdapter();
		listAdapter.showInsights();
        listView.smoothScrollToPosition(1);
    }

    /**
     * Undoes the ad setup of showBuzzTab: wrapped positions are reset, the carousel is replaced by
     * the plain adapter, or the native ads are cleared.
     */
    private void resetAdapter() {
        if (nativeAdsManager != null && nativeAdsManager.useWrappedAdapter()) {
            nativeAdsManager.resetPositions();
        } else if (usesAdsLayout()) {
            if (usesAdsCarousel) {
                listView.setAdapter(listAdapter);
            } else if (nativeAdsManager != null) {
				nativeAdsManager.clearAds();
            }
        }
    }

	public void restoreGallerySelection() {
        photoGallery.restoreSelection();
	}

	public boolean isMeetPeopleMode() {
		// Returns false here, so setupViews uses ProfileTitleBar, onResume honours reloadOnResume,
		// and bindHeaders may add insights to the header.
		return false;
	}

	public boolean canSwipeToLast() {
		// True only in the buzz tab with the last adapter row visible.
		return listAdapter.getMode() == ProfileMainListAdapter.Mode.BUZZ
			&& listView.getLastVisiblePosition() >= (listAdapter.getCount() - 1);
	}

	public void refreshBackstage() {
		statsBar.refreshBackstage();
	}

	public void updateChatLock() {
		if (engagementButtons != null) {
			engagementButtons.updateChatLock();
		}
	}

	private void sendProfileViewEvent(long profileId){
		JSONObject passportInformation = AnalyticsJsonBuilder.buildBaseMessage();
		try {
			passportInformation.put("vieweeid", profileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AnalyticsJsonBuilder.sendInBackground("passport.profileview", passportInformation.toString());
	}

	/**
	 * Opens the watch-to-unlock intro while a video can unlock something and it has not opened in
	 * this run.
	 */
	public void startUnlockFlow(Intent intent) {
		if (AdConfig.isWatchToUnlockAvailable(host)) {
			host.startActivity(intent);
		}
	}

	public void openEditProfile() {
		engagementButtons.openEditProfile(host, true);
	}

	@Override
	public void onConnected() {
		// On reconnect the cached user is shown first and a network load starts only if the cache
		// is incomplete.
		fetchProfile(false);
		buzzSection.refresh();
	}

	@Override
	public void onDisconnected() {
		// Only an incomplete profile gets the offline treatment: the online indicator is updated
		// and the gallery cleared. A full profile stays as shown.
		if (user == null || !user.isFullProfileLoaded()) {
			if(user != null){
				titleView.updateOnlineIndicator(user);
				photoGallery.setUser(null);
			}
		}
		buzzSection.onEmpty();
	}

    private void swipeToUser(int direction) {
		if (DebugLog.debugEnabled) {
			DebugLog.logVerbose("acmeprofilegesture", "boom!!!!");
		}
		// The current user's own profile never swipes.
		if (userId == UserService.getCurrentUserId()) {
			return;
		}

		long nextUserId = -1L;

		// Moves by direction within the meet-people list. For example, with [5, 9, 12] and the
		// current ID 9, +1 gives 12; at 5, -1 gives index -1, so nothing happens.
		if(swipeSource == SwipeSource.MEET_PEOPLE && isInMeetPeopleList()) {
			List<Long> meetPeopleUserIds = MeetPeopleActivityFeature.userIds;
			int currentIndex = meetPeopleUserIds.indexOf(userId);
			if(currentIndex != -1) {
				int swipeToIndex = currentIndex + direction;

				if(swipeToIndex < 0 || swipeToIndex > meetPeopleUserIds.size() - 1)
					nextUserId = -1L;
				else
					nextUserId = meetPeopleUserIds.get(swipeToIndex);
			}
		}

		if (swipeSource == SwipeSource.FEATURE_ME) {
			List<Long> bidUserIds = LookAtMeFeature.bidUserIds;
			int currentIndex;
			// Backwards starts from the first occurrence and forwards from the last, so repeated
			// IDs are stepped over. For example, in [3, 7, 7, 8] at 7, forwards reaches 8 and
			// backwards reaches 3.
			if (direction == -1) {
				currentIndex = bidUserIds.indexOf(userId);
			} else {
				currentIndex = bidUserIds.lastIndexOf(userId);
			}

			if(currentIndex != -1) {
				int swipeToIndex = currentIndex + direction;

				if(swipeToIndex < 0 || swipeToIndex >= bidUserIds.size()) {
					nextUserId = -1L;
				} else {
					nextUserId = bidUserIds.get(swipeToIndex);
				}
			}
		}

		// -1 means no neighbour was found. A different ID makes showUser reload with
		// alwaysReload=true.
		if(nextUserId != -1L) {
			EventLogger.getInstance().logEvent("Profile - Swipe");
			startSwipeAnimation(direction);
			showUser(nextUserId);
			if (DebugLog.debugEnabled) {
				DebugLog.logVerbose("acmeprofilegesture", "setting user id: " + nextUserId + " " + (AppController.getUser(nextUserId) != null ? AppController.getUser(
						nextUserId).getFirstName() : " null"));
			}
		}
	}

	private void showAdPromptIfNeeded() {
		// Counts qualifying profile loads and shows the picture nag each time the count reaches
		// the configured interval, then resets it. With an interval of 3, the third load shows the
		// nag and sets the count back to 0.
		if (ServerConfigManager.getCurrentConfig().isProfilePicNagEnabled() && UserService.isCurrentUserLoaded()
				&& ProfilePicNag.needsProfilePic() && !ProfilePicNag.isNagDisabled()) {
			ProfilePicNag.incrementNagCount();
			if (ProfilePicNag.getNagCount() >= ServerConfigManager.getCurrentConfig().getProfilePicNagInterval()) {
				ProfilePicNag.setNagCount(0);
				ProfilePicNag.showProfilePicNag(host);
			}
		}
	}

    private boolean isInMeetPeopleList() {
        return MeetPeopleActivityFeature.userIds.indexOf(userId) >= 0;
    }

    private void startSwipeAnimation(int direction) {
    	animationVeil.setVisibility(View.VISIBLE);
    	// A positive direction plays the left animation and any other direction the right one; the
    	// shared listener hides the veil at the end.
    	animationVeil.startAnimation(direction > 0 ? swipeLeftAnimation : swipeRightAnimation);
	}

	@Override
    public void onRefresh() {
        // Pull-to-refresh always forces a network load; native ads refresh only in buzz mode and
        // when no carousel is used.
        reloadUser();
		if(!usesAdsCarousel && nativeAdsManager != null) {
			if (listAdapter.getMode() == ProfileMainListAdapter.Mode.BUZZ) {
				nativeAdsManager.refreshAds(listView.getWrappedList());
			}
		}
    }

	@Override
    public void onRefreshRequested() {
	    reloadUser();
    }

	@Override
	public void onFriendConfirmed() {
		reloadUser();
	}

	public long getUserId() {
		return userId;
	}

	private void updateLayoutWidth() {
		// Landscape lets the list use the full width; otherwise it is centred and capped at the
		// wide-content maximum width.
		if(isLandscapeLayout(host)) {
			host.resetViewWidth(R.id.profile_listview);
		} else {
			host.centerView(R.id.profile_listview, R.dimen.wide_content_max_width);
		}
	}

	public void setWatchToUnlock(boolean watchToUnlock) {
		photoGallery.setWatchToUnlock(watchToUnlock);
	}

	/**
	 * loadUser also calls this with SCROLL_STATE_IDLE to make the buzz section redraw after a new
	 * load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (buzzSection != null) {
			buzzSection.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (buzzSection != null) {
			buzzSection.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

    public int getBuzzAdInterval() {
        return ServerConfigManager.getCurrentConfig().getBuzzAdInterval();
    }

	public void addGift(Gift gift) {
		// Ignored unless the user's gift list is already loaded, so a later full load provides the
		// counts instead.
		if(gift == null || user == null || !user.isGiftsLoaded()) {
			return;
		}

		List<Gift> gifts = user.getGifts();
		if(gifts == null) {
			return;
		}

		// A gift equal to one already in the list increases that entry's count instead of adding a
		// duplicate; a new gift has its own count increased before it is appended.
		if (gifts.contains(gift)) {
			for (Gift existingGift : gifts) {
				if (existingGift.equals(gift)) {
				   existingGift.incrementNumber();
					DebugLog.logVerbose("acmegift", "incremented number for gift: " + existingGift);
					break;
				}
			}
		} else {
			gift.incrementNumber();
			DebugLog.logVerbose("acmegift", "Adding gift to user's gift list: " + gift);
			gifts.add(gift);
		}

		if (profileInfo != null) {
			profileInfo.updateGifts(user);
		}
	}

}
