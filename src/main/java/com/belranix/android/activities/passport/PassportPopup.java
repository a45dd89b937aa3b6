/*
 * Confirmation popup for one passport destination, which either travels there now or extends an
 * expired trip, as chosen by the is_travel_now_popup extra. onCreate takes the destination from
 * the intent or from PassportPrefs, then initViews binds two alternative layouts, and onResume
 * picks one through updateUnlockViews. A click then follows one of three paths: spend points, pass
 * a premium check that may open the carousel for a result, or watch a video, which pairs a
 * TokenFetchTask with a token-based TravelUnlockTask. A successful TravelUnlockTask updates the
 * current user, logs analytics and finishes with the destination name as the result.
 */
package com.belranix.android.activities.passport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfig;
import unnamed.AnalyticsJsonBuilder;
import unnamed.BitmapBadgeDrawable;
import unnamed.CancelableTask;
import unnamed.EventLogger;
import unnamed.ImageUtils;
import unnamed.AppUtils;
import unnamed.PassportApi;
import unnamed.PassportPrefs;
import unnamed.PassportTicketUtil;
import unnamed.PointsLauncher;
import unnamed.PremiumUtils;
import unnamed.ActivityTaskHost;
import unnamed.ServerConfigManager;
import unnamed.TravelErrorActivity;
import unnamed.ToolbarFeature;
import unnamed.WatchToUnlock;

public class PassportPopup extends TravelErrorActivity {

    /**
     * Request code for the points purchase screen; onActivityResult retries the unlock when it
     * returns OK and the new balance covers the price.
     */
    private final int purchaseRequestCode = 7393;
    private final int cornerRadiusDp = 20;
    private final String passportTag = "skoutpassport";

    /**
     * Kept in a field so onPause can dismiss the not-enough-points dialog when the activity leaves
     * the foreground.
     */
    private Dialog dialog = null;

    /**
     * Written on a background thread by TokenFetchTask and read by the watch-to-unlock
     * TravelUnlockTask; it is null until a fetch has stored a value.
     */
    private String sessionToken = null;
    private boolean pending = false;
    
    //views for W2U feature
    private View wrapperView;
    private View unlockWithLayout;
    private Button watchVideoButton;
    private ImageView pointsIcon;
    private TextView pointsText;
    
    // views for non-W2U view
    private View buttonWrapper;
    private TextView buttonText;
    private TextView subheadingText;

    private TextView destinationPoints;

    private boolean isTravelNow = true; // true if it's for a travel now button click, false if it's for Extend Trip button click
    
