/*
 * Runs one in-app billing purchase for the points plan passed in the launching intent and returns
 * the outcome to the caller as an activity result. onCreate reads the plan and the subscription
 * flag, then builds a PurchaseFlow and registers it with PurchaseListenerRegistry. onResume starts
 * the purchase once, and onDestroy unregisters the flow. The PurchaseCallbacks methods report
 * success with the plan in the result intent plus analytics events, or cancel on failure; a
 * finished restore launches the purchase again.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.CrashReporter;
import unnamed.EventLogger;
import unnamed.FeaturePlanManager;
import unnamed.KochavaTracker;
import unnamed.ActivityTaskHost;
import unnamed.PurchaseFlow;
import unnamed.PurchaseListenerRegistry;
import unnamed.AnalyticsJsonBuilder;

public class PaymentMethods extends FeatureActivity implements ActivityTaskHost, PurchaseFlow.PurchaseCallbacks {
	
	private PointsPlan plan;
	private boolean isSubscription = false;
	private PurchaseFlow purchaseHelper;
	private boolean purchaseStarted = false; //the purchase is started once, on the first resume

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a plan the activity closes at once with RESULT_CANCELED and purchaseHelper is
		// never built; onResume also checks plan so no purchase starts.
		plan = (PointsPlan) getIntent().getSerializableExtra("plan");
		if (plan == null) {
			CrashReporter.log("Entered PaymentMethods without specifying a product!");
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			isSubscription = getIntent().getBooleanExtra("isSubscriptionPlan", false);
			purchaseHelper = new PurchaseFlow(this, AppController.billingHelper, this); 
			PurchaseListenerRegistry.addListener(purchaseHelper);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// purchaseStarted keeps every later resume of this activity from launching a second
		// purchase flow.
		if (!purchaseStarted && plan != null) {   
			startPurchase();
			purchaseStarted = true;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 1223:
			dialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.please_wait));
			break;
		}
		return dialog;
	}

	private void startPurchase() {
		// Subscriptions and one-time buys use different product ids on the same plan, and the item
		// type below must match the choice.
		String productId = isSubscription ? plan.getProductSubcscriptionId() : plan.getProductId();
		JSONObject dataJson = new JSONObject();
		// A JSON failure is swallowed, so the payload may lack userId or price but the purchase
		// still goes ahead.
		try {
			dataJson.put("userId", UserService.getCurrentUserId());
			dataJson.put("price", plan.getPrice());
		} catch (JSONException ignore) {}
		String developerPayload = dataJson.toString();
		
		try {
			// The payload is sent Base64-encoded; if UTF-8 were unsupported, the plain JSON string
			// would be sent instead.
			developerPayload = Base64.encodeToString(developerPayload.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException ignore) { }
		
		String itemType = isSubscription ? "subs" : "inapp";
		
		// Billing must already be set up in AppController; otherwise the user only sees a retry
		// toast and the problem is logged.
		if (AppController.billingAvailable) {
			try {
				// Request code 9482; the result goes to the registry dispatcher, which reaches
				// purchaseHelper through the listener added in onCreate.
				AppController.billingHelper.launchPurchaseFlow(this, productId, itemType, 9482, PurchaseListenerRegistry.getDispatcher(), developerPayload);
			} catch (IllegalStateException e) {
				CrashReporter.logException(e);
				// A null message shows the toast without a second log line, since the exception
				// was already reported.
				showPurchaseError(null);
			}
		} else {
			showPurchaseError("Purchasing problem! Purchase attempted before billing is available!");
		}
	}
	
	/**
	 * Always shows the retry toast; the message is logged only when it is non-empty.
	 */
	private void showPurchaseError(String message) {
		Toast.makeText(this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
		if (!TextUtils.isEmpty(message)) { 
			CrashReporter.log(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in onCreate so the registry stops dispatching to this finished
		// activity.
		PurchaseListenerRegistry.removeListener(purchaseHelper);
	}

	/**
	 * Reloads the current user and the unlocked feature set after a purchase changes them.
	 */
	public static void resetUserState(Context ctx) {
		UserService.refreshCurrentUser(ctx);
		FeaturePlanManager.refreshUnlockedFeatures();
	}

	@Override
	public void onPurchaseFinished() {
		// The result echoes the plan and subscription flag so the caller can tell what was bought,
		// and marks it as a store checkout.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("plan", plan);
		resultIntent.putExtra("isSubscriptionPlan", isSubscription);
		resultIntent.putExtra("isGoogleCheckOut", true);
		
		KochavaTracker.getInstance(this).trackEvent("sale", String.valueOf(plan.getPoints()));
		// The result must be set before finish() at the end, or the caller would receive no data.
		setResult(Activity.RESULT_OK, resultIntent);
		
		EventLogger.getInstance().logEvent("Points - Package Purchased", 
				new String[] {"Package Selected ", String.valueOf(plan.getPoints()), 
				"IsSubscription", String.valueOf(isSubscription),
				"ScreenType", "carousel"});
		
		// Device and version data from the builder are extended with the points, purchase type and
		// screen name before sending.
		JSONObject additionalInfo = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		
		try {
			additionalInfo.put("points", plan.getPoints());
			additionalInfo.put("type", isSubscription ? "subscription" : "one-time");
			additionalInfo.put("ScreenType", "carousel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("points.packages.purcahse", additionalInfo);
		
		finish();
	}

	@Override
	public void onRestoreFinished() {
		startPurchase();
	}

	@Override
	public void onPurchaseFailed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
