/*
 * Shows the buy-points screen. It holds a carousel of slides with position dots and optional
 * auto-scroll, a current-points or insufficient-points message, five plan buttons and an
 * earn-free-points link. readArguments sets the layout before onCreate builds the views. onCreate
 * then starts PlansLoadTask, which hides the list and shows progress while plans load, and
 * BestPlanTask, which reads active subscriptions. Tapping a plan opens PaymentMethods directly or
 * first offers a subscription dialog. Both paths use request code 11234, and a successful result
 * refreshes the points label.
 */
package com.belranix.android.activities.points;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.belranix.android.widgets.ViewPagerCustomDuration;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityFeature;
import unnamed.ActivityTaskHost;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.Finishable;
import unnamed.FooterComponent;
import unnamed.HeaderComponent;
import unnamed.PointsActivityBase;
import unnamed.PointsPackage;
import unnamed.PointsProduct;
import unnamed.PointsSlidePagerAdapter;
import unnamed.PremiumUtils;
import unnamed.PromoPointsManager;
import unnamed.ServerConfigManager;
import unnamed.SoapCalls;

public class PointsActivity extends PointsActivityBase implements ViewPager.OnPageChangeListener, Finishable, ActivityTaskHost {

    private TextView currentPointsView;
    /**
     * The five plan slots in order, then the earn-free-points link as the final element.
     */
    private ArrayList<View> planButtons;

    private PointsSlidePagerAdapter planPagerAdapter;
    private ImageView[] dots;
    private LinearLayout dotsHolder;
    private ViewPagerCustomDuration viewPager;

    /**
     * Snapshot of the user's points taken in initViews. refreshPoints updates the label from the
     * user object but does not change this field.
     */
    private int currentPoints;
    private String featureName;
    private String explanatoryText;

    private View pageBackground;

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Auto-scroll advances one page every 5 seconds. After a touch, it waits 10 seconds before
     * resuming.
     */
    private final int scrollIntervalMs = 5000;
    private final int touchPauseMs = 10000;

    /**
     * The last selected page, kept so onPageSelected can log both the from and the to position.
     */
    private int currentPage = 0;

    /**
     * True once plans have been rebound for an active promo. It stops onResume from rebinding on
     * every resume.
     */
    private boolean promoChecked = false;