    /**
     * Non-null once onCreate gets past its fallback, because onCreate finishes and returns when
     * neither the intent nor PassportPrefs supplies a destination.
     */
    private PassportDestination destination;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        setContentView(R.layout.passport_confirm_popup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones get a portrait lock and the popup theme, both set before super.onCreate so the
        // theme is in place when the window is created.
        if (!AppUtils.isTablet((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setTheme(R.style.Theme_Popup);
        }
        super.onCreate(savedInstanceState);
        
        isTravelNow = getIntent().getBooleanExtra("is_travel_now_popup", true);

        destination = (PassportDestination) getIntent().getSerializableExtra("passport_destination");
        // Falls back to the destination saved in PassportPrefs. With none, the popup closes and
        // opens PassportActivity, returning before initViews so no view code reads a null
        // destination.
        if (destination == null) {
            destination = PassportPrefs.getInstance().loadDestination(this);
            if (destination == null) {
                finish();
                startActivity(new Intent(this, PassportActivity.class));
                return;
            }
        }
        
        initViews();
        bindGlobalClick();
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        addExtension(new ToolbarFeature());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cleared the image to free the bitmap, so it is loaded again here. updateUnlockViews runs
        // again so the layout follows the current watch-to-unlock, VIP and server config state. It
        // also logs the opened event on every resume.
        loadDestinationPic();
        updateUnlockViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        ((ImageView)findViewById(R.id.passport_destination_pic)).setImageDrawable(null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1770 && resultCode == RESULT_OK) {
            // An OK from the premium carousel opened by onTravelButtonClick refreshes the lock
            // icon and the points labels.
            updatePointsDisplay();
        } else if (requestCode == purchaseRequestCode && resultCode == RESULT_OK && destination != null) {
            User user = UserService.getCurrentUser();
            // Unlocks only if the purchase raised the balance to at least the price, e.g. 120
            // points against a price of 100; otherwise the popup simply stays open.
            if (user.getPoints() >= destination.getPrice()) {
                startUnlockTask();
            }
        }
    }
    
    /**
     * Binds both the watch-to-unlock layout and the plain button layout. updateUnlockViews decides which
     * one is visible.
     */
    private void initViews() {
        wrapperView = findViewById(R.id.passport_popup_w2u_wrapper);
        unlockWithLayout = findViewById(R.id.passport_popup_w2u_unlock_with_layout);
        unlockWithLayout.setOnClickListener(mUnlockWithListener);
        pointsIcon = (ImageView) findViewById(R.id.passport_popup_w2u_pts_icon);
        pointsText = (TextView) findViewById(R.id.passport_popup_w2u_pts_text);
        watchVideoButton = (Button) findViewById(R.id.passport_popup_w2u_watch_video);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token fetch starts alongside the video. TravelUnlockTask sends sessionToken
                // once onExtraInit runs after the video.
                if (WatchToUnlock.isVideoAvailable(PassportPopup.this)) {
                    new TokenFetchTask(PassportPopup.this).execute();
                    interstitialAdManager.showAd();
                    trackWatchToUnlockClick(destination != null ? destination.getName() : "");
                }
            }
        });
        
        TextView h = (TextView) findViewById(R.id.passport_popup_heading_text);

        subheadingText = (TextView) findViewById(R.id.passport_popup_subheading_text);
        ImageView expiredIcon = (ImageView) findViewById(R.id.passport_ticket_expired_icon);
        destinationPoints = (TextView) findViewById(R.id.passport_destination_points);
        
        buttonWrapper = findViewById(R.id.passport_popup_btn_wrapper);
        buttonWrapper.setOnClickListener(mActionListener);
        buttonText = (TextView) findViewById(R.id.passport_popup_btn_text);
        
