/*
 * Shows a premium subscription picker in one of two layouts, chosen by a server config flag for
 * weekly plans. onCreate picks the layout, fills in hardcoded price and savings text, routes the
 * visible click targets to this activity, and logs an open event. A tap maps the target to a plan,
 * launches PaymentMethods for a result with a PointsPlan carrying the product id, and logs the
 * item. A successful result is passed back to the caller and the screen closes.
 */
package com.belranix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.FeatureActivity;
import unnamed.EventLogger;
import unnamed.ServerConfigManager;

public class BelranixPremiumSubscriptionsActivity extends FeatureActivity implements View.OnClickListener {
	
	/**
	 * Set once in onCreate from server config; it decides which of the two layout blocks is shown
	 * and wired.
	 */
	boolean weeklyPlanVisible = false;

	/**
	 * The layout is set here rather than in onCreate, so the findViewById calls in onCreate depend
	 * on this having run before them.
	 */
	@Override
	public void readArguments(Bundle b) {
		super.readArguments(b);
		setContentView(R.layout.activity_belranix_premium_subscriptions);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		weeklyPlanVisible = ServerConfigManager.getInstance().getConfig().isWeeklySubscriptionEnabled();
		// Only the visible container's click targets get listeners, so targets in the hidden block
		// stay inert.
		if(weeklyPlanVisible){
			findViewById(R.id.premium_subs_with_weekly).setVisibility(View.VISIBLE);
			findViewById(R.id.premium_subs_without_weekly).setVisibility(View.GONE);
			
			setupPlansWithWeekly();
		} else {
			findViewById(R.id.premium_subs_with_weekly).setVisibility(View.GONE);
			findViewById(R.id.premium_subs_without_weekly).setVisibility(View.VISIBLE);

			setupPlansWithoutWeekly();
		}


		trackListOpened();
	}

    /**
     * Weekly variant with three rows. The yearly per-month price is the yearly total spread over
     * twelve months (69.99 / 12 ≈ 5.83). The savings percentages are literals, not computed from
     * the prices.
     */
    private void setupPlansWithWeekly() {
        findViewById(R.id.premium_subs_with_weekly_click_target_yearly).setOnClickListener(this);
        findViewById(R.id.premium_subs_with_weekly_click_target_monthly).setOnClickListener(this);
        findViewById(R.id.premium_subs_with_weekly_click_target_weekly).setOnClickListener(this);

        ((TextView) findViewById(R.id.premium_subs_with_weekly_price_yearly))
                .setText(getString(R.string.xxx_per_month, 5.83));
        ((TextView) findViewById(R.id.premium_subs_with_weekly_price_monthly))
                .setText(getString(R.string.xxx_per_month, 9.99));
        ((TextView) findViewById(R.id.premium_subs_with_weekly_price_weekly))
                .setText(getString(R.string.xxx_per_week, 3.99));

        ((TextView) findViewById(R.id.premium_subs_with_weekly_discount_yearly))
                .setText(getString(R.string.save_xxx, 63) + " - " + getString(R.string.xxx_in_total, 69.99));
        ((TextView) findViewById(R.id.premium_subs_with_weekly_discount_monthly))
                .setText(getString(R.string.save_xxx, 37) + " - " + getString(R.string.xxx_in_total, 9.99));
        ((TextView) findViewById(R.id.premium_subs_with_weekly_discount_weekly))
                .setText(getString(R.string.xxx_in_total, 3.99));
    }


    /**
     * Two rows only. The yearly savings figure here (42) differs from the weekly layout's (63),
     * since each is a literal rather than a derived value.
     */
    private void setupPlansWithoutWeekly() {
        findViewById(R.id.premium_subs_without_weekly_click_target_yearly).setOnClickListener(this);
        findViewById(R.id.premium_subs_without_weekly_click_target_monthly).setOnClickListener(this);

        ((TextView) findViewById(R.id.premium_subs_without_weekly_price_yearly))
                .setText(getString(R.string.xxx_per_month, 5.83));
        ((TextView) findViewById(R.id.premium_subs_without_weekly_price_monthly))
                .setText(getString(R.string.xxx_per_month, 9.99));

        ((TextView) findViewById(R.id.premium_subs_without_weekly_discount_yearly))
                .setText(getString(R.string.save_xxx, 42) + " - " + getString(R.string.xxx_in_total, 69.99));
        ((TextView) findViewById(R.id.premium_subs_without_weekly_discount_monthly))
                .setText(getString(R.string.xxx_in_total, 9.99));
    }

    /**
     * Sends the same open event to two sinks: a JSON message built with device and version data,
     * and a named event with no parameters.
     */
    private void trackListOpened() {
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		AnalyticsJsonBuilder.sendJson("premium.list.opened", json);
		
		EventLogger.getInstance().logEvent("Premium Upsell - List Opened", new String[0]);
	}
	
	/**
	 * A JSONException from put is printed and swallowed, so the event is still sent, just without
	 * the item field.
	 */
	private void trackItemClicked(String itemClicked) {
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		try {
			json.put("item", itemClicked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("premium.list.item.clicked", json);
		
		// The event logger takes its parameters as a flat key, value array.
		EventLogger.getInstance().logEvent("Premium Upsell - List Item Pressed", new String[]{"item", itemClicked});
	}


	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Wraps the product id in a fresh PointsPlan flagged as a subscription. The request code must
	 * match the one checked in onActivityResult.
	 */
	private void openPaymentMethods(String productId) {
		Intent intent = new Intent(BelranixPremiumSubscriptionsActivity.this, PaymentMethods.class);
		PointsPlan pointsPlansModel = new PointsPlan();
		pointsPlansModel.setSubcscriptionProductId(productId);
		intent.putExtra("plan", pointsPlansModel);
		intent.putExtra("isSubscriptionPlan", true);
		BelranixPremiumSubscriptionsActivity.this.startActivityForResult(intent, 11221);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes get only the superclass handling.
        if(requestCode == 11221) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK is forwarded to whoever started this screen before it closes. Any
                // other code, including a cancel, goes to onPurchaseFailed.
                setResult(resultCode);
                finish();
            } else {
                onPurchaseFailed();
            }
        }
	}

    private void onPurchaseFailed() {

    }

    @Override
	public void onClick(View v) {
		// Each plan has one case per layout, both sharing the same action, so the weekly flag
		// needs no check here. Weekly exists only in the weekly layout. The payment screen is
		// started before the click is tracked.
		switch(v.getId()) {
			case R.id.premium_subs_with_weekly_click_target_yearly:
			case R.id.premium_subs_without_weekly_click_target_yearly:
				openPaymentMethods(AppConfig.termsUrl);
                trackItemClicked("yearly");
				break;

            case R.id.premium_subs_with_weekly_click_target_monthly:
			case R.id.premium_subs_without_weekly_click_target_monthly:
                openPaymentMethods(AppConfig.supportUrl);
				trackItemClicked("monthly");
				break;

            case R.id.premium_subs_with_weekly_click_target_weekly:
                openPaymentMethods(AppConfig.privacyUrl);
                trackItemClicked("weekly");
                break;

		}
	}


}
