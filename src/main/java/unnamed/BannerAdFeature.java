/*
 * Shows a 50 dp banner ad in an activity's top or bottom holder, animates it in and moves an
 * anchor view around it. create() picks a controller (BannerCache when banner caching is enabled,
 * otherwise the MoPubBannerController singleton) and hands this feature to it as host or listener;
 * with static ads every call returns one shared instance. Lifecycle calls drive the flow: onCreate
 * finds the holders and builds the layout strategy, onResume stores the context and resumes, which
 * attaches and prepares the banner and then animates it or shows it directly, and onAdReceived
 * shows later loads. onPause clears the context and pauses the controller; with static ads it also
 * tears the views down, otherwise it restores the anchor params and positions.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubViewExt;
import com.belranix.android.activities.Chat;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activityfeatures.adwhirl.AdHolderLayout;
import com.belranix.android.connector.User;
import com.branovan.android.R;

public class BannerAdFeature extends EmptyFeature implements BannerAdCallback, ActivityFeature {

	/**
	 * Read from server config by the first create() only. While true, create() returns the shared
	 * instance and the MoPub controller keeps one ad view for all activities.
	 */
	public static boolean staticAdsEnabled = false;
	public static boolean staticAdsChecked = false;

	private static BannerAdFeature sharedInstance = null;

	/**
	 * Current activity while resumed. onResume sets it and onPause clears it under the same lock,
	 * so methods such as isPortrait and requestAdForResume check it for null.
	 */
	private Context context;
	private User user;
	/**
	 * Id looked up in initViewsFromContext; the matching view becomes anchorView, whose layout
	 * params putViewsAboveAds rewrites relative to the holder.
	 */
	int adAnchorId;
	AdLayoutStrategy layoutStrategy;
	/**
	 * Created by updateFeature and dropped in onPause when static ads are on; every use checks it
	 * for null.
	 */
	private AdLayoutPositioner adPositioner;
	private View anchorView;
	public AdHolderLayout adHolderOuter;
	public RelativeLayout adHolderInner;
	private View[] viewsToTranslate;
	private BannerAdHost adController;
	private AdAnimationListener animationListener;
	/**
	 * When true, setViewRelativeToAd places the anchor BELOW the holder, otherwise ABOVE it.
	 */
	private boolean anchorBelow;
	/**
	 * Anchor params from before the ad moved the anchor. Both onPause (non-static) and tearDownAds
	 * restore them, and tearDownAds also clears them.
	 */
	ViewGroup.LayoutParams savedAnchorParams = null;
	private View lastAdView = null;
	/**
	 * True once the views have been laid out around the ad. While it is set, showAdViewIfNeeded
	 * does not animate again; hideAds and tearDownAds clear it.
	 */
	private boolean adShown = false;
	/**
	 * Set by resumeEverythingButContext and cleared only by tearDownAds; requestAdForResume and
	 * pauseEverythingButContext act only while it is set.
	 */
	private boolean adsRunning = false;
	private boolean animateOtherViews = true;
	/**
	 * Result of isActive(), recomputed in onCreate, onResume and onConfigurationChanged.
	 */
	private boolean adsActive = true;
	private boolean adsAllowed = true;
	/**
	 * Set on a load or by markAdReadyForShow and never reset. Until it is set, resumes skip
	 * showing a bottom ad.
	 */
	private boolean adReadyForShow = false;
	/**
	 * Read from config in setUpAdLayout. It chooses ScaleSlideAnimation and lets showAdView mark
	 * adShown as soon as the animation starts.
	 */
	private boolean useNewAnimation = false;
	private boolean needsPositionCorrection = false;
	/**
	 * Read from config in updateFeature, and forced to false when the layout has no top holder.
	 */
	private boolean adsOnTop = false;
	/**
	 * Inverse of hideAdsIfLandscape's result, or the orientation check made on resume. A true
	 * value makes isActive return false.
	 */
	private boolean landscapeHidden = false;
	/**
	 * One-shot flag from setNoAnimationNextResume; requestAdForResume consumes it.
	 */
	private boolean skipNextResumeAnimation = false;

	@Override
	public void onStart(Context ctx) {
		if (adsActive) {
			DebugLog.logVerbose("skoutad", "adwhirl onStart");
		}
	}

	/**
	 * Finds the holder for the current side, hides the other holder, gives the holder to the
	 * positioner (disabled for top ads) and resets the holder to a hidden 50 dp strip. The casts
	 * assume ctx is an Activity.
	 */
	private void initViewsFromContext(Context ctx) {

		DebugLog.logVerbose("skoutad", "initViewsFromContextContentView active: " + adsActive);
		if (!adsActive) {
			adHolderOuter = null;
		} else {
			if (adsOnTop) {
				this.adHolderOuter = (AdHolderLayout) ((Activity) ctx).findViewById(R.id.adwhirl_layout_top);
			}
			// Falls back to the bottom holder when the layout has no top holder, and clears
			// adsOnTop so later logic treats the ad as a bottom ad.
			if (!adsOnTop || adHolderOuter == null) {
				adHolderOuter = (AdHolderLayout) ((Activity) ctx).findViewById(R.id.adwhirl_layout_bottom);
				adsOnTop = false;
			}
			// Must run after adsOnTop is settled, because it picks the holder to hide from that
			// flag.
			hideInactiveAdHolder(ctx);
			DebugLog.logVerbose("skoutad", "getting adholderouter from " + ctx.getClass().getName() + " " + adHolderOuter);
			if (adPositioner != null) {
				adPositioner.setAdView(adHolderOuter);
				if (adsOnTop) {
					adPositioner.disable();
				}
			}

			if (adHolderOuter != null) {
				// The holder stays hidden until resumeAd or showAdView makes it visible.
				setAdHolderVisibility(View.GONE);
				adHolderOuter.setBackgroundColor(Color.parseColor("#fafafa"));
				// Both the inner and outer holders are forced to 50 dp; the ad view inside gets
				// its own height from createAdLayoutParams.
				adHolderInner = adHolderOuter.getAdHolderInner();
				adHolderInner.getLayoutParams().height = AppUtils.dpToPxWithContext(50, ctx);
				adHolderOuter.getLayoutParams().height = AppUtils.dpToPxWithContext(50, ctx);
				adHolderOuter.bringToFront();
			}
			View view = ((Activity) ctx).findViewById(adAnchorId);
			// The anchor is replaced only when the id is found, so a layout without it keeps the
			// previous anchor.
			if (view != null) {
				anchorView = view;
			}
		}
	}

	private void hideInactiveAdHolder(Context ctx) {
		View inactiveView;
		if (adsOnTop) {
			inactiveView = ((Activity) ctx).findViewById(R.id.adwhirl_layout_bottom);
		} else {
			inactiveView = ((Activity) ctx).findViewById(R.id.adwhirl_layout_top);
		}
		if (inactiveView != null) {
			if (inactiveView.getVisibility() != View.GONE) {
				inactiveView.setVisibility(View.GONE);// should not be visible
			}
		}
	}

	@Override
	public void onStop(Context ctx) {
		if (adsActive) {
			DebugLog.logDebug("MoPub-simple", "adWhirl, onStop");
			DebugLog.logVerbose("skoutad", "adwhirl onStop");
		}
	}

	/**
	 * Stored for the next setUpAdLayout; updateFeature sets it back to null.
	 */
	public void addViewsForTranslation(View... views) {
		viewsToTranslate = views;
	}

	public void setAdAnimationListener(AdAnimationListener listener) {
		animationListener = listener;
		// Pushes the listener to the current strategy at once; setUpAdLayout applies it again
		// whenever the strategy is rebuilt.
		if (layoutStrategy != null) {
			layoutStrategy.setAnimationListener(animationListener);
		}
	}

	public static BannerAdFeature get(FeatureActivity activity) {
		return activity.getBannerAdFeature();
	}

	public static BannerAdFeature get(CompoundFeature compoundFeature) {
		return compoundFeature.findFirstMatch();
	}

	/**
	 * Because the controller is rewired to the returned feature and user and anchor are
	 * overwritten on each call, the shared instance reflects the latest caller.
	 */
	public static BannerAdFeature create(Context ctx, User user, int adAnchorId) {

		AppController.updateStaticAdsContextIfNeeded(ctx);

		if (!staticAdsChecked) {
			staticAdsEnabled = ServerConfigManager.getCurrentConfig().isStaticAdsEnabled();
			staticAdsChecked = true;
		}
		BannerAdFeature feature;
		if (staticAdsEnabled) {

			if (sharedInstance == null) {
				sharedInstance = new BannerAdFeature();
			}
			feature = sharedInstance;
		} else
			feature = new BannerAdFeature();

		// With caching on, BannerCache is the host. Otherwise the MoPub singleton runs in
		// single-view mode exactly when static ads are on.
		if (ServerConfigManager.getCurrentConfig().isBannerCacheEnabled()) {

			BannerAdHost ab = BannerCache.getInstance();
			((BannerCache) ab).setHost(feature);
			feature.adController = ab;
		} else {

			MoPubBannerController mopubController = MoPubBannerController.getInstance();
			mopubController.setUseSingleton(staticAdsEnabled);

			mopubController.listener = feature;
			feature.adController = mopubController;
		}

		feature.user = user;
		feature.adAnchorId = adAnchorId;
		// Reset to true on every create; updateFeature sets it back to false.
		feature.animateOtherViews = true;
		return feature;
	}

	@Override
	public void markAdReadyForShow() {
		adReadyForShow = true;
	}

	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {
		// want to show ads if
		// 1) not boyahoy
		// 2) serveroptional hideAds is set to false
		// 3) user is not VIP
		adsAllowed = ((FeatureActivity) ctx).isDrawerEnabled();
		// hideAdsIfLandscape returns true unless a context is set and ads are running, so with no
		// context this leaves landscapeHidden false. It and adsAllowed must be set before isActive
		// reads them.
		landscapeHidden = !hideAdsIfLandscape();
		adsActive = isActive();

		// Views are found before setUpAdLayout because the strategy is given adHolderOuter.
		initViewsFromContext(ctx);
		setAdHolderVisibility(View.GONE);

		setUpAdLayout();
	}

	/**
	 * Rebuilds the strategy from config and the current fields. requestAdForResume calls this
	 * again on each resume, so changes from updateFeature or the setters take effect on the next
	 * resume.
	 */
	private void setUpAdLayout() {
		useNewAnimation = ServerConfigManager.getCurrentConfig().isNewAdAnimationEnabled();

		if (useNewAnimation) {
			layoutStrategy = new ScaleSlideAnimation();
		} else {
			layoutStrategy = new ScaleTranslateAnimation();
		}

		layoutStrategy.setAdHolder(adHolderOuter);
		// getInitialDelay clamps the config value into the range 0 to 1500 ms.
		layoutStrategy.setStartDelay(getInitialDelay());
		layoutStrategy.setDelay(getRefreshDelay());
		// When the animation ends, onAnimationEnd moves the anchor and marks the ad shown.
		layoutStrategy.setEndAction(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		});
		// The offset equals the 50 dp holder height.
		layoutStrategy.setOffset(AppUtils.dpToPx(50));
		layoutStrategy.setPositionCorrector(adPositioner);
		layoutStrategy.setNeedsPositionCorrection(needsPositionCorrection);
		layoutStrategy.setViewsToTranslate(viewsToTranslate);
		layoutStrategy.setAnimateOtherViews(animateOtherViews);
		layoutStrategy.setAnimationListener(animationListener);
	}

	/**
	 * All five conditions must hold; landscapeHidden comes from the last landscape check.
	 */
	public boolean isActive() {
		boolean boyahoyPlus = AppConfig.isBoyahoyPlus;
		boolean adsHidden = ServerConfigManager.getInstance().getConfig().isAdsHidden();
		boolean vipSubscribed = PremiumUtils.isVipSubscribed();
		return (!boyahoyPlus && !adsHidden && adsAllowed && !vipSubscribed && !landscapeHidden);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context ctx) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, Context ctx) {
		Log.d("MoPub-simple", "AdWhirlFeature, onKeyDown");
		return super.onKeyDown(keyCode, event, ctx);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent, Context ctx) {
	}

	/**
	 * Acts only while ads are running. With static ads it tears everything down, which detaches
	 * the shared banner from this activity's holder; otherwise it hides a bottom holder and
	 * restores positions.
	 */
	public void pauseEverythingButContext() {
		if (adsRunning) {
			if (staticAdsEnabled) {
				tearDownAds();
			} else {
				if (adHolderOuter != null && !adsOnTop) {
					adHolderOuter.setVisibility(View.GONE);
				}

				if (adPositioner != null)
					adPositioner.restorePositions();
			}
		}
	}

	private void stopAdLayoutAnimation() {
		layoutStrategy.stopAnimation();
	}

	@Override
	public void onPause(Context ctx) {

		// Cleared under the same lock that onResume uses to set it.
		synchronized (this) {
			// Inactive features return early and leave the controller untouched.
			if (!adsActive) {
				return;
			}
			this.context = null;
		}

		DebugLog.logVerbose("skoutad", "adwhirl onPause");

		pauseEverythingButContext();

		adController.pauseBanner();
		// While no activity is resumed, the controller points at the static ads context instead of
		// the paused activity.
		adController.setContext(AppController.getStaticAdsContext());

		// With static ads the positioner is dropped, and updateFeature creates a new one.
		// Otherwise the anchor params, holder animation and positions are reset.
		if (staticAdsEnabled) {
			adPositioner = null;
		} else {
			if (anchorView != null && savedAnchorParams != null) {
				anchorView.setLayoutParams(savedAnchorParams);
			}

			if (adHolderOuter != null) {
				adHolderOuter.setAnimation(null);
			}
			if (adPositioner != null) {
				adPositioner.restorePositions();
			}
		}
	}

	@Override
	public void onResume(Context ctx) {
		// Recomputed before taking the lock, because isActive reads adsAllowed.
		adsAllowed = ((FeatureActivity) ctx).isDrawerEnabled();
		adsActive = isActive();

		synchronized (this) {

			// When inactive, it hides the holder for the current side and returns without setting
			// the context.
			if (!adsActive) {
				View view;
				if (adsOnTop) {
					view = ((Activity) ctx).findViewById(R.id.adwhirl_layout_top);
				} else {
					view = ((Activity) ctx).findViewById(R.id.adwhirl_layout_bottom);
				}
				if (view != null && view.getVisibility() != View.GONE)
					view.setVisibility(View.GONE);
				return;
			}

			this.context = ctx;
			adController.setContext(ctx);
		}

		// Ads resume only in activities that allow the side menu; other activities keep the
		// context but show nothing.
		if (((FeatureActivity) ctx).allowsSideMenu()) {
			// Non-static ads restore positions before resuming, so the layout starts from the
			// pre-ad state.
			if (!staticAdsEnabled && adPositioner != null) {
				adPositioner.restorePositions();
			}
			resumeEverythingButContext();

			if (DebugLog.debugEnabled) {
				DebugLog.logVerbose("skoutadviews", "VIEWS : \n" + StringUtils.dumpViewHierarchy(adHolderOuter).toString());
			}
		} else {
			DebugLog.logVerbose("skoutad", "ads not allowed...");
		}

	}

	/**
	 * Time of the last resume that was not throttled.
	 */
	public long lastResumeTime = 0;

	/**
	 * With throttling on, a resume within 60 s of the last one does nothing. Example: resumes at 0
	 * s and 30 s run once; a resume at 61 s runs again. context must be set first, because
	 * orientation is read without a null check.
	 */
	public void resumeEverythingButContext() {
		if (!ServerConfigManager.getCurrentConfig().isAdResumeThrottled() || System.currentTimeMillis() - lastResumeTime >= 60 * 1000) {

			adsRunning = true;
			lastResumeTime = System.currentTimeMillis();

			// In landscape no ad is requested, even though adsRunning is now true.
			landscapeHidden = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

			if (!landscapeHidden) {
				requestAdForResume();
			}
		}
	}

	public boolean isRunning() {
		return adsRunning;
	}

	private void requestAdForResume() {
		DebugLog.logVerbose("skoutad", "mopubRequestForDeveloperToFulfill");

		if (adsActive && adsRunning && user != null && context != null) {
			// Views are looked up again because the context may be a different activity than at
			// onCreate.
			initViewsFromContext(context);
			DebugLog.logVerbose("skoutad", "adwhirl onResume");

			adController.showBanner();

			// For static ads this attaches the shared banner. It is read before prepareBanner, so
			// it may be replaced there.
			attachAdView(getAdView());

			boolean animate = false;
			if (skipNextResumeAnimation) {
				skipNextResumeAnimation = false;
			} else {
				animate = true;
			}

			// The skip flag is consumed even when shouldAnimateAdIn would have refused the
			// animation anyway.
			animate = shouldAnimateAdIn() && animate;

			// The strategy is rebuilt after initViewsFromContext so that it holds the current
			// holder.
			setUpAdLayout();

			// getAdView is read again here; resumeAd then compares this view with the banner after
			// prepareBanner.
			resumeAdWith(getAdView(), animate);
		}
	}

	/**
	 * Animates only off the main screen, for bottom ads, when some delay is configured, and only
	 * in Chat or when the config flag is on. Example: initial and refresh delays of 0 mean no
	 * animation.
	 */
	private boolean shouldAnimateAdIn() {
		return (context == null || !((FeatureActivity) context).isMainScreen())
				&& !adsOnTop
				&& (getInitialDelay() > 0 || getRefreshDelay() > 0)
				&& (context instanceof Chat || ServerConfigManager.getCurrentConfig().isAdAnimationEnabled());
	}

	private void resumeAdWith(View adView, boolean animate) {
		// prepareBanner may recreate the banner and call onAdViewReadyForAttach before the check
		// below.
		adController.prepareBanner();
		// Top ads are shown without waiting for a load; bottom ads wait for adReadyForShow.
		if (shouldResumeAd(adView))
			resumeAd(adView, animate);
	}

	private void resumeAd(View adView, boolean animate) {
		if (adHolderOuter == null) {
			DebugLog.logVerbose("skoutadposition", "adHolderOuter is null");
		} else {
			DebugLog.logVerbose("skoutadposition", "resumeAd(): " + (adView != null) + " " + isPortrait());
			// In landscape or with no banner, nothing is shown.
			if (adView != null && isPortrait()) {

				// With the new animation, an ad that is already shown leaves the holder's
				// visibility as it is.
				if (!useNewAnimation || !adShown) {
					setAdHolderVisibility(View.VISIBLE);
				}

				// adView was read before prepareBanner. If the banner was recreated, this is the
				// old view and is not measured.
				if (adView == getAdView()) {
					measureAdView(getAdView());
				}
				showAdView(adView, animate);
			}
		}

	}

	private MoPubView getAdView() {
		return adController.getBannerView();
	}

	private void setAdHolderVisibility(int visibility) {
		DebugLog.logVerbose("skoutad", "setAdHolderVisibility: " + visibility);
		if (adHolderOuter != null) {
			adHolderOuter.setVisibility(visibility);
		}
	}

	private boolean shouldResumeAd(View adView) {
		DebugLog.logVerbose("skoutadposition", "shouldResumeAd: " + (adView != null) + " " + adReadyForShow);

		return adView != null && (adReadyForShow || adsOnTop);
	}

	private boolean isPortrait() {
		return context != null && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	private void showAdView(final View adView, boolean animate) {
		// Holders are null after tearDownAds or when ads were inactive at lookup.
		if (adHolderOuter == null || adHolderInner == null || adView == null) {
			DebugLog.logVerbose("skoutadposition", "showAdView failed: adholder: " + adHolderInner);
			return;
		}

		DebugLog.logVerbose("skoutadposition", "showAdView " + animate);
		adView.setBackgroundColor(Color.parseColor("#000000"));
		// Full width and 50 dp high. A newly attached banner starts at 0 height.
		RelativeLayout.LayoutParams params = createAdLayoutParams(AppUtils.dpToPx(50));
		adView.setLayoutParams(params);

		bringAdsToFront(adView);

		measureAdView(getAdView());

		// When animating, the strategy's end action lays out the views. Otherwise the holder is
		// shown at scaleY 1 and the views are laid out at once.
		if (animate) {
			layoutStrategy.startAnimation();
			// Only the new animation marks the ad shown at the start; the old one waits for
			// onAnimationEnd.
			if (useNewAnimation)
				adShown = true;
		} else {
			setAdHolderVisibility(View.VISIBLE);
			if (adHolderOuter != null) {
				adHolderOuter.setScaleY(1);
			}
			setUpViewsAfterAdShow();
		}
	}

	private long getInitialDelay() {
		int resumeInitialDelay = ServerConfigManager.getCurrentConfig().getAdInitialDelay();
		// Example: -200 becomes 0, 800 stays 800, and 4000 becomes 1500.
		if (resumeInitialDelay < 0) {
			resumeInitialDelay = 0;
		}
		int limitedDelay = 1500;
		return resumeInitialDelay <= limitedDelay ? resumeInitialDelay : limitedDelay;
	}

	/**
	 * Unlike the initial delay, the refresh delay is passed on unclamped.
	 */
	private long getRefreshDelay() {
		long refreshDelay = ServerConfigManager.getInstance().getConfig().getAdRefreshDelay();
		return refreshDelay;
	}

	private void bringAdsToFront(View adView) {
		adHolderOuter.bringToFront();
		adView.bringToFront();
	}

	private void onAnimationEnd() {
		if (anchorView != null) {
			anchorView.clearAnimation();
		}

		setUpViewsAfterAdShowUp();
	}

	/**
	 * Because lp is typed as ViewGroup.LayoutParams, the constructor used copies only width and
	 * height, so every rule is rebuilt here. With moveAboveAds the view is aligned to the parent
	 * bottom, but only if it already had RelativeLayout params. Otherwise it goes BELOW the holder
	 * when addBelow is true, else ABOVE it. Example: addBelow false gives ABOVE the holder, and
	 * any old BELOW sibling rule is copied back.
	 */
	private void setViewRelativeToAd(boolean moveAboveAds, View sourceView, boolean addBelow) {
		ViewGroup.LayoutParams lp = sourceView.getLayoutParams();
		if (lp != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp);

			if (moveAboveAds) {
				if (lp instanceof RelativeLayout.LayoutParams) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			} else {
				params.addRule(addBelow ? RelativeLayout.BELOW : RelativeLayout.ABOVE, adHolderOuter.getId());
			}
			if (lp instanceof RelativeLayout.LayoutParams) {
				// keep the sibling rule on the side facing away from the ad
				int direction = addBelow ? RelativeLayout.ABOVE : RelativeLayout.BELOW;
				int[] viewsSiblings = ((RelativeLayout.LayoutParams) lp).getRules();

				if (viewsSiblings[direction] != 0) {
					params.addRule(direction, viewsSiblings[direction]);
				}
			}

			sourceView.setLayoutParams(params);
			// forceLayout and invalidate make the new params take effect on the next pass.
			sourceView.forceLayout();
			sourceView.invalidate();
		}
	}

	private void putViewsAboveAds(final boolean moveAboveAds) {
		DebugLog.logVerbose("skoutad", "putting views above ads!");
		if (adHolderOuter != null && context != null) {
			// Anchors in MeetPeople, ProfileActivity or MyProfile are not moved; the positioner
			// below still runs.
			if (anchorView != null && anchorView.getContext().getClass() != MeetPeople.class && anchorView.getContext().getClass() != ProfileActivity.class
					&& anchorView.getContext().getClass() != MyProfile.class) {
				ViewGroup.LayoutParams lp = anchorView.getLayoutParams();

				if (lp instanceof RelativeLayout.LayoutParams) {
					int[] va = ((RelativeLayout.LayoutParams) lp).getRules();

					// Params are saved only once, while the anchor is not yet above the holder,
					// so repeat calls keep the pre-ad params.
					if (savedAnchorParams == null && va[RelativeLayout.ABOVE] != adHolderOuter.getId()) {
						// Only RelativeLayout params are saved, and only while the anchor is not
						// yet ABOVE the holder.
						savedAnchorParams = lp;
					}
				}

				setViewRelativeToAd(moveAboveAds, anchorView, anchorBelow);
			}
			// The positioner adjusts its own above and below views whether or not the anchor was
			// moved.
			if (adPositioner != null)
				adPositioner.applyPositionsWhileAnimating();
		}
	}

	private boolean hideAdsIfLandscape() {
		// Returns false only when ads are running with a context, the ads are at the bottom, a
		// bottom holder exists and the orientation is landscape. Callers invert the result into
		// landscapeHidden.
		if (isAdsActiveWithContext() && !adsOnTop) {
			View bottomAdHolder = ((Activity) context).findViewById(R.id.adwhirl_layout_bottom);
			if (bottomAdHolder != null) {
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					// turn ads off in landscape mode
					Log.v("belranix", "going to landscape. no ads");

					bottomAdHolder.setVisibility(View.GONE);

					return false;
				} else {

					// put the ads back
					putViewsAboveAds(false);

					// In portrait the anchor is placed beside the holder again and the holder is
					// shown.
					bottomAdHolder.setVisibility(View.VISIBLE);

				}
			}
		}

		return true;
	}

	private boolean isAdsActiveWithContext() {
		return context != null && adsRunning;
	}

	@Override
	public void onAdReceived(MoPubView moPubView) {
		// The first load shows the holder; after it, adReadyForShow lets later resumes show the
		// ad.
		if (!adReadyForShow) {
			setAdHolderVisibility(View.VISIBLE);
		}

		adReadyForShow = true;
		// Kept so that hideAds can clear the animation on the last received view.
		if (moPubView != lastAdView) {
			lastAdView = moPubView;
		}

		// Animates the first ad in; later loads leave the layout as it is.
		showAdViewIfNeeded(moPubView);
	}

	@Override
	public void detachAdViews() {
		if (adHolderInner != null) {
			adHolderInner.removeAllViews();
		}
	}

	@Override
	public void onAdViewReadyForAttach(MoPubView adView, boolean newAdView) {
		if (newAdView) {
			// New banners are added at 0 height and take no space until showAdView sets 50 dp.
			// Only non-static banners start loading here.
			RelativeLayout.LayoutParams layoutParams = createAdLayoutParams(AppUtils.dpToPxWithContext(0, context));
			adHolderInner.addView(adView, layoutParams);

			DebugLog.logVerbose("skoutadbanner", "mopub banner init");

			if (!staticAdsEnabled) {
				adView.loadAd();
				DebugLog.logVerbose("skoutadbanner", "loadAd()");
			}
		} else {
			// An existing banner is reattached only when static ads are on (attachAdView checks
			// this).
			attachAdView(adView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public Dialog onCreateDialog(int id, Context ctx) {
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Context ctx) {
	}

	@Override
	public void onNewIntent(Intent intent, Context ctx) {
	}

	@Override
	public void onDestroy(Context ctx) {
		adController.destroyBanner();
	}

	public void setNotMovableAboveViews(View viewToIgnore) {
	}

	public void hideAds() {
		// Clearing adShown makes the next load animate in again.
		if (adHolderOuter != null) {

			DebugLog.logVerbose("skoutad", "hideAds()");
			setAdHolderVisibility(View.GONE);
			adShown = false;

			if (lastAdView != null) {
				lastAdView.clearAnimation();
			}

			adController.hideBanner();
		}
	}

	public void updateFeature(FeatureActivity activity, int viewAboveId, int adAnchorId) {

		// Uses alignToBottom false.
		updateFeature(activity, viewAboveId, adAnchorId, false);
	}

	/**
	 * Has an effect only after updateFeature has created a positioner. Unlike updateFeature, which
	 * copies alignToBottom into anchorBelow, this stores its inverse: alignToBottom false later
	 * places the anchor BELOW the holder.
	 */
	public void updatePositioning(Activity activity, int viewToAnchorTo, int idToIgnore,
			boolean alignToBottom) {
		if (adPositioner != null) {
			View ignoreView = activity.findViewById(idToIgnore);
			adPositioner.setViewAboveAds(ignoreView);

			adPositioner.setViewBelowAds(activity.findViewById(viewToAnchorTo));
			adPositioner.setAdAbove(alignToBottom);
			anchorBelow = !alignToBottom;
		}
	}

	public void setNeedsPositionCorrectionWhileAnimating(boolean value) {
		needsPositionCorrection = value;
	}

	/**
	 * Resets positioning for a new screen: a new positioner, adsOnTop from config, and viewAbove
	 * as the positioner's view above or below the ad. viewBelow becomes the anchor id.
	 * Translation, position correction, the other-view animation and the listener are cleared; the
	 * changes apply on the next view lookup and strategy rebuild.
	 */
	public void updateFeature(FeatureActivity activity, int viewAbove, int viewBelow, boolean alignToBottom) {

		adPositioner = new AdLayoutPositioner();
		adsOnTop = ServerConfigManager.getCurrentConfig().isAdsOnTopEnabled();

		if (activity != null) {
			View view = activity.findViewById(viewAbove);
			if (view != null) {

				setNotMovableAboveViews(view);
				// With alignToBottom the found view sits below the ad; otherwise it sits above it.
				if (alignToBottom) {

					adPositioner.setAdAbove(false);
					adPositioner.setViewBelowAds(view);
				} else {

					adPositioner.setViewAboveAds(view);
				}
			}
		}
		this.anchorBelow = alignToBottom;
		this.adAnchorId = viewBelow;

		setShouldAnimateOtherViews(false);
		setNeedsPositionCorrectionWhileAnimating(false);
		viewsToTranslate = null;
		setAdAnimationListener(null);
	}

	public void setShouldAnimateOtherViews(boolean set) {
		animateOtherViews = set;
	}

	public boolean isAdShown() {
		return adShown;
	}

	public void pauseAds() {
		adController.pauseBanner();
	}

	public void resumeAds() {
		adController.resumeBanner();
	}

	/**
	 * Runs after an animation and lays out the views even when adShown was already true.
	 */
	private void setUpViewsAfterAdShowUp() {
		DebugLog.logVerbose("skoutadanimations", "setUpViewsAfterAdShowUp 1");
		applyAdLayout(true);
		adShown = true;
	}

	private void showAdViewIfNeeded(View adView) {
		// Without a context (between onPause and onResume) a load is only logged.
		if (context != null && adView != null) {

			if (adView == getAdView()) {
				measureAdView(getAdView());
			}

			// Only the first ad animates in. For later loads adShown is already true, so
			// setUpViewsAfterAdShow keeps the current layout.
			if (!adShown) {
				DebugLog.logVerbose("skoutad", "showAdView show ad...");
				showAdView(adView, true);
			} else {
				if (!useNewAnimation) {
					DebugLog.logVerbose("skoutad", "swapping ads...");
					setUpViewsAfterAdShow();
				}
			}
		} else {
			DebugLog.logVerbose("skoutad", "ctx, adwhirllayout: " + context + " " + adView);
		}
	}

	private void setUpViewsAfterAdShow() {
		// Lays out the views only the first time the ad is shown.
		if (!adShown) {
			DebugLog.logVerbose("skoutadanimations", "setUpViewsAfterAdShowUp 2");
			applyAdLayout(false);
		}
		adShown = true;
	}

	private void applyAdLayout(boolean adShowEnded) {
		// Passes landscapeHidden as moveAboveAds, so in landscape the anchor is aligned to the
		// parent bottom instead of beside the holder.
		if (adHolderOuter != null)
			putViewsAboveAds(landscapeHidden);
	}

	public void setNoAnimationNextResume(boolean noAnimation) {
		skipNextResumeAnimation = noAnimation;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig, Context ctx) {
		// Re-evaluates the orientation and the active state on rotation.
		landscapeHidden = !hideAdsIfLandscape();
		adsActive = isActive();
		// Requests an ad only when ads are running but no holder has been found yet, so an ad
		// already on screen is not requested again.
		if (adsActive && adsRunning && !landscapeHidden && adHolderOuter == null) {
			requestAdForResume();
		}
	}

	private RelativeLayout.LayoutParams createAdLayoutParams(int adHeight) {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
	}

	private void attachAdView(View adView) {
		// Static ads only: the shared banner is added only when it has no parent.
		if (staticAdsEnabled && adHolderInner != null && adView != null) {
			if (adView.getParent() == null) {
				DebugLog.startProfiling("attach view");
				// An ad that is already shown is attached at full height; otherwise at 0 height
				// until showAdView sets 50 dp.
				int adHeight = adShown ? AppUtils.dpToPxWithContext(50, context) : 0;
				RelativeLayout.LayoutParams adLayoutParams = createAdLayoutParams(adHeight);
				// If addView throws NullPointerException, the holder is emptied and the trace is
				// printed.
				try {
					adHolderInner.addView(adView, adLayoutParams);
					adView.bringToFront();
					DebugLog.endProfiling("attach view");
				} catch (NullPointerException ex) {
					adHolderInner.removeAllViews();
					ex.printStackTrace();
				}
			}
		}
	}

	private void tearDownAds() {
		// The anchor and positions are restored before the references to them are cleared below.
		if (anchorView != null && savedAnchorParams != null) {
			anchorView.setLayoutParams(savedAnchorParams);
		}

		if (adPositioner != null) {
			adPositioner.restorePositions();
		}

		adShown = false;

		// Stops the strategy while it still refers to the holder.
		stopAdLayoutAnimation();

		lastAdView = null;

		// The next resume has to set adsRunning again through resumeEverythingButContext.
		adsRunning = false;
		savedAnchorParams = null;
		anchorView = null;
		adHolderOuter = null;
		adHolderInner = null;

		// In single-view mode, detachBanner removes the shared banner from its parent before it is
		// paused.
		adController.detachBanner();
		adController.pauseBanner();
	}

	/**
	 * Measures only for static ads, where the shared banner may have been laid out elsewhere.
	 */
	private void measureAdView(MoPubView adView) {
		if (staticAdsEnabled) {
			ViewUtils.measureView(adView);
		}
	}

	public boolean isAdsOnTop() {
		return adsOnTop;
	}

	/**
	 * Manual request path: it needs the config flag and a feature on the activity, and the cast
	 * assumes the controller's banner is a MoPubViewExt.
	 */
	public static void requestAd(Context context) {
		if (context instanceof FeatureActivity) {
			FeatureActivity activity = (FeatureActivity) context;

			if (ServerConfigManager.getCurrentConfig().isManualAdRequestEnabled() && get(activity) != null) {

				MoPubViewExt view = (MoPubViewExt) get(activity).adController.getBannerView();

				if (view != null) {
					view.requestAd();
				}
			}
		}

	}

}