    /**
     * Registered in onResume and unregistered in onPause, so expiry broadcasts are handled only
     * while the screen is resumed. On expiry it clears promoChecked and rebinds at once.
     */
    private BroadcastReceiver promoExpiredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            promoChecked = false;
            bindPlans();
        }
    };

    /**
     * Runs the subscription query off the main thread and applies the result on the main thread in
     * onPostExecute.
     */
    class BestPlanTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... stuff) {
            List<PointsProduct> activeSubscriptions = SoapCalls.getActiveSubscriptions();
            if (activeSubscriptions != null && activeSubscriptions.size() > 0) {
                // Returns the points of the largest active subscription, or -1 when the list is
                // null or empty.
                return findMaxPlan(activeSubscriptions).getPoints();
            }
            else {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a positive count replaces pendingPlanIndex. The plan click listener compares it
            // with a plan's points to decide whether the subscription offer applies.
            if (result > 0) {
                PointsActivity.this.pendingPlanIndex = result;
            }
        }

        private PointsProduct findMaxPlan(List<PointsProduct> variants) {
            // The caller's size check guarantees a first element. Because the comparison is
            // strict, a tie keeps the earlier plan.
            PointsProduct best = variants.get(0);

            for (PointsProduct v : variants) {
                best = (v.getPoints() > best.getPoints()) ? v : best;
            }

            return best;
        }
    }



    private View planListHolder;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // The platform requires window features to be requested before setContentView, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.readArguments(savedInstanceState);
        setContentView(R.layout.points_new);
        applyContentWidth();
        // Starts as true if a promo is already active, so the first onResume does not rebind for
        // that same promo.
        promoChecked = PromoPointsManager.getInstance().isPromoActive(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        planListHolder = findViewById(R.id.points_list_holder);
        setupEarnButton();
        new PlansLoadTask(this).execute();
        new BestPlanTask().execute();
    }

    private void initViews() {
        // The shortfall is needed minus current points. For example, 500 needed and 320 held gives
        // 180. Without the extra, needed is -1, the shortfall is negative and the warning branch
        // is skipped.
        int neededPoints = getIntent().getIntExtra("total_points_needed", -1);
        featureName = getIntent().getStringExtra("feature_name");
        currentPoints = UserService.getCurrentUser().getPoints();
        selectedPlanIndex = neededPoints - currentPoints;
        feature = (Features) getIntent().getSerializableExtra("feature");
        explanatoryText = getIntent().getStringExtra("explanatory_feature_text");
        TextView warn = (TextView) findViewById(R.id.points_low_points_warning);
        currentPointsView = (TextView) findViewById(R.id.points_current_points);
        View current = findViewById(R.id.points_current_points_holder);

        // The warning needs both a feature name and a positive shortfall. Otherwise the plain
        // current-points count is shown.
        if (featureName != null && selectedPlanIndex > 0) {
            warn.setVisibility(View.VISIBLE);
            current.setVisibility(View.GONE);
            warn.setText(insufficientMessage());
        } else {
            warn.setVisibility(View.GONE);
            current.setVisibility(View.VISIBLE);

            currentPointsView.setText(AppUtils.formatNumberUk(currentPoints));
        }

        planButtons = new ArrayList<View>();
        // The five plan slots are looked up by resource name. bindPlans binds plans 0 to 4, so plans
        // must hold at least five entries.
        for (int i = 1; i <= 5; i++) {
            int id = getResources().getIdentifier("points_button_" + i, "id", getPackageName());
            planButtons.add(findViewById(id));
        }

        // Must stay last: setupEarnButton takes the last element and bindPlans skips it.
        planButtons.add(findViewById(R.id.earn_free_points_text));

        // ViewPager
        planPagerAdapter = new PointsSlidePagerAdapter(this);
        viewPager = (ViewPagerCustomDuration) findViewById(R.id.points_view_pager);
        viewPager.setAdapter(planPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // With auto-scroll on, the slide animation runs 3 times slower. The touch listener returns
        // false, so the pager still receives the touch.
        if (ServerConfigManager.getCurrentConfig().isCarouselAutoScrollEnabled()) {
            viewPager.setScrollDurationFactor(3.0);

            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Remove old autoscroll
                    handler.removeCallbacks(autoScrollRunnable);

                    // And create a new one in touchPauseMs time.
                    handler.postDelayed(autoScrollRunnable, touchPauseMs);

                    return false;
                }
            });
        }

        ArrayList<PointsPackage> slidePackages = new ArrayList<PointsPackage>();
        // Slide 0 is always present, slides 1 and 2 only for users without premium features, and
        // slide 3 only when gift cards are enabled. That gives one to four slides.
        slidePackages.add(new PointsPackage(0));

        if (!PremiumUtils.canUsePremiumFeatures()) {
            slidePackages.add(new PointsPackage(1));
            slidePackages.add(new PointsPackage(2));
        }

        if (ServerConfigManager.getCurrentConfig().isGiftCardsSlideEnabled()) {
            slidePackages.add(new PointsPackage(3));
        }

        planPagerAdapter.setSlides(slidePackages);

        dotsHolder = (LinearLayout) findViewById(R.id.points_view_pager_dots_holder);
        // The dots are built after setSlides, so their count matches the adapter's page count.
        createDots();
        highlightDot(viewPager.getCurrentItem());

        pageBackground = findViewById(R.id.points_view_pager_background);
    }

    private void createDots() {
        int dotCount = (planPagerAdapter == null) ? 0 : planPagerAdapter.getCount();
        dotsHolder.removeAllViews();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dots.length; i++) {
            ImageView dot = new ImageView(PointsActivity.this);
            // Each dot is 8dp square with 4dp of margin on its left and right.
            int sizeInPx = AppUtils.dpToPxWithContext(8, PointsActivity.this);
            int tinyMargin = AppUtils.dpToPxWithContext(4, PointsActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeInPx, sizeInPx);
            lp.setMargins(tinyMargin, 0, tinyMargin, 0);
            dot.setLayoutParams(lp);
            dot.setImageResource(R.drawable.white_circle);
            dot.setAlpha(1f);
            dots[i] = dot;
            dotsHolder.addView(dots[i]);
        }
    }

    /**
     * Dims every dot to half opacity, then restores the selected one. An out-of-range index leaves
     * all dots dimmed.
     */
    private void highlightDot(int selected) {
        if (dots != null) {
            for (ImageView dot : dots) {
                dot.setAlpha(0.5f);
            }

            if (selected >= 0 && selected < dots.length) {
                dots[selected].setAlpha(1f);
            }
        }
    }

    @Override
    protected void applyContentWidth() {
        // add max-width constraint
        applyFixedWidth(R.id.points_view_pager_holder, R.dimen.wide_content_max_width);
        applyFixedWidth(R.id.points_list_holder, R.dimen.wide_content_max_width);
    }

    /**
     * GIVE_GIFT, SAVE_PIC and BACKSTAGE use a "_name" string when explanatory text was passed.
     * LOOK_AT_ME has a single form. A null feature or any other feature falls back to
     * defaultMessage.
     */
    private String insufficientMessage() {
        if (feature == null) {
            return defaultMessage();
        }
        else if (feature == Features.GIVE_GIFT) {
            if (explanatoryText != null) {
                return getString(R.string.insufficient_points_message_send_gift_name, currentPoints, selectedPlanIndex, explanatoryText);
            }
            return getString(R.string.insufficient_points_message_send_gift, currentPoints, selectedPlanIndex);
        }
        else if (feature == Features.LOOK_AT_ME) {
            return getString(R.string.insufficient_points_message_bid_on_lookatme, currentPoints, selectedPlanIndex);
        }
        else if (feature == Features.SAVE_PIC) {
            if (explanatoryText != null) {
                return getString(R.string.insufficient_points_message_save_picture_name, currentPoints, selectedPlanIndex, explanatoryText);
            }
            return getString(R.string.insufficient_points_message_save_picture, currentPoints, selectedPlanIndex);
        }
        else if (feature == Features.BACKSTAGE) {
            if (explanatoryText != null) {
                return getString(R.string.insufficient_points_message_unlock_backstage_name, currentPoints, selectedPlanIndex, explanatoryText);
            }
            return getString(R.string.insufficient_points_message_unlock_backstage, currentPoints, selectedPlanIndex);
        }

        return defaultMessage();
    }

    private void setupEarnButton() {
        // Depends on the earn link being the final element of planButtons.
        TextView earnEnd = (TextView) planButtons.get(planButtons.size() - 1);
        if (isPointsFeatureEnabled()) {
            earnEnd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventLogger.getInstance().logEvent("Points - Earn Free Points Clicked", new String[]{"ScreenType", "carousel"});

                    Intent intent = new Intent(PointsActivity.this, EarnFreePointsActivity.class);

                    //Analytics
                    JSONObject params = AnalyticsJsonBuilder.buildDeviceVersionMessage();
                    try {
                        params.put("ScreenType","carousel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsJsonBuilder.sendJson("points.freepoints", params);

                    startActivity(intent);
                }
            });

            earnEnd.setVisibility(View.VISIBLE);
        }
        else {
            earnEnd.setVisibility(View.GONE);
        }
    }

    private String defaultMessage() {
        // Reached only through insufficientMessage from the initViews branch that has already
        // checked that featureName is not null.
        String fName = featureName.replace("?", "");
        return getString(R.string.currentlyHaveButYouNeedToUnlock, currentPoints, selectedPlanIndex, fName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful payment refreshes the label. A cancelled payment leaves it unchanged.
        if(requestCode == 11234 && resultCode == Activity.RESULT_OK) {
            refreshPoints();
        }
    }

    private void refreshPoints() {
        // The current user can still be null here, for example before the refresh started in
        // onResume completes.
        if (currentPointsView != null && UserService.getCurrentUser() != null) {
            currentPointsView.setText(AppUtils.formatNumberUk(UserService.getCurrentUser().getPoints()));
        }
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        addExtension((ActivityFeature) new HeaderComponent());
        addExtension(new FooterComponent());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(UserService.getCurrentUser() == null){
        	UserService.refreshCurrentUser(this);
        }

        if (promoExpiredReceiver != null) {
            IntentFilter expiredFilter = new IntentFilter("com.belranix.android.DYNAMIC_PROMO_EXPIRED_INTENT");
            registerReceiver(promoExpiredReceiver, expiredFilter);
        }

        // Rebinds once when a promo is found active. promoChecked then blocks repeats until the
        // expiry receiver clears it.
        if (!promoChecked && PromoPointsManager.getInstance().isPromoActive(this)) {
            promoChecked = true;
            bindPlans();
        }

        refreshPoints();

        if (ServerConfigManager.getCurrentConfig().isCarouselAutoScrollEnabled()) {
            // Schedules the first auto-scroll 5 seconds after resume. onPause removes it, so a
            // resumed screen has only one pending scroll from this call.
            handler.postDelayed(autoScrollRunnable, scrollIntervalMs);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initViews reads the new extras: points needed, feature
        // name, feature and text.
        setIntent(intent);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            unregisterReceiver(promoExpiredReceiver);
        }catch (Exception e) {
            // it could not be registered
        }

        if (ServerConfigManager.getCurrentConfig().isCarouselAutoScrollEnabled()) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    @Override
    protected void bindPlans() {
        // Skips the final earn link. Plan 0 is bound without highlight and every later plan with
        // highlight.
        for (int i = 0; i < planButtons.size() - 1; i++) {
            bindPlan(planButtons.get(i), plans.get(i), i, i != 0);
        }
    }

    private void bindPlan(final View button, final PointsPlan plan, final int i, boolean highlight) {
        bindPlanView(button, plan, i, highlight);
        // The tag carries the plan, so the single shared planClickListener can tell which button
        // was tapped.
        button.setTag(plan);
        button.setOnClickListener(planClickListener);
    }

    private void bindPlanView(View button, PointsPlan plan, int i, boolean highlight) {

        ((TextView)button.findViewById(R.id.points_button_points)).setText("+"+plan.getPoints());
        ((TextView)button.findViewById(R.id.buy_points_plan_price)).setText(button.getContext().getString(R.string.price_in_usd, String.format("%.02f", plan.getPrice())));
        String bundleText = plan.getBundle();
        StringBuilder bonusText = new StringBuilder(plan.getDescription());
        if (bundleText!=null){
            // A bundle containing both "3" and "4" appends both bonuses. One containing only "3"
            // appends the checked-me-out bonus. A bundle with only "4" appends nothing.
            if(bundleText.contains("3") && bundleText.contains("4")) {
                // Since there is no way to separate 3 & 4, making a hard condition here
                bonusText.append(" + " + button.getContext().getString(R.string.bonus_checked_me_out));
                bonusText.append(" & " + button.getContext().getString(R.string.bonus_thinks_hot));
            } else if(bundleText.contains("3")) {
                bonusText.append(" + "+ button.getContext().getString(R.string.bonus_checked_me_out));
            }
        }

        TextView offText = ((TextView)button.findViewById(R.id.points_button_description));
        if (i == 0) {
            offText.setText(R.string.standard_point);
        }
        else {
            // Takes the text before the first "%" as an integer. For example, "20% off" gives 20.
            // A description that does not start with an integer makes Integer.valueOf throw
            // NumberFormatException.
            offText.setText(getString(R.string.points_off,Integer.valueOf(bonusText.toString().split("%")[0])));
        }

        if (featureName != null && selectedPlanIndex > 0) {
            // Marks a plan whose points exceed the shortfall, unless the previous plan already
            // does. With a shortfall of 180 and plans of 100, 250 and 500, only 250 is marked.
            boolean recommended = plan.getPoints() > selectedPlanIndex;
            if (i > 0 && plans.get(i - 1).getPoints() > selectedPlanIndex)
                recommended = false;
            button.findViewById(R.id.points_button_recommended).setVisibility(recommended ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener planClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PointsPlan plan = (PointsPlan) v.getTag();
            if (plan != null) {
                if (plan.isDiscounted()) {
                    // Taking a discounted plan marks the promo as claimed before payment starts.
                    PromoPointsManager.getInstance().markClaimed(false);
                }

                // The subscription path needs three things: the plan has more points than the best
                // active subscription, subscriptions are enabled, and the plan is not discounted.
                // The dialog then appears only if subscribing adds points. A plan of 500 that
                // gives 600 when subscribed shows it, while 500 goes straight to payment.
                if (pendingPlanIndex < plan.getPoints() && ServerConfigManager.getInstance().getConfig().isPointsSubscriptionEnabled() && !plan.isDiscounted()) {
                    if (plan.getPointsIfSubscribed() <= plan.getPoints()) {
                        openPayment(plan);
                    }
                    else {
                        showSubscribeDialog(plan);
                    }
                }
                else {
                    openPayment(plan);
                }
            }
        }
    };

    private void openPayment(PointsPlan plan) {
        logPlanSelected(plan, false);
        Intent intent = new Intent(this, PaymentMethods.class);
        intent.putExtra("plan", plan);
        // Request code 11234 is the one onActivityResult checks before refreshing points.
        startActivityForResult(intent, 11234);
    }

    private void logPlanSelected(PointsPlan plan, boolean asSubscription) {
        EventLogger.getInstance().logEvent("Points - Package Selected", new String[]{ "Package Selected ", String.valueOf(plan.getPoints()), "IsSubscription" , String.valueOf(asSubscription),"ScreenType", "carousel"});

        JSONObject params = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            params.put("points", plan.getPoints());
            params.put("type", asSubscription ? "subscription" : "one-time");
            params.put("ScreenType", "carousel");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsJsonBuilder.sendJson("points.packages.select", params);
    }

    private void showSubscribeDialog(final PointsPlan plan) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String title;
        String msg;
        String subsPoints;
        String onePoint;

        if(ServerConfigManager.getInstance().getConfig().isSubscribeAndSaveWordingEnabled()){
            title = getString(R.string.subscribe_and_save);
            // The message shows the extra points a subscription gives. For example, 600 subscribed
            // minus 500 one-time gives "100".
            msg = getString(R.string.get_more_for_same_price, Integer.toString((plan.getPointsIfSubscribed() - plan.getPoints())));
            subsPoints = getString(R.string.subscription, plan.getPointsIfSubscribed());
            onePoint = getString(R.string.one_time,plan.getPoints());
        }else{
            title = getString(R.string.points_bonus_offer, plan.getPointsIfSubscribed());
            msg = getString(R.string.get_points_for_price_popup, plan.getPointsIfSubscribed(), plan.getPrice());
            subsPoints = getString(R.string.bonus_offer, plan.getPointsIfSubscribed());
            onePoint = getString(R.string.points_one_time,plan.getPoints());
        }
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(subsPoints, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logPlanSelected(plan, true);
                Intent pay = new Intent(PointsActivity.this, PaymentMethods.class);
                pay.putExtra("plan", plan);
                // The isSubscriptionPlan flag separates the subscription payment from the one-time
                // path, which goes through openPayment without it.
                pay.putExtra("isSubscriptionPlan", true);
                startActivityForResult(pay, 11234);
            }
        });

        dialogBuilder.setNegativeButton(onePoint, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPayment(plan);
            }
        });

        dialogBuilder.show();
    }

    public class PlansLoadTask extends PointsActivityBase.PlansLoadTask {
        public PlansLoadTask(ActivityTaskHost host) {
            super(host);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the plan list and shows the window progress indicator until onPlansLoaded
            // reverses both.
            if (planListHolder != null) {
                planListHolder.setVisibility(View.GONE);
            }
            setProgressBarIndeterminateVisibility(true);
        }
        @Override
        protected void onPlansLoaded(List<PointsPlan> plans) {
            if (planListHolder != null) {
                planListHolder.setVisibility(View.VISIBLE);
            }
            setProgressBarIndeterminateVisibility(false);
            super.onPlansLoaded(plans);
        }
        @Override
        protected boolean shouldReverseOrder() {
            // Keeps plans in the order they were loaded, which is the order bindPlans maps onto
            // buttons 0 to 4.
            return false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Folds the offset around the midpoint. An offset of 0.2 becomes 0.8, 0.7 stays 0.7, and
        // the minimum of 0.5 falls halfway between pages.
        float relativePositionOffset = (positionOffset > .5f)? positionOffset : 1 - positionOffset;

        // Applies background overlay change color - linear function between low plateau and highest point
        float alpha = 1.3f * relativePositionOffset - 0.3f;
        alpha = Math.max(0.35f, alpha);
        alpha = Math.min(1f, alpha);

        pageBackground.setAlpha(alpha);
    }

    @Override
    public void onPageSelected(int position) {
        // Logs only real page changes, not a reselection of the same page.
        if (currentPage != position) {
            EventLogger.getInstance().logEvent("Points - Carousel Scrolled", new String[]{"CarouselScrollFrom", String.valueOf(currentPage), "CarouselScrollTo", String.valueOf(position),"ScreenType", "carousel"});
            currentPage = position;
        }

        highlightDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page back to the first. The runnable then reposts itself, so it
            // repeats until onPause or a touch removes it.
            int nextPosition = viewPager.getCurrentItem() + 1;
            if (nextPosition >= planPagerAdapter.getCount()) {
                nextPosition = 0;
            }

            viewPager.setCurrentItem(nextPosition, true);

            handler.postDelayed(autoScrollRunnable, scrollIntervalMs);
        }
    };

    @Override
    public void onFinished() {
        refreshPoints();
    }
}
