/*
 * Card screen backed by the shared UserListCache. It loads matches in batches, sends accept or
 * decline calls on background threads, refills when few cards remain and interleaves native ads
 * through the swipe controller. Visibility runs through fade animators: the pager and buttons fade
 * out while loading or offline and fade back once cards exist, and a no-more-matches view fades in
 * when the queue runs dry. loadingMore is set while a batch is in flight; it chooses between the
 * loading and no-more states and blocks duplicate loads. adShowing keeps the buttons hidden while
 * an ad covers the cards.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.chatrequests.ProfileSwipeView;
import com.branovan.android.R;

import java.util.List;

public class InterestedFragment extends ChatRequestsBase implements PagerNativeAdController.Listener, LoadListener {

    public static final String TAG = InterestedFragment.class.getCanonicalName();

    /**
     * True from the start of loadPotentialMatches until its listener fires.
     */
    private boolean loadingMore;

    private FindingMatchesView loadingView;
    private NoMoreMatchesView noMoreMatches;
    private ObjectAnimator pagerAnimator;
    private ObjectAnimator buttonsAnimator;

    /**
     * Set while a native ad is on screen so resumeAnimations leaves the buttons faded out.
     */
    private boolean adShowing = false;

    public InterestedFragment(FeatureActivity activity) {
        super();
        // onCreate later overwrites viewHost with the context passed to it.
        viewHost = activity;
    }

    /**
     * Builds that offer only Interested route every tab to it; this build offers all the tabs.
     */
    public static boolean isInterestedOnly() {
        return false;
    }

    public static boolean isInterestedEnabled() {
        // Requires a positive user id, then checks the server flag for the user's age group:
        // adults need the adult flag, teens the teen flag.
        return (UserService.getCurrentUser().getId() > 0)
                && ((!UserService.getCurrentUser().isTeen() && ServerConfigManager.getCurrentConfig().isInterestedEnabledForAdults())
                || (UserService.getCurrentUser().isTeen() && ServerConfigManager.getCurrentConfig().isInterestedEnabledForTeens()));
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The base onCreate calls this class's initButtons and setupPager overrides, so the
        // loading view, animators and ad controller exist once it returns.
        super.onCreate(context, savedInstanceState);

        // Clears the cached users after the pager's adapter was built from them; loading starts
        // later through onDataRefresh.
        UserListCache.getInstance().clear();

        findViewById(R.id.interested_pager_wrapper).setPadding(0, 0, 0, 0);

        // Must exist before showLoading runs, since that hides it.
        noMoreMatches = new NoMoreMatchesView((ViewGroup) getView());
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {

    }

    @Override
    public void onStart(Context context) {
        // Animators are rebuilt on each start, replacing those made in initButtons.
        createAnimators();

        // Pager and buttons start transparent when the queue is empty or not loaded.
        // resumeAnimations() fades them in later.
        if (!UserListCache.getInstance().isLoaded() || UserListCache.getInstance().isEmpty()) {
            buttonHolder.setAlpha(0);
            pager.setAlpha(0);
        }
    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With bottom navigation on, the home item is consumed and does nothing; other items go to
        // the base class.
        if (BottomNavigation.isEnabled(viewHost)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initButtons() {
        super.initButtons();

        // The loading view lives in the same inflated layout as the pager; getView inflates it if
        // needed.
        loadingView = new FindingMatchesView((ViewGroup) getView());
        loadingView.initViews();


        buttonHolder.setVisibility(View.VISIBLE);
        if (getUserQueue().isEmpty()) {
            // Animate in later
            buttonHolder.setAlpha(0.0f);
        }

        createAnimators();
    }

    @Override
    public int getLayoutId() {
        return R.layout.interested;
    }

    @Override
    protected ProfileSwipeView.Type getCardType() {
        return ProfileSwipeView.Type.INTERESTED;
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    @Override
    public void onDataRefresh() {
        if (!getUserQueue().isLoaded()) {
            // With nothing loaded, a fresh load is requested with location 0. Otherwise the
            // existing cards are faded in.
            requestCards(0);
        } else {
            resumeAnimations();
        }

        // The location prompt is considered on every refresh and shown only when the dialog
        // reports SHOW.
        showLocationPermission();
    }

    @Override
    public void onPause(Context context) {

    }

    private void showLocationPermission() {
        LocationRepromptDialog ui = new LocationRepromptDialog(viewHost, "android.permission.ACCESS_COARSE_LOCATION", "interested");
        if (ui.getShowStatus() == PopupShowStatus.SHOW) {
            ui.show();
        }
    }

    @Override
    protected ChatRequestCallbacks createSwipeCallbacks() {
        return new ChatRequestCallbacks() {
            @Override
            public void onRequestAccepted(final long userID) {
                // The network call and event log run on a new thread so the UI thread isn't
                // blocked; their outcome isn't observed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InterestedRestCalls.expressInterest(userID);
                        EventLogger.getInstance().logEvent("Interested - Accept", "id", "" + userID);
                    }
                }).start();

                // When the cache reports this user through isBlocked, the user is removed and the
                // match screen opens after 500 ms instead of a refill.
                if(UserListCache.getInstance().isBlocked(userID)){
                    UserListCache.getInstance().removeUser(userID);
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.openInterestedMatch(viewHost, userID);
                        }
                    }, 500);
                } else {
                    UserListCache.getInstance().removeUser(userID);
                    maybeRequestMoreCards();
                }
            }

            @Override
            public void onRequestDeclined(final long userID) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InterestedRestCalls.declineInterest(userID);
                        EventLogger.getInstance().logEvent("Interested - Reject", "id", "" + userID);
                    }
                }).start();

                UserListCache.getInstance().removeUser(userID);
                maybeRequestMoreCards();
            }

            @Override
            public void onLastRequestSwiped(final long position) {
                // At the end of the stack, a batch still loading shows the loading state;
                // otherwise the no-more view fades in.
                if (!loadingMore) {
                    showNoMoreMatches();
                } else {
                    showLoading();
                }
            }

            @Override
            public void onPageChanged(int position) {
                // Reports the user id the controller holds at the new position.
                AnalyticsJsonBuilder.sendUserEvent("interested.card.user.show", swipeController.getUserIdAt(position));
                EventLogger.getInstance().logEvent("Interested - Card Shown");
            }
        };
    }

    private void maybeRequestMoreCards() {
        // Refills only when no batch is in flight and at most five cards remain: removing a card
        // from 6 leaves 5 and requests a load with location 0.
        if (!loadingMore
                && UserListCache.getInstance().size() <= 5) {
            requestCards(0);
        }
    }

    @Override
    protected void setupPager() {
        super.setupPager();
        // Asks the pager's parents not to intercept its touch events.
        pager.requestDisallowInterceptTouchEvent(true);

        // The ad controller is given pageMargin and handed to the swipe controller as its ad tick
        // listener.
        TickListener tickListener = AdTargeting.createAdController(viewHost, this, pageMargin);
        swipeController.setAdView(tickListener);
    }

    @Override
    protected CardAdapter createCardAdapter() {
        return new SwipeDialogTracker();
    }

    public void showNoMoreMatches() {
        ViewAnimations.fadeOut(pagerAnimator);
        noMoreMatches.startAnimation();
    }

    @Override
    protected void loadPotentialMatches(long locid) {
        // Set before the task starts so card removals during the load don't start a second one.
        loadingMore = true;

        // Requests 50 users for the given location; the task adds them to the cache itself before
        // this listener runs.
        new PotentialMatchesTask(new PotentialMatchesTask.Listener() {
            @Override
            public void onMatchesReceived(List<User> l) {
                loadingMore = false;
                hideLoading();

                DebugLog.logVerbose(TAG, "onPotentialMatchesReceived");
                // An empty cache after a load shows the no-more view only when online, so an
                // offline result doesn't report matches as exhausted.
                if (UserListCache.getInstance().isEmpty() && NetworkHelper.isConnected()) {
                    showNoMoreMatches();
                }
                swipeController.refreshIfIdle();
            }
        }).execute(locid, 50L);
    }

    @Override
    public void onNewMessagesReceived() {

    }

    @Override
    protected PagedResults<User> getUserQueue() {
        return UserListCache.getInstance();
    }

    @Override
    public void onOpenProfile(long userId) {
    }

    @Override
    public void onAdShown() {
        // Button listeners are removed before the fade so taps can't act on cards behind the ad.
        hideButtons();
        buttonHolder.animate().alpha(0).start();
        adShowing = true;
    }

    @Override
    public void onAdHidden() {
        showButtons();
        // Alpha is reset to 0 before fading to 1, so the buttons always fade in from transparent.
        buttonHolder.setAlpha(0);
        buttonHolder.setVisibility(View.VISIBLE);
        buttonHolder.animate().alpha(1).start();
        adShowing = false;
    }

    @Override
    public void onConnected(boolean wifi) {
        // The wifi flag is not read. Cards fade in whenever the cache is non-empty, and a
        // refill is considered either way.
        if (!UserListCache.getInstance().isEmpty()) {
            resumeAnimations();
        }
        maybeRequestMoreCards();
    }

    @Override
    public void onDisconnected() {
        pauseAnimations();
    }

    @Override
    protected void showLoading() {
        loadingView.showLoading();
        noMoreMatches.hide();
        // Loading fades out the pager and buttons and hides the no-more view.
        pauseAnimations();
    }

    @Override
    public void hideLoading() {
        loadingView.hideLoading();
        // Cards count as shown only when both the pager and the buttons are fully opaque.
        boolean cardsIn = pager.getAlpha() == 1.0 && buttonHolder.getAlpha() == 1.0;
        // Fades cards back after 750 ms unless they are already shown or the queue is empty: a
        // pager at alpha 0 with users queued fades in.
        if (!(cardsIn || getUserQueue().isEmpty())) {
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeAnimations();
                }
            }, 750);
        }
    }

    /**
     * Each call makes new fade-in animators for the current pager and button views.
     */
    private void createAnimators() {
        pagerAnimator = ViewAnimations.createFadeInAnimator(pager);
        buttonsAnimator = ViewAnimations.createFadeInAnimator(buttonHolder);
    }

    private void resumeAnimations() {
        ViewAnimations.fadeIn(pagerAnimator);
        if (!adShowing) {
            ViewAnimations.fadeIn(buttonsAnimator);
        }
    }

    private void pauseAnimations() {
        ViewAnimations.fadeOut(pagerAnimator);
        ViewAnimations.fadeOut(buttonsAnimator);
    }
}