        // Set the destination points and destination
        if (isTravelNow) {
            // Travel-now mode puts the city in the heading and the price in the badge.
            h.setText(this.getString(R.string.travel_to_city, destination.getName()));
            if (destination.getPrice() == 0) {
                // INVISIBLE keeps the badge's space for a free destination. updateUnlockViews may later set
                // it to GONE.
                destinationPoints.setVisibility(View.INVISIBLE);
            } else {
                destinationPoints.setText("" + destination.getPrice());
            }
            buttonText.setText(this.getString(R.string.travel_now));
        } else {
            // Extend mode shows the expired-ticket icon instead of a price; updateUnlockViews,
            // called from onResume, sets subheadingText again afterwards.
            h.setText(this.getString(R.string.home_bound));
            Spanned sNow = Html.fromHtml(this.getString(R.string.your_trip_to_x_is_over_you_can_extend, destination.getName()));
            subheadingText.setText(sNow);
            destinationPoints.setVisibility(View.GONE);
            expiredIcon.setVisibility(View.VISIBLE);
            buttonText.setText(this.getString(R.string.extend_trip));
        }
        // Runs after the badge and button text are set, so the premium changes it makes take
        // precedence over the visibility chosen above.
        updatePointsDisplay();
    }

    private void updateUnlockViews() {
        // Exactly one of the two layouts is visible: the video wrapper when watch-to-unlock is
        // enabled, the plain button otherwise.
        boolean w2uOn = WatchToUnlock.isEnabled(this);
        
        wrapperView.setVisibility(w2uOn ? View.VISIBLE : View.GONE);
        buttonWrapper.setVisibility(w2uOn ? View.GONE : View.VISIBLE);
        
        // The price badge is hidden for watch-to-unlock, VIP subscribers, the server hide flag or
        // a free destination; e.g. a non-VIP user with watch-to-unlock off and a price of 50 sees
        // it. This overrides the INVISIBLE set in initViews.
        boolean shouldHidePoints = w2uOn || PremiumUtils.isVipSubscribed() || ServerConfigManager.getCurrentConfig().hidePassportPoints() || (destination != null && destination.getPrice() <= 0);
        destinationPoints.setVisibility(shouldHidePoints ? View.GONE : View.VISIBLE);

        Spanned sNow = Html.fromHtml(getString(R.string.get_ready_to_meet_new_people_in_x, destination.getName()));
        // With watch-to-unlock the subheading describes the video offer with city and price;
        // otherwise it is the get-ready message for the city.
        Spanned sdesc = w2uOn ? Html.fromHtml(getString(R.string.watch_to_unlock_travel_description, destination.getName(), destination.getPrice())) : sNow;
        subheadingText.setText(sdesc);

        trackPopupOpened(w2uOn);
    }

    private void updatePointsDisplay() {
        // Premium users lose the badge; VIP subscribers get no icon on the button, while other
        // premium users get a lock icon with 8dp padding.
        if (PremiumUtils.canUsePremiumFeatures()) {
            destinationPoints.setVisibility(View.GONE);
            if (PremiumUtils.isVipSubscribed()) {
                buttonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
            } else {
                buttonText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.generic_lock_flat_white, 0, 0, 0);
                buttonText.setCompoundDrawablePadding(AppUtils.dpToPx(8.0F));
            }
        }

        User user = UserService.getCurrentUser();
        // The watch-to-unlock points option reads buy points when the balance is short, e.g. 30
        // against 50, and otherwise shows the price next to the points icon.
        if (user.getPoints() < destination.getPrice()) {
            pointsIcon.setVisibility(View.GONE);
            pointsText.setText(getString(R.string.buy_points));
        } else {
            pointsIcon.setVisibility(View.VISIBLE);
            pointsText.setText(String.valueOf(destination.getPrice()));
        }
    }

    /**
     * @param ticketImageRes The image ID of the ticket style that was stamped on the ticket. This should be obtained
     *                       using {@link PassportTicketUtil#getTicketImageFor(PassportDestination)}.
     * @return A Drawable image of the ticket style
     */
    private Drawable loadTicketImage(int ticketImageRes) {

        // load the ticket bitmap
        Bitmap bitmap = ImageUtils.decodeResource(getResources(), ticketImageRes);
        // A failed decode returns null, and loadDestinationPic then falls back to the default
        // ticket image.
        if (bitmap == null) {
            return null;
        }

        // guard against failures while scaling
        try {
            // scale the bitmap as needed
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width is capped at 70% of the screen while keeping the aspect ratio: on a 1080px
            // wide screen a 1000x500 bitmap becomes 756x378.
            if (bitmap.getWidth() > dm.widthPixels * 0.7) {
                int newWidth = (int) (dm.widthPixels * 0.7);
                int newHeight = (int) ((float) newWidth / (float) bitmap.getWidth() * (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        } catch (Exception e) {
            // keep the unscaled bitmap
        }

        // round the corners
        int roundingRadius = AppUtils.dpToPxWithContext(cornerRadiusDp, this);
        // Corners are rounded with cornerRadiusDp converted to pixels for this screen's density.
        BitmapBadgeDrawable d = new BitmapBadgeDrawable(bitmap, roundingRadius);
        return d;
    }

    private void loadDestinationPic() {
        ImageView iv = (ImageView) findViewById(R.id.passport_destination_pic);
        int ticketImageId = PassportTicketUtil.getTicketImageFor(this.destination);
        Drawable image = loadTicketImage(ticketImageId);
        if (image != null) {
            iv.setImageDrawable(image);
        } else {
            // just display something if something went wrong, so there's no blank area/box in the UI
            try {
                // An OutOfMemoryError from the fallback is caught and printed, leaving the image
                // view empty.
                iv.setImageResource(R.drawable.passport_ticket_masked_default);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    private void bindGlobalClick() {
        // Tapping the outer container closes the popup; the null check lets layouts without that
        // container still work.
        View v = findViewById(R.id.popup_global_container);
        if (v != null) {
            v.setOnClickListener(mCloseListener);
        }
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    private View.OnClickListener mActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Premium users go through onTravelButtonClick; everyone else pays with points after a
            // balance check.
            if (PremiumUtils.canUsePremiumFeatures()) {
                onTravelButtonClick();
            } else {
                checkPointsAndTravel();
            }
        }
    };

    private View.OnClickListener mUnlockWithListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = UserService.getCurrentUser();
            // A short balance opens the purchase screen with the price, and the result returns
            // through onActivityResult. Otherwise the layout is disabled so a second tap cannot
            // start another unlock while the task runs.
            if (user.getPoints() < destination.getPrice()) {
                PointsLauncher.startPointsActivity(PassportPopup.this, purchaseRequestCode, PassportPopup.this.destination.getPrice(),
                        "travel");
            } else {
                unlockWithLayout.setEnabled(false);
                startUnlockTask();
            }
        }
    };

    private void onTravelButtonClick() {
        // VIP subscribers unlock at once; other premium users are sent to the premium carousel
        // with request code 1770, which onActivityResult handles.
        if (PremiumUtils.isVipSubscribed()) {
            startUnlockTask(); // allow travel without further confirmation if user is subscribed
        } else {
            startActivityForResult(
                    PremiumCarouselActivity.createIntent(this, "travel", "travel"),
                    1770);
        }
    }

    private void checkPointsAndTravel() {
        User user = UserService.getCurrentUser();
        // A short balance shows a dialog whose Yes opens the points purchase with
        // purchaseRequestCode and whose No only cancels it.
        if (user.getPoints() < destination.getPrice()) {
            AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(
                    PassportPopup.this, R.style.Theme_Hearts));
            build.setTitle(R.string.common_not_enough_points);
            build.setMessage(getString(R.string.passport_you_need_more_points_to_travel_to,
                    destination.getPrice(), destination.getName(), user.getPoints()));
            build.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });

            build.setPositiveButton(R.string.common_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PointsLauncher.startPointsActivity(PassportPopup.this, purchaseRequestCode,
                                    PassportPopup.this.destination.getPrice(), "travel");
                        }

                    });

            dialog = build.create();
            dialog.show();
        } else {
            // The plain button stays disabled until the task reports failure, so repeated taps
            // cannot start parallel unlocks.
            buttonWrapper.setEnabled(false);
            startUnlockTask();
        }
    }

    private void startUnlockTask() {
        new TravelUnlockTask(this).execute();
    }

    private void startWatchUnlockTask() {
        // Token-based variant used after a watched video; it sends sessionToken to PassportApi and
        // does not deduct points locally.
        new TravelUnlockTask(this, true).execute();
    }

    /**
     * The caller receives RESULT_OK with the city under passport_destination_name.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("passport_destination_name", destination.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onExtraInit() {
        // Records a travel reward with AdConfig before starting the token-based unlock.
        AdConfig.recordReward("travel");
        startWatchUnlockTask();
    }

    /**
     * Sends the same city, price and video flag through both the JSON analytics channel and
     * EventLogger.
     */
    private void trackPassportPurchased(PassportDestination destination, boolean watchedVideo) {
        JSONObject localJSONObject = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            localJSONObject.put("Travel City", destination.getName());
            localJSONObject.put("Travel Price", String.valueOf(destination.getPrice()));
            localJSONObject.put("watch_to_unlock", watchedVideo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendJson("travel.unlocked", localJSONObject);

        EventLogger.getInstance().logEvent("Passport Purchased",
                new String[] {
                        "Travel City", destination.getName(),
                        "Travel Price", String.valueOf(destination.getPrice()),
                        "watch_to_unlock", String.valueOf(watchedVideo)
                });
    }
    
    /**
     * Records which of the two layouts was shown, through both analytics channels.
     */
    private void trackPopupOpened(boolean watchToUnlock) {
        JSONObject localJSONObject = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            localJSONObject.put("watch_to_unlock", watchToUnlock);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendJson("travel.popup.opened",
                localJSONObject);
        
        EventLogger.getInstance().logEvent("Travel - Popup Opened",
                new String[] {
                        "watch_to_unlock", String.valueOf(watchToUnlock)
                });
    }
    
    /**
     * A null city is sent as an empty string in both events.
     */
    private void trackWatchToUnlockClick(String city) {
        JSONObject localJSONObject = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            localJSONObject.put("Travel City", city != null ? city : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendJson("travel.popup.button.w2u",
                localJSONObject);
        
        EventLogger.getInstance().logEvent("Travel - W2U Clicked",
                new String[] {
                        "Travel City", city != null ? city : ""
                });
    }
    
    /**
     * Performs the unlock on a background thread, choosing among four PassportApi calls by mode
     * (travel or extend) and by whether the video token is used; the Boolean result drives
     * onResultDelivered.
     */
    class TravelUnlockTask extends CancelableTask<Void, Void, Boolean> {

        private boolean watchToUnlock = false;

        public TravelUnlockTask(ActivityTaskHost progressListener, boolean watchToUnlock) {
            super(progressListener);
            this.watchToUnlock = watchToUnlock;
        }
        public TravelUnlockTask(ActivityTaskHost progressListener) {
            this(progressListener, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (watchToUnlock) {
                return isTravelNow ? PassportApi.gotoDestinationWithToken(destination.getId(), sessionToken) : PassportApi.extendTicketWithToken(destination.getId(), sessionToken);
            }
            return isTravelNow ? PassportApi.gotoDestination(destination.getId()) : PassportApi.extendTicket(destination.getId());
        }

        @Override
        protected void onResultDelivered(Boolean result) {
            super.onResultDelivered(result);
            if (result) {
                // Marks the ticket data for refresh before the local user is updated.
                PassportTicketUtil.setShouldRefresh(PassportPopup.this, true);

                final String cityName = destination.getName();
                final int price = destination.getPrice();

                User user = UserService.getCurrentUser();
                if (user != null) {
                    // points are only charged for non-premium, non-video unlocks
                    if (!PremiumUtils.canUsePremiumFeatures() && !watchToUnlock) {
                        // Local balance update, e.g. 300 points and a price of 100 leave 200.
                        user.setPoints(user.getPoints()-price);
                    }
                    // The current user is marked as traveling to this destination without waiting
                    // for a reload.
                    user.setTravelingCityId(destination.getId());
                    user.setTravelingCity(cityName);
                    user.setUserTraveling(true);
                }
                
                trackPassportPurchased(destination, watchToUnlock);

                // The extra ticket-extended event is logged only for extensions paid without a
                // video.
                if (!isTravelNow && !watchToUnlock) {
                    String[] params = new String[]{"Destination", destination.getName()};
                    EventLogger.getInstance().logEvent("Belranix Travel - Ticket Extended", params);
                }
                LocationService.reverseGeocodeLastLocation(PassportPopup.this);
                returnResult();
            } else {
                // On failure the plain button is re-enabled and the travel-failed dialog is shown,
                // leaving the popup open.
                buttonWrapper.setEnabled(true);
                PassportPopup.this.showTravelFailedDialog();
            }
        }
    }
    
    /**
     * Only stores the token in sessionToken for the later TravelUnlockTask; it returns nothing, so
     * no result handling follows.
     */
    class TokenFetchTask extends CancelableTask<Void, Void, Void> {

        public TokenFetchTask(ActivityTaskHost progressListener) {
            super(progressListener);
        }

        @Override
        protected Void doInBackground(Void... params) {
            sessionToken = PassportApi.getAckToken();
            return null;
        }
    }
}
