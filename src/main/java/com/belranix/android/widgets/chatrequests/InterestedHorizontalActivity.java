/*
 * Runs a card-swiping screen over the shared UserListCache, with two ProfileSwipeView instances
 * that take turns as front and back card. When a swipe finishes, the front user is removed from
 * the cache, and showNextCards swaps the two cards and refills them from the cache's first two
 * users. Swipe callbacks send the accept or decline for currentUserId to InterestedRestCalls on a
 * background thread, and start growing the back card to full size. When the cache is not exhausted
 * and holds fewer than five users, loadPotentialMatches starts a PotentialMatchesTask, and its
 * listener shows the cards when it returns. The accept and deny buttons are hidden while an ad is
 * shown.
 */
package com.belranix.android.widgets.chatrequests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.belranix.android.widgets.swipeviews.SwipeView;
import com.branovan.android.R;

import java.util.List;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BottomNavigation;
import unnamed.CardAdapter;
import unnamed.ChatPositionListener;
import unnamed.ChatRequestsListener;
import unnamed.ChatRequestsView;
import unnamed.EventLogger;
import unnamed.FindingMatchesView;
import unnamed.HeaderComponent;
import unnamed.InterestedRestCalls;
import unnamed.LifecycleFeature;
import unnamed.LiveNotificationFeature;
import unnamed.MainPopupManager;
import unnamed.MrecAdProvider;
import unnamed.NavigationFeature;
import unnamed.NoMoreMatchesView;
import unnamed.AdControllerListener;
import unnamed.PagerControllerListener;
import unnamed.PotentialMatchesTask;
import unnamed.DebugLog;
import unnamed.SwipeDirectionDialogTracker;
import unnamed.TickListener;
import unnamed.UserListCache;

/**
 * @brief The activity responsible for the interested feature
 * 
 *        Shows two stacked profile cards that can be swiped and loads more potential matches when running low.
 **/
