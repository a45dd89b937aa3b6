/*
 * Promotional popup that offers a discounted points plan and starts an in-app purchase for it.
 * onCreate loads the plan from PromoPointsManager and finishes at once when there is none.
 * Otherwise it fills the views, wires the close and buy clicks, and registers a PurchaseFlow with
 * PurchaseListenerRegistry, which onDestroy unregisters. Tapping the package or the buy button
 * logs analytics, marks the promo as claimed and launches the billing flow at the discounted
 * price. The result goes to the registry's dispatcher.
 */
package com.belranix.android.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.PromoPointsManager;
import unnamed.PurchaseFlow;
import unnamed.PurchaseListenerRegistry;
import unnamed.DebugLog;
import unnamed.ToolbarFeature;

public class DynamicPromoPopup extends FeatureActivity implements 
        PurchaseFlow.PurchaseCallbacks
{
    private PointsPlan selectedPlan;
    /**
     * Kept in the listener registry for the life of the activity so purchase results reach it;
     * onDestroy removes it.
     */
    private PurchaseFlow purchaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_promo_popup);

        selectedPlan = PromoPointsManager.getInstance().loadPromoPlan(this);
        if (selectedPlan == null)
        {
            DebugLog.logDebug("skoutpush", "DynamicPromoPopup did not received any package, sould finish here !!!");
            finish();
        }
        else
        {
            setupViews();
            setupCloseClick();
            purchaseHelper = new PurchaseFlow(this, AppController.billingHelper, this);
            PurchaseListenerRegistry.addListener(purchaseHelper);
            
            // The "promo.show" event is only sent when a plan was loaded, and it carries the
            // promo's configured length in hours.
            AnalyticsJsonBuilder.sendPointsPurchase(
                    "promo.show", 
                    selectedPlan, 
                    PromoPointsManager.getInstance().getPromoLengthHours(this));
        }
    }

    @Override
    public void initExtensions()
    {
        super.initExtensions();
        addExtension(new ToolbarFeature());
    }

    @Override
    protected void onDestroy()
    {
        PurchaseListenerRegistry.removeListener(purchaseHelper);
        super.onDestroy();

    }

    private void setupViews()
    {
        TextView info = (TextView) findViewById(R.id.promo_text);
        // The remaining hours both pick the plural form and fill the number: 1 selects the
        // singular text, and 5 selects the plural text with 5 inserted.
        int hours = PromoPointsManager.getInstance().getRemainingHours(this);
        info.setText(Html.fromHtml(
                getResources().getQuantityString(
                        R.plurals.stack_up_your_points_discount_only_available_for_x_hours,
                        hours, hours)));

        TextView points = (TextView) findViewById(R.id.promo_points);
        points.setText("" + selectedPlan.getPoints());

        TextView originalPrice = (TextView) findViewById(R.id.promo_original_price);
        // Prices are formatted with two decimals, so 4.5 shows as 4.50 inside the USD price
        // template.
        originalPrice.setText(getString(R.string.price_in_usd,
                String.format("%.02f", selectedPlan.getPrice())));
        // OR-ing in the strike-through flag keeps the view's other paint flags. Alpha 166 of 255
        // makes the old price white at about 65% opacity, so the discounted price stands out.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice.setTextColor(Color.argb(166, 255, 255, 255));

        TextView discountPrice = (TextView) findViewById(R.id.promo_discounted_price);
        discountPrice.setText(getString(R.string.price_in_usd,
                String.format("%.02f", selectedPlan.getDiscountedPrice())));

        // The package area and the button share one listener, so both start the same purchase.
        findViewById(R.id.promo_package_container).setOnClickListener(buyListener);
        Button b = (Button) findViewById(R.id.promo_buy_points_button);
        b.setOnClickListener(buyListener);
    }

    private void setupCloseClick()
    {
        View containirAsClose = findViewById(R.id.popup_global_container);
        // The outer container works as a close target: a tap on it that no child view handles
        // finishes the popup.
        if (containirAsClose != null)
            containirAsClose.setOnClickListener(closeListener);
    }

    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    private View.OnClickListener buyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AnalyticsJsonBuilder.sendPointsPurchase(
                    "promo.click", 
                    selectedPlan, 
                    PromoPointsManager.getInstance().getPromoLengthHours(v.getContext()));
            // The promo is marked claimed before the billing flow starts, so this happens however
            // the purchase ends.
            PromoPointsManager.getInstance().markClaimed(true);
            startPurchase(selectedPlan.getProductId(), selectedPlan.getDiscountedPrice());
        }
    };

    private void startPurchase(String productId, double price)
    {
        // The price travels as the purchase payload in string form, for example 2.99 becomes
        // "2.99". "inapp" asks for a one-time product, and the registry's dispatcher receives the
        // outcome.
        String payload = "" + price;
        AppController.billingHelper.launchPurchaseFlow(this, productId, "inapp",
                9482,
                PurchaseListenerRegistry.getDispatcher(), payload);
    }

    @Override
    public void onPurchaseFinished()
    {
    }
    
    @Override
    public void onPurchaseFailed()
    {
    }

    /**
     * Once an owned item is restored, the same plan is bought again at the same discounted price.
     */
    @Override
    public void onRestoreFinished()
    {
        startPurchase(selectedPlan.getProductId(), selectedPlan.getDiscountedPrice());
    }
}
