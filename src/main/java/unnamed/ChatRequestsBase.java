/*
 * Drives a pager of swipeable profile cards with accept and deny buttons, and leaves the user
 * source, card type, loading and callbacks to subclasses. onCreate must run first. It sets the
 * host, builds the buttons and then the pager, wiring the adapter, swipe controller and button
 * view together so swipes, button taps and up/down drags all reach one controller. Button taps act
 * on the card at the pager's current position, and only while the controller is idle.
 * lastResumeTime is set at setup and on each refreshing resume, and onResume uses it to decide
 * whether the queue has new data.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belranix.android.connector.User;
import com.belranix.android.widgets.chatrequests.MultiViewPager;
import com.belranix.android.widgets.chatrequests.ProfileSwipeView;
import com.belranix.android.widgets.swipeviews.SwipeView;
import com.branovan.android.R;

public abstract class ChatRequestsBase extends EmptyFeature implements ChatRequestsListener, ProfileSwipeView.OpenProfileListener, ViewFeature, ActivityTaskHost, Executable {

    /**
     * Gap between pages in pixels, negative when cards are narrowed to the max width; computed in
     * setupPager and read by subclasses.
     */
    int pageMargin;
    protected ProfileSwipeAdapter cardAdapter;
    protected MultiViewPager pager;
    protected ViewGroup buttonHolder;
    protected ChatRequestsPagerController swipeController;
    /**
     * Time of the last setup or refreshing resume, compared against the queue's last-update time
     * in onResume.
     */
    private long lastResumeTime = 0;
    private ChatRequestsView actionButtons;
    private View contentView;
    private ProgressBar progressBar;
    private String logTag = "skoutchatrequests";

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The context must be a FeatureActivity; the cast fails otherwise.
        viewHost = (FeatureActivity) context;

        // Buttons come before the pager because setupPager hands actionButtons to the card adapter
        // as its up/down swipe listener.
        initButtons();

        progressBar = (ProgressBar) findViewById(R.id.chat_requests_progress);

        setupPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data, Context context) {
        // Only this request code is handled here: an OK result denies the current card, flagged as
        // coming from an activity result, and any other result is ignored.
        if (requestCode == 18382) {
            if (resultCode == Activity.RESULT_OK) {
                denyCurrentCard(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data, context);
        }
    }

    @Override
    public View getView() {
        // Inflated once without a parent and cached, so later calls return the same view.
        if(contentView == null){
            contentView = viewHost.getLayoutInflater().inflate(getLayoutId(), null);
        }
        return contentView;
    }

    protected void setupPager() {
        int w = viewHost.getResources().getDisplayMetrics().widthPixels;
        int maxWidth = viewHost.getResources().getDimensionPixelSize(R.dimen.chat_requests_max_card_width);
        int defaultMargin = viewHost.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin);
        // Worked example with a wide cap: w=1080, maxWidth=1200, defaultMargin=16 gives 1200 >=
        // 1096, so the default margin is kept.
        if (maxWidth >= w + defaultMargin) {
            pageMargin = defaultMargin;
        } else {
            // Otherwise the margin becomes the negative of the excess width, so pages overlap:
            // w=1080, maxWidth=900 gives pageMargin=-180.
            int diff = w - maxWidth;
            pageMargin = -diff;
        }
        // Half the overlap becomes card padding on each side: -180 gives 90, the default margin 16
        // gives -8, and integer division truncates so -181 gives 90.
        int paddingSide = (-pageMargin) / 2;
        DebugLog.logVerbose(logTag, "margin: " + pageMargin + " def: " + defaultMargin + " page margin: " + paddingSide + " max: " + maxWidth + " w: " + w);

        lastResumeTime = System.currentTimeMillis();

        boolean swipeEnabled = ServerConfigManager.getCurrentConfig().isCardSwipeEnabled();

        cardAdapter = new ProfileSwipeAdapter(viewHost, getUserQueue().getItems());
        cardAdapter.setOpenProfileListener(this);
        cardAdapter.setPadding(paddingSide);
        cardAdapter.setSwipingEnabled(swipeEnabled);
        pager = (MultiViewPager) findViewById(R.id.pager);
        pager.setAdapter(cardAdapter);
        // Keeps two pages on each side of the current one built.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(pageMargin);
        ((ViewGroup) pager.getParent()).setClipChildren(false);

        // The controller is created before the adapter's swiped listener is set, because that
        // listener is the controller itself.
        swipeController = new ChatRequestsPagerController(viewHost, pager, cardAdapter, createSwipeCallbacks(), getUserQueue()).setSwipeOffset(pageMargin);
        cardAdapter.setSwipeUpDownListener(actionButtons);
        CardAdapter cardContentAdapter = createCardAdapter();
        cardAdapter.setDialogContentProvider(cardContentAdapter);
        cardAdapter.setSwipedListener(swipeController);
        cardAdapter.setType(getCardType());
        swipeController.notifyAfterChange(0);
    }

    protected void initButtons() {
        buttonHolder = (ViewGroup) findViewById(R.id.chat_requests_button_holder);
        actionButtons = new ChatRequestsView(buttonHolder, this);

        // Listeners are attached at once; hideButtons and showButtons later detach and reattach
        // them.
        showButtons();
    }

    void hideButtons() {
        actionButtons.clearListeners();
    }

    void showButtons() {
        actionButtons.setListeners();
    }

    @Override
    public void onDeny() {
        denyCurrentCard(false);
    }

    @Override
    public void onAccept() {
        acceptCurrentCard();
    }

    /**
     * May return null when the adapter has no view for the current position, which callers check.
     */
    private ProfileSwipeView currentCard() {
        int position = pager.getCurrentItem();
        return cardAdapter.getViewForPosition(position);
    }

    private void acceptCurrentCard() {
        // Taps arriving while the controller is busy are dropped, not queued.
        if (swipeController.isIdle()) {
            ProfileSwipeView view = currentCard();
            if (view != null) {
                view.acceptWithDialog(true);
            }
        }
    }

    private void denyCurrentCard(boolean fromActivityResult) {
        if (swipeController.isIdle()) {
            ProfileSwipeView view = currentCard();
            if (view != null) {
                view.denyWithDialog(true, fromActivityResult);
            }
        }
    }

    @Override
    public void onResume(Context context) {
        // Nothing happens unless the queue changed since the last setup or refresh; an emptied
        // queue leaves the screen, otherwise the timestamp moves forward and the cards refresh.
        if (getUserQueue().getLastUpdated() > this.lastResumeTime) {
            if (getUserQueue().isEmpty()) {
                viewHost.navigateBack();
            } else {
                lastResumeTime = System.currentTimeMillis();
                swipeController.refreshIfIdle();
            }
        }
    }

    public void requestCards(long locationId) {
        // The loading indicator shows only when the queue is empty and not loaded. The load
        // itself is requested either way.
        if (getUserQueue().isEmpty() && !getUserQueue().isLoaded()) {
            showLoading();
        }
        loadPotentialMatches(locationId);
    }

    protected abstract ProfileSwipeView.Type getCardType();

    protected abstract void loadPotentialMatches(long locationId);

    public abstract int getLayoutId();

    protected abstract CardAdapter createCardAdapter();

    protected abstract ChatRequestCallbacks createSwipeCallbacks();

    protected abstract PagedResults<User> getUserQueue();

    /**
     * Default loading display; subclasses may override it.
     */
    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