public class InterestedHorizontalActivity extends FeatureActivity
        implements
            ChatRequestsListener,
            AdControllerListener,
            SwipeView.SwipedListener,
            ChatPositionListener,
            PagerControllerListener {

	/**
	 * Back card alpha while the front card is at rest; animateBackCard raises it toward 1 as the
	 * front card moves.
	 */
	private final float backCardMinAlpha = 0.1f;

	/**
	 * Back card scale at rest, raised toward 1 in the same way.
	 */
	private final float backCardMinScale = 0.9f;

	private ProfileSwipeView frontCard;

	private ProfileSwipeView backCard;

	private ChatRequestsView requestsController;

	private TickListener adController;

	private FindingMatchesView loadingController;

	private NoMoreMatchesView emptyStateController;

	private ViewGroup interestedContainer;

	private CardAdapter dialogContentProvider;

	private MrecAdProvider mrecAdProvider;

	/**
	 * Set when a fetch starts and cleared in its listener; showNextCards does not start another
	 * fetch while it is true.
	 */
	private boolean fetchingMatches = false;

	/**
	 * -1 means no card has been shown yet, so removeSwipedUser removes nothing.
	 */
	private long currentUserId = -1;

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);

		setContentView(R.layout.activity_wrapper_bottom_bar);
		// Inflated without a parent and added to the wrapper's content view; the field is kept so
		// that the loading and empty-state views can be built on it.
		interestedContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.interested_horizontal, null);
		((ViewGroup) findViewById(R.id.content)).addView(interestedContainer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showNextCards swaps the two cards before filling them, so on the first refresh
		// profile_view_1 ends up in front.
		frontCard = (ProfileSwipeView) findViewById(R.id.profile_view_2);
		backCard = (ProfileSwipeView) findViewById(R.id.profile_view_1);

		dialogContentProvider = new SwipeDirectionDialogTracker();

		configureCard(frontCard);
		configureCard(backCard);

		// Only the front card takes swipes until showNextCards reassigns the two roles.
		frontCard.setSwipingEnabled(true);

		ViewGroup buttons = (ViewGroup) findViewById(R.id.chat_requests_button_holder);
		buttons.setVisibility(View.VISIBLE);

		// loading state
		loadingController = new FindingMatchesView(interestedContainer);
		loadingController.initViews();

		// empty state: when no more matches
		emptyStateController = new NoMoreMatchesView(interestedContainer);

		// controller for the buttons
		requestsController = new ChatRequestsView(buttons, this);
		requestsController.setListeners();
		requestsController.hide();

		// mrecAdProvider is only assigned in initExtensions, which must have run before this line.
		adController = mrecAdProvider.createAd(this);

		// With fewer than five cached users and more available, the loading view is shown and
		// cards wait for the fetch listener. Otherwise the buttons and cards are shown straight
		// from the cache, which gives the empty state when the cache holds no users.
		if (!UserListCache.getInstance().isExhausted() && UserListCache.getInstance().size() < 5) {
			// The last cached user is the reference for the fetch; -1 is passed when getUser
			// returns null.
			final User currentUser = UserListCache.getInstance().getUser(UserListCache.getInstance().size() - 1);
			showLoading();
			this.loadPotentialMatches(currentUser != null ? currentUser.getId() : -1);
		} else {
			requestsController.show();
			showNextCards();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same request code that ProfileSwipeView.reportUser uses, so a successful report denies
		// the front card as a swipe. The deny-swipe dialog still appears first if it was not shown
		// before.
		if (requestCode == 18382 && resultCode == Activity.RESULT_OK) {
			frontCard.deny(false);
		}
	}

	/**
	 * Both cards start at alpha 0 and stay hidden until showNextCards makes them visible. setType
	 * must come before setupViews, which reads the type.
	 */
	private void configureCard(ProfileSwipeView card) {
		card.setType(ProfileSwipeView.Type.INTERESTED_HORIZONTAL);
		card.setDefaultDecorativeAnimations(false);
		card.setImageRadiusBottom(false);
		card.setSideFloatEnabled(true);
		card.setupViews();
		card.setSwipedListener(this);
		card.setSwipeUpDownListener(this);
		card.setVertical(false);
		card.setDialogContentProvider(dialogContentProvider);
		card.addDecorativeAnimation("scaleX", 1f, 0.9f);
		card.addDecorativeAnimation("scaleY", 1f, 0.9f);
		card.addDecorativeAnimation("rotation", 0f, 30f);
		card.setAlpha(0);
		card.setAlpha(0);
	}

	@Override
	public void initExtensions() {
		super.initExtensions();

		LiveNotificationFeature liveNotificationFeature = new LiveNotificationFeature();
		extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
		extensions.add(new MainPopupManager());

		extensions.add(new HeaderComponent());
		extensions.add(new LifecycleFeature(this));
        extensions.add(new BottomNavigation(MainTabs.INTERESTED));
		extensions.add(liveNotificationFeature);
		extensions.add(new NavigationFeature(this));

		// Kept in a field as well, because onCreate needs it to create adController.
		mrecAdProvider = new MrecAdProvider();
		extensions.add(mrecAdProvider);
	}

	@Override
	protected void onResume() {
		BannerAdFeature.get(this).updateFeature(this, R.id.interested_main_view, -1);
		super.onResume();
	}

	@Override
	public void onAccept() {
		// Button presses pass the same once-only dialog check as swipes; true selects the button
		// wording of the confirmation.
		frontCard.acceptWithDialog(true);
	}

	@Override
	public void onDeny() {
		frontCard.deny(true);
	}

	/**
	 * Left empty: configureCard never registers this activity as a card's PagerControllerListener.
	 */
	@Override
	public void onPagerSwipe(ProfileSwipeView swipeView) {

	}

	/**
	 * currentUserId is copied first because showNextCards replaces it once the swipe finishes. The
	 * network call runs off the main thread.
	 */
	@Override
	public void onSwipedBackward(SwipeView view) {
		final long userId = currentUserId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				InterestedRestCalls.declineInterest(userId);
				EventLogger.getInstance().logEvent("Interested - Reject", new String[]{"id", "" + userId});
			}
		}).start();
		// Grows the back card while the front card leaves; showNextCards cancels this animation
		// before it swaps the cards.
		animateBackCardIn(SwipeView.animationDuration);
	}

	@Override
	public void onSwipedForward(SwipeView view) {
		final long userId = currentUserId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				InterestedRestCalls.expressInterest(userId);
				EventLogger.getInstance().logEvent("Interested - Accept", new String[]{"id", "" + userId});
			}
		}).start();
		// When the cache reports this user as blocked, the match screen opens after 500 ms.
		// matchUserId is captured because currentUserId changes once the swipe finishes.
		if (UserListCache.getInstance().isBlocked(currentUserId)) {
			final long matchUserId = currentUserId;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppUtils.openInterestedMatch(InterestedHorizontalActivity.this, matchUserId);
				}
			}, 500);
		}
		animateBackCardIn(SwipeView.animationDuration);
	}

	@Override
	public void onSwipeFinished(SwipeView swipeView) {
		// The swiped user must leave the cache before showNextCards reads item 0, so that item 0
		// is the next user.
		removeSwipedUser();
		showNextCards();
	}

	/**
	 * Drops the user just swiped from the cache and reports a tick of 0 to adController.
	 */
	private void removeSwipedUser() {
		if (currentUserId != -1) {
			UserListCache.getInstance().removeUser(currentUserId);
			if (adController != null) {
				adController.onTick(0);
			}
		}
	}

	private void showNextCards() {
		// An empty cache hides the buttons and shows the empty state instead of filling the cards.
		if (UserListCache.getInstance().getItems().size() == 0) {
			this.requestsController.hide();
			this.emptyStateController.show();
		} else {
			// Stops a running animateBackCardIn so that it cannot overwrite the alpha and scale
			// set below.
			this.backCard.animate().cancel();
			// Example: front A shows u0 and back B shows u1. After u0 is removed the list is u1,
			// u2. The swap makes B the front card and gives it users[0], which is u1, the user it
			// was already showing.
			ProfileSwipeView temp = this.backCard;
			this.backCard = frontCard;
			frontCard = temp;

			frontCard.bringToFront();
			requestsController.bringToFront();
			frontCard.setSwipingEnabled(true);
			backCard.setSwipingEnabled(false);

			// Resets rest values: the front card is fully visible at scale 1, and the back card is
			// at alpha 0.1 and scale 0.9.
			frontCard.setAlpha(1.0f);
			backCard.setAlpha(this.backCardMinAlpha);
			showCard(frontCard);
			showCard(backCard);
			backCard.setScaleX(this.backCardMinScale);
			backCard.setScaleY(this.backCardMinScale);
			frontCard.setScaleY(1.0f);
			frontCard.setScaleX(1.0f);

			List<User> users = UserListCache.getInstance().getItems();

			// we reuse views, so just change the contents
			frontCard.setUser(users.get(0));
			currentUserId = users.get(0).getId();
			trackCardShown(currentUserId);
			if (users.size() > 1) {
				backCard.setUser(users.get(1));
			} else {
				// With one user left the back card is hidden. showCard made it visible above, so a
				// later round with two users shows it again.
				backCard.setVisibility(View.INVISIBLE);
			}

			// fetch more matches when running low
			if (!UserListCache.getInstance().isExhausted() && UserListCache.getInstance().size() < 5 && !fetchingMatches) {
				User lastUser = UserListCache.getInstance().getUser(UserListCache.getInstance().size() - 1);
				this.loadPotentialMatches(lastUser != null ? lastUser.getId() : -1);
			}

			// Only the central card reacts to the report button.
			frontCard.setIsCentralPage(true);
			backCard.setIsCentralPage(false);
		}
	}

	private void trackCardShown(long userId) {
		AnalyticsJsonBuilder.sendUserEvent("interested.card.user.show", userId);
		EventLogger.getInstance().logEvent("Interested - Card Shown", new String[0]);
	}

	private void showCard(ProfileSwipeView view) {
		view.animateToRest(0);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPositionChanged(float offset, int position) {
		requestsController.onPositionChanged(offset, position);
		animateBackCard(offset);
	}

	private void animateBackCard(float offset) {
		// Linear interpolation from the rest value to 1 by offset. For example, offset 0.5 gives
		// alpha 0.1 + 0.9 × 0.5 = 0.55 and scale 0.9 + 0.1 × 0.5 = 0.95. Any offset of 1 or more
		// gives 1.
		backCard.setAlpha(offset < 1 ? backCardMinAlpha + (1 - backCardMinAlpha) * offset : 1f);
		backCard.setScaleX(offset < 1 ? backCardMinScale + (1 - backCardMinScale) * offset : 1f);
		backCard.setScaleY(offset < 1 ? backCardMinScale + (1 - backCardMinScale) * offset : 1f);
	}

	private void animateBackCardIn(int duration) {
		// animate() returns the view's single ViewPropertyAnimator, so the three properties run
		// together over the same duration.
		backCard.animate().setDuration(duration).alpha(1f);
		backCard.animate().setDuration(duration).scaleX(1f);
		backCard.animate().setDuration(duration).scaleY(1f);
	}

	@Override
	public void onPageSelected(int position) {
		requestsController.onPageSelected(position);
	}

	/**
	 * load potential matches
	 */
	protected void loadPotentialMatches(long refUserId) {
		// Set before the task runs so that showNextCards does not start a second fetch while this
		// one is pending.
		this.fetchingMatches = true;
		PotentialMatchesTask task = new PotentialMatchesTask(new PotentialMatchesTask.Listener() {
			@Override
			public void onMatchesReceived(List<User> matches) {
				// Clears the flag, swaps the loading view for the buttons, then refills the cards
				// from UserListCache.
				fetchingMatches = false;
				hideLoading();
				requestsController.show();
				DebugLog.logVerbose("skoutinterested", "onPotentialMatchesReceived");
				InterestedHorizontalActivity.this.showNextCards();
			}
		});
		task.execute(new Long[]{refUserId, 20L});
	}

	private void hideLoading() {
		loadingController.hideLoading();
	}

	private void showLoading() {
		loadingController.showLoading();
	}

	@Override
	public void onAdShown() {
		// While an ad is shown the accept and deny buttons are hidden and lose their listeners;
		// onAdHidden restores both.
		requestsController.hide();
		requestsController.clearListeners();
	}

	@Override
	public void onAdHidden() {
		requestsController.show();
		requestsController.setListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.toggleDrawer(item);
		return super.onOptionsItemSelected(item);
	}
}
