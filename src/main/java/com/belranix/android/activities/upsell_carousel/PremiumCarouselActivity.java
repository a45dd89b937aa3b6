/*
 * Shows a premium upsell screen with an auto-advancing ViewPager carousel, a join button and
 * feature tiles. A tap goes to the store page when the user is already subscribed, or otherwise to
 * a subscription or payment flow chosen by server config. That flow's result comes back through
 * onActivityResult under request code 11221. On success the screen refreshes user, feature and
 * config state, relabels the button and, if the launching intent carried a next_action extra, runs
 * that action. Auto-scroll starts in onResume and stops in onPause or when the user starts
 * dragging. selectedFeature is set on click and carries the tapped feature into the
 * purchase-success analytics event.
 */
package com.belranix.android.activities.upsell_carousel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.activities.Popularity;
import com.belranix.android.activities.BelranixPremiumSubscriptionsActivity;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import unnamed.PremiumCarouselPagerAdapter;
import unnamed.PremiumAnalytics;
import unnamed.FeatureIntents;
import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.AppConfig;
import unnamed.ServerConfigManager;
import unnamed.ServerConfigLoader;
import unnamed.AppUtils;
import unnamed.FeaturePlanManager;
import unnamed.DebugLog;
import unnamed.PremiumUtils;
import unnamed.ToastHelper;

@SuppressWarnings("nls")
public class PremiumCarouselActivity extends FeatureActivity implements ViewPager.OnPageChangeListener {

    private final static String TAG = PremiumCarouselActivity.class.getSimpleName();

    private String nextAction = null;
    private String selectedFeature;

    private PremiumCarouselPagerAdapter pagerAdapter;

    public static int indicatorCount = 4;
    /**
     * Computed once, when the class loads, from the starting indicatorCount of 4: 4 * 1000 / 2 =
     * 2000. Later changes to indicatorCount in configureIndicators do not change it.
     */
    public static final int initialPageIndex = indicatorCount * 1000 / 2;
    public static long autoScrollStartTime;

    /**
     * These are static, so the delay, handler and runnable are shared by every instance of this
     * activity; each startAutoScroll replaces the pair that stopAutoScroll later removes.
     */
    private static long autoScrollDelayMs;
    private static Handler autoScrollHandler;
    private static Runnable autoScrollRunnable;
    public ViewPager carouselViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_carousel);

        // Stays null when the extra is absent; createIntent only adds it for a non-empty value.
        nextAction = getIntent().getStringExtra("next_action");

        // Converts seconds to milliseconds, e.g. 5 becomes 5000; a value of 0 makes
        // startAutoScroll schedule nothing, since it needs a delay of at least 1 ms.
        autoScrollDelayMs = ServerConfigManager.getCurrentConfig().getCarouselAutoScrollSeconds() * 1000;

        // configureIndicators runs inside setupCarousel before the adapter is built, so indicatorCount
        // already matches the app flavor when the pager gets its adapter.
        setupActionBar();
        setupCarousel();
        bindClickListeners();

        PremiumAnalytics.trackCarouselOpened(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relabels the button on every resume, so a subscription change made while the screen was
        // hidden is shown.
        updateJoinButtonText((TextView) findViewById(R.id.premiumJoinBtn));
        // Paired with stopAutoScroll in onPause, so no runnable keeps advancing the pager while
        // the activity is in the background.
        startAutoScroll(carouselViewPager, autoScrollDelayMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    /**
     * @param nextAction
     *            to be performed after subscribe, if specified
     */
    public static Intent createIntent(final Context context, String nextAction, String openedFrom) {
        Intent intent = new Intent(context, PremiumCarouselActivity.class);
        // Null or empty values are left out entirely. The intent itself is later passed to each
        // PremiumAnalytics call.
        if (!TextUtils.isEmpty(nextAction)) {
            intent.putExtra("next_action", nextAction);
        }
        if (!TextUtils.isEmpty(openedFrom)) {
            intent.putExtra("opened_from", openedFrom);
        }
        return intent;
    }

    private void setupActionBar() {
        // The action bar can be absent, depending on the window theme; the guard avoids calling a
        // method on null.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupCarousel() {
        configureIndicators();

        carouselViewPager = (ViewPager) findViewById(R.id.carouselViewpager);
        pagerAdapter = new PremiumCarouselPagerAdapter(this, getSupportFragmentManager());
        carouselViewPager.setAdapter(pagerAdapter);
        // The adapter and the activity both receive page-change callbacks; the activity only acts
        // on scroll-state changes.
        carouselViewPager.addOnPageChangeListener(pagerAdapter);
        carouselViewPager.addOnPageChangeListener(this);

        carouselViewPager.setCurrentItem(initialPageIndex);
        // Keeps three pages on each side of the current one alive, so nearby pages are not rebuilt
        // while swiping.
        carouselViewPager.setOffscreenPageLimit(3);
    }

    private void configureIndicators() {
        // The flag picks three or four dots; with three, the fourth indicator view is hidden but
        // stays in the container.
        if (AppConfig.isBoyahoyPlus) {
            indicatorCount = 3;
            findViewById(R.id.indicator4).setVisibility(View.GONE);
        } else {
            indicatorCount = 4;
        }
    }

    private View.OnClickListener featureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // For subscribed users only the join button reacts, sending them to the store listing;
            // the other tiles do nothing.
            if (PremiumUtils.isVipSubscribed()) {
                // redirect to Google Play to manage subscription
                if (v.getId() == R.id.premiumJoinBtn) {
                    selectedFeature = "main_button";
                    PremiumAnalytics.trackFeatureClicked(getIntent(), selectedFeature);
                    openMarketPage();
                }

            } else {
                // Maps each view id to an analytics label. An unmatched id keeps the previous
                // label (null on the first click) and still starts the purchase flow.
                switch (v.getId()) {
                case R.id.premiumJoinBtn:
                    selectedFeature = "main_button";
                    break;
                case R.id.premium_feature_download_photos:
                    selectedFeature = "downlaod_photos";
                    break;
                case R.id.premium_feature_wcmo:
                    selectedFeature = "wcmo";
                    break;
                case R.id.premium_feature_wfm:
                    selectedFeature = "wfm";
                    break;
                case R.id.premium_feature_travel:
                    selectedFeature = "travel";
                    break;
                case R.id.premium_feature_backstage:
                    selectedFeature = "backstage";
                    break;

                default:
                    break;
                }

                PremiumAnalytics.trackFeatureClicked(getIntent(), selectedFeature);
                // A server flag picks the in-app subscription screen or the payment methods
                // screen; both are given request code 11221, which is the code onActivityResult
                // checks.
                if (ServerConfigManager.getCurrentConfig().isInAppSubscriptionEnabled())
                    openSubscriptions();
                else
                    openPaymentMethods();
            }
        }
    };

    private void bindClickListeners() {
        // click listeners
        AutoResizeTextView joinBtn = (AutoResizeTextView) findViewById(R.id.premiumJoinBtn);

        // The label is set once here before binding, and again on each resume and after a
        // purchase.
        updateJoinButtonText(joinBtn);
        joinBtn.setOnClickListener(featureClickListener);

        findViewById(R.id.premium_feature_download_photos).setOnClickListener(featureClickListener);
        findViewById(R.id.premium_feature_travel).setOnClickListener(featureClickListener);
        findViewById(R.id.premium_feature_wcmo).setOnClickListener(featureClickListener);
        findViewById(R.id.premium_feature_wfm).setOnClickListener(featureClickListener);
    }

    private void updateJoinButtonText(TextView joinBtn) {
        if (PremiumUtils.isVipSubscribed()) {
            joinBtn.setText(R.string.manage_subscription);
        } else {
            String currentPriceString = (AppController.billingHelper).getSubscriptionPrice();
            // fall back to a default price when none is available
            String priceText = (currentPriceString != null ? currentPriceString : "$9.99");
            // The price, either from billing or the fallback, is the format argument of the
            // premium_x_month_at_y string.
            joinBtn.setText(getResources().getString(R.string.premium_x_month_at_y, priceText));
        }
    }

    private void startAutoScroll(final ViewPager pager, final long delayMs) {
        // Needs a non-null pager and a delay of at least 1 ms; otherwise nothing is scheduled.
        if (pager != null && delayMs >= 1) {
            // Each call creates a new handler and runnable, replacing any earlier pair;
            // stopAutoScroll can only remove the latest one.
            autoScrollHandler = new Handler();
            autoScrollRunnable = new Runnable() {
                public void run() {
                    // Advances one page with animation and then reposts itself, e.g. moving from
                    // page 2000 to 2001 after 5000 ms, repeating until removed.
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    autoScrollHandler.postDelayed(this, delayMs);
                }
            };
            autoScrollHandler.postDelayed(autoScrollRunnable, delayMs);
        }
    }

    private void stopAutoScroll() {
        // Both fields are null until the first start, so pausing before any start does nothing.
        if (autoScrollHandler != null && autoScrollRunnable != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Turns on the dot whose child index equals selectedPosition and turns off every other child;
     * a position outside the child range turns all dots off.
     */
    public void updatePageIndicator(int selectedPosition) {
        LinearLayout pageIndicatorContainer = (LinearLayout) findViewById(R.id.pageIndicatorContainer);

        for (int i = 0; i < pageIndicatorContainer.getChildCount(); i++) {
            if (i == selectedPosition) {
                ((ImageView) pageIndicatorContainer.getChildAt(i))
                        .setImageResource(R.drawable.carousel_indicator_drawable_on);
            } else {
                ((ImageView) pageIndicatorContainer.getChildAt(i))
                        .setImageResource(R.drawable.carousel_indicator_drawable_off);
            }
        }
    }

    private void openMarketPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Opens the premium subscriptions screen
     */
    private void openSubscriptions() {
        launchActivityForResult(new Intent(this, BelranixPremiumSubscriptionsActivity.class), 11221);
    }

    /**
     * Opens the payment methods screen for the subscription plan
     */
    private void openPaymentMethods() {
        // Builds an empty PointsPlan with only a product id set, then sends it as the plan extra
        // with isSubscriptionPlan set to true.
        Intent paymentMethodsIntent = new Intent(this, PaymentMethods.class);
        PointsPlan vipVoucherPointsPlan = new PointsPlan();
        vipVoucherPointsPlan.setSubcscriptionProductId(AppConfig.supportUrl);
        paymentMethodsIntent.putExtra("plan", vipVoucherPointsPlan);
        paymentMethodsIntent.putExtra("isSubscriptionPlan", true);
        startActivityForResult(paymentMethodsIntent, 11221);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by super. Any result other than RESULT_OK,
        // including a back press, counts as a cancellation.
        if (requestCode == 11221) {
            if (resultCode == RESULT_OK) {
                onPurchaseSuccess();
            } else {
                onPurchaseCancelled();
            }
        }
    }

    private void onPurchaseSuccess() {
        PremiumUtils.clearPremiumPrefs();
        ToastHelper.showIconToast(PremiumCarouselActivity.this, getString(R.string.premium_added), R.drawable.android_nav_menu_icon_premium,
                Toast.LENGTH_LONG);

        // selectedFeature is the label from the last click, so the purchase is credited to the
        // tile that started it.
        PremiumAnalytics.trackPurchaseSucceeded(getIntent(), selectedFeature);
        onSubscribed(PremiumCarouselActivity.this);

        updateJoinButtonText((TextView) findViewById(R.id.premiumJoinBtn));

        // Without a next_action the activity stays open, showing the relabelled button.
        if (!TextUtils.isEmpty(nextAction)) {
            performNextAction();
        }
    }

    private void onPurchaseCancelled() {
        PremiumAnalytics.trackPurchaseCancelled(getIntent());
    }

    /**
     * Refreshes the user, unlocked features and server config, then marks the cached current user
     * as having bought VIP. That last step is skipped when there is no current user.
     */
    private void onSubscribed(final Context context) {
        UserService.refreshCurrentUser(context);
        FeaturePlanManager.refreshUnlockedFeatures();
        ServerConfigLoader.getInstance().resetAndReload();

        if (UserService.getCurrentUser() != null) {
            UserService.getCurrentUser().setVipSubscriptionBought(true);
        }
    }

    private void performNextAction() {
        DebugLog.logDebug(TAG, "performNextAction, nextAction: " + nextAction);
        // nextAction is non-empty here because the caller checks it. An unknown value matches no
        // case, and the activity stays open.
        switch (nextAction) {
        case "save_picture":
            // For save_picture, travel and backstage, the caller gets RESULT_OK and does its own
            // follow-up; the other cases start a new screen before finishing.
            setResult(RESULT_OK);
            finish();
            break;
        case "wcmo":
            startActivity(FeatureIntents.createWcmoIntent(this));
            finish();
            break;
        case "wfm":
            startActivity(FeatureIntents.createWfmIntent(this));
            finish();
            break;
        case "insights":
            AppUtils.openProfile(PremiumCarouselActivity.this,
                    this.getIntent().getLongExtra("userId", 0L), -1);
            finish();
            break;
        case "popularity":
            startActivity(new Intent(PremiumCarouselActivity.this, Popularity.class));
            finish();
            break;
        case "travel":
            setResult(RESULT_OK);
            finish();
            break;
        case "backstage":
            setResult(RESULT_OK);
            finish();
            break;
        case "chat":
            AppUtils.openProfile(PremiumCarouselActivity.this,
                    this.getIntent().getLongExtra("userId", 0L), 32);
            finish();
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the user drags, auto-scroll stays off until the next onResume starts it again.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoScroll();
        }
    }
}
