/*
 * Shows a popup that lets the user unlock one of two features by spending points, watching an ad,
 * or buying more points. The IS_WCMO_POPUP extra picks the feature, and isWcmo then chooses the
 * plan, texts, analytics labels and target screen. onCreate redirects if the server config blocks
 * the feature, binds the views, reads the current points and loads the cached feature plan. If no
 * plan is cached, it starts UserService, and featurePlanLoadedReceiver finishes the setup when the
 * plan arrives. updateTeaser compares points with the plan cost to pick the visible layouts, and
 * starts LoadPlansTask to fetch a points package for the purchase row. Unlocking runs
 * UnlockFeatureTask; on success it deducts points locally and opens the matching who screen.
 */
package com.belranix.android.activities.wcmo_wfm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.ActivityTaskHost;
import unnamed.AdConfig;
import unnamed.AppUtils;
import unnamed.AnalyticsJsonBuilder;
import unnamed.FeatureActivity;
import unnamed.CancelableTask;
import unnamed.CircleBitmapDrawable;
import unnamed.EventLogger;
import unnamed.FeatureIntents;
import unnamed.FeaturePlanManager;
import unnamed.Finishable;
import unnamed.FooterComponent;
import unnamed.ImageCache;
import unnamed.ImageUtils;
import unnamed.PointsLauncher;
import unnamed.RunnableClickListener;
import unnamed.ServerConfigManager;
import unnamed.SoapCalls;
import unnamed.StringUtils;
import unnamed.WatchToUnlock;

/**
 * Implementing Finishable gives onFinished, which re-reads the current user's points and redraws
 * the balance and teaser.
 */
public class WcmoWfmPopup extends FeatureActivity implements Finishable {

    private User user;
    private FeaturePlan featurePlan;

    private View purchasePointsLayout;
    private View unlockWithPointsLayout;
    private View purchasePointsButton;
    private View viewPackagesButton;

    private View purchasePointsLayoutForW2u;
    private View watchVideoButton;
    private View purchasePointsButtonForW2u;
    private View unlockButtonForW2u;

    private TextView checkOutText;
    private EmojiTextView checkOutTeaserText;
    private TextView balanceText;
    private TextView unlockPointsDirectText;

    private ImageView checkOutPhoto;

    private View balanceContainer;

    private EmojiTextView needMorePointsText;
    
    /**
     * -1 means not yet read. Balance and shortfall texts clamp it to 0, and the comparison in
     * updateTeaser keeps the unlock-with-points path off for any cost of zero or more.
     */
    private int points = -1;
    
    /**
     * Defaults to true, so a popup started without extras behaves as the first feature.
     */
    private boolean isWcmo = true;
    
    /**
     * Filled by LoadPlansTask. While it is null, the buy button only shows a retry toast and
     * updatePlanPrices does nothing.
     */
    private PointsPlan pointsPlan = null;
    /**
     * When true, both store buttons just finish, so the user goes back to the points screen they
     * came from instead of opening another store.
     */
    private boolean fromPointsScreen = false;
    
    private String fromSource = "";
    /**
     * updateTeaser runs from onCreate, onResume, the plan receiver and onFinished. This flag
     * limits the open event to one send per activity instance.
     */
    private boolean popupTracked = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null){
            isWcmo = intent.getBooleanExtra("IS_WCMO_POPUP", true);
            fromPointsScreen = intent.getBooleanExtra("from_points_screen", false);
            fromSource = intent.getStringExtra(fromSource);
            
            // Normalised so the analytics "from" field is an empty string rather than null.
            if (StringUtils.isBlank(fromSource)){
            	fromSource = "";
            }
        }
        
        popupTracked = false;
        
    	setContentView(R.layout.wcmo_wfm_popup);      	
    	
    	// When the feature is blocked, the replacement screen is already started and this activity
    	// is finishing, so no views are bound or filled.
    	if (!redirectIfBlocked()){    
	    	bindViews();    		
	    	bindGlobalClick();
	    	
	        // If the current user is not loaded yet, the resulting NullPointerException is caught
	        // and a reload is requested. points then stays -1 and the balance label is not set
	        // here.
	        try {
	        	points = UserService.getCurrentUser().getPoints();
	    		updateBalance();
	        } catch (NullPointerException e){
	        	UserService.refreshCurrentUser(this);
	        }
	        
	    	// Without a cached plan, UserService is started with operation 3. The teaser is drawn
	    	// later by featurePlanLoadedReceiver when the FEATURES_PLAN_LOADED broadcast arrives.
	    	if (loadFeaturePlan()){
	    		updateTeaser(WatchToUnlock.isEnabled(this));
	    	} else {
	    		startService(new Intent(this, UserService.class).putExtra("operation", 3));
	    	}
    	}    	
    }
    
    /**
     * Takes the plan for the active feature and the user attached to it. If the result is null, a
     * blank User is used so loadPhoto and setDefaultPhoto have an object to read. With no plan,
     * user keeps whatever value it already had. Returns whether a plan exists.
     */
    private boolean loadFeaturePlan() {
        if (isWcmo) {
        	featurePlan = FeaturePlanManager.getWcmoPlan();
        } else {
        	featurePlan = FeaturePlanManager.getWfmPlan();
        }
        
      if (featurePlan != null) {
          user = featurePlan.getUser();
      }

      if (user == null) {
          user = new User();
      }

      return featurePlan != null;
    }
  
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Receivers are registered here and unregistered in onPause, so broadcasts are only
    	// handled while the popup is in the foreground.
    	if (featurePlanLoadedReceiver != null) {
            IntentFilter filter = new IntentFilter("com.belranix.android.FEATURES_PLAN_LOADED");
            registerReceiver(featurePlanLoadedReceiver, filter);
        }
    	
    	if (featureUnlockedReceiver !=  null) {
    	    IntentFilter filter = new IntentFilter("com.belranix.android.FEATURES_PLAN_UNLOCKED");
    	    registerReceiver(featureUnlockedReceiver, filter);
        }
    	
    	// Redraws on every resume, so points changed in the store or payment screens are reflected
    	// when the user returns.
    	updateTeaser(WatchToUnlock.isEnabled(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws for a receiver that is not registered, so each call is wrapped
        // on its own. One failure does not skip the others.
        try {
            if (featurePlanLoadedReceiver != null) {
                unregisterReceiver(featurePlanLoadedReceiver);
            }
        } catch (Exception e) {
            // Ignored: Already unregistered.
        }

        try {
            if (featureUnlockedReceiver != null) {
                unregisterReceiver(featureUnlockedReceiver);
            }
        } catch (Exception e) {
            // Ignored: Already unregistered
        }
        
        try {
            if (finishReceiver != null){
            	unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            // Ignored: not registered
        }
    }
    
    @Override
    public void initExtensions() {
    	super.initExtensions();
    	// FooterComponent is appended to the extension list that FeatureActivity sets up in
    	// super.initExtensions.
    	extensions.add(new FooterComponent());
    }
    
    private void bindViews() {
    	checkOutText = (TextView)findViewById(R.id.check_out_text);
    	if (isWcmo){
    		// Html.fromHtml is used because the headline strings contain markup.
    		checkOutText.setText(Html.fromHtml(getString(R.string.somebody_checked_you_out)));
    	} else {
    		checkOutText.setText(Html.fromHtml(getString(R.string.this_person_thinks_you_are_hot)));
    	}
    	
    	checkOutTeaserText = (EmojiTextView)findViewById(R.id.check_out_teaser_text);
    	
    	balanceText = (TextView)findViewById(R.id.your_balance_points);    	
    	checkOutPhoto = (ImageView)findViewById(R.id.check_out_photo);
    	
    	unlockPointsDirectText = (TextView) findViewById(R.id.unlock_points_direct);
    	
    	purchasePointsLayout = findViewById(R.id.purchase_points_layout);
    	purchasePointsButton = findViewById(R.id.btn_purchase_points);
        // The click is tracked before the null check, so a tap with no package loaded is still
        // counted. Request code 7230 routes the payment result to onActivityResult.
        purchasePointsButton.setOnClickListener(new RunnableClickListener(new Runnable() {
            @Override
            public void run() {
            	trackBuyPackageClicked();
            	
                if (pointsPlan == null){
                    Toast.makeText(WcmoWfmPopup.this, getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(WcmoWfmPopup.this, PaymentMethods.class);
                    intent.putExtra("plan", pointsPlan);
                    startActivityForResult(intent, 7230);
                }
            }        	
        }));
        
        viewPackagesButton = findViewById(R.id.view_packages_btn);
        // Finishing when fromPointsScreen is set avoids stacking a second store on top of the one
        // that opened this popup.
        viewPackagesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackStoreClicked();
				
				if (fromPointsScreen){
					finish();
				} else {
					openStore();
				}
			}
		});
        
        unlockWithPointsLayout = findViewById(R.id.unlock_with_points_layout);
        // Re-checks featurePlan at tap time because the layout can be visible before the plan
        // broadcast arrives.
        unlockWithPointsLayout.setOnClickListener(new RunnableClickListener(new Runnable() {
            @Override
            public void run() {
                if (featurePlan == null) {
                    Toast.makeText(WcmoWfmPopup.this, getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                } else {
                	trackUnlockWithPointsClicked();
                    new UnlockFeatureTask().execute();
                }
            }
        }));
        
        
        // Alternate row shown when watch-to-unlock is enabled. It holds the store button, the
        // unlock button and the ad button.
        purchasePointsLayoutForW2u = findViewById(R.id.purchase_points_layout_for_w2u);
        purchasePointsButtonForW2u = findViewById(R.id.btn_purchase_points_for_w2u);
        purchasePointsButtonForW2u.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				trackStoreClicked();
				
				if (fromPointsScreen){
					finish();
				}else{
					openStore();
				}
			}
		});
        
        // Same unlock flow as unlockWithPointsLayout, used inside the watch-to-unlock row when the
        // balance is high enough.
        unlockButtonForW2u = findViewById(R.id.btn_unlock_for_w2u);
        unlockButtonForW2u.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (featurePlan == null) {
                    Toast.makeText(WcmoWfmPopup.this, getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                } else {
                	trackUnlockWithPointsClicked();
                    new UnlockFeatureTask().execute();
                }				
			}
		});

        watchVideoButton = findViewById(R.id.watch_video_btn);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// isAvailable is checked at tap time, separately from the isEnabled flag that
				// chose the layout. A tap while no ad is available does nothing and is not
				// tracked.
				if (WatchToUnlock.isAvailable(WcmoWfmPopup.this)) {
					trackW2uClicked();
					interstitialAdManager.showAd();
				}
			}
		});
        
        balanceContainer = findViewById(R.id.your_balance_container);
        
        needMorePointsText = (EmojiTextView) findViewById(R.id.you_need_more_points_to_unlock);
    }
    
    private void bindGlobalClick() {
    	// A tap on the outer container counts as a manual close. The null check allows layouts
    	// without that container.
    	View globalContainer = findViewById(R.id.popup_global_container);
    	if (globalContainer != null){
    		globalContainer.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					trackManuallyClosed();
					finish();
				}
			});
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only tracks the back key; super still performs the default handling, so closing
    	// behaviour is unchanged.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		trackManuallyClosed();    		
    	}
    	
    	return super.onKeyDown(keyCode, event);    	
    }
    
  private void trackPopupOpened(boolean isUnlockWithPtsEnabled) {
	  // The same fields go to both the JSON endpoint and EventLogger; popup_type records whether
	  // the balance covered the cost. people_count falls back to -1 when there is no plan.
	  if (!popupTracked){
		  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		  
		  try {
			  json.put("from", fromSource);
			  json.put("feature", isWcmo ? "wcmo" : "wfm");
			  json.put("popup_type", isUnlockWithPtsEnabled ? "enough_pts" : "not_enough_pts");
			  json.put("people_count", featurePlan != null ? featurePlan.getCounter() : -1);
			  json.put("watch_to_unlock", WatchToUnlock.isEnabled(this));
	  	  } catch (JSONException e) {
			  // A failed put is only logged. The event is still sent with the fields added before
			  // the failure.
			  e.printStackTrace();
		  }		  
		  AnalyticsJsonBuilder.sendJson("revenue.popup.open", json);
		  
		  
		  EventLogger.getInstance().logEvent("Rev Popups - Opened", 
			  "from", fromSource, "feature", isWcmo ? "wcmo" : "wfm",
			  "popup_type", isUnlockWithPtsEnabled ? "enough_pts" : "not_enough_pts",
			  "people_count", featurePlan != null ? Integer.toString(featurePlan.getCounter()) : "-1",
			  "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(this)));
		  
		  popupTracked = true;
	  }
  }

  private void trackUnlockWithPointsClicked(){
	  // The cost is sent as a string and is empty when no plan is loaded.
	  String featureCost = "";
	  if (featurePlan != null){
		  featureCost = String.valueOf(featurePlan.getPoints());
	  }
	  
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
		json.put("feature_cost", featureCost);
		json.put("watch_to_unlock", WatchToUnlock.isEnabled(this));
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.button.unlock", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - Unlock With Points Clicked", "feature", isWcmo ? "wcmo" : "wfm", "feature_cost", featureCost,
			  "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(this)));
  }
  
  private void trackW2uClicked(){
	  // Unlike the other button events, this one carries no watch_to_unlock field.
	  String featureCost = "";
	  if (featurePlan != null){
		  featureCost = String.valueOf(featurePlan.getPoints());
	  }
	  
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
		json.put("feature_cost", featureCost);
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.button.w2u", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - W2U Clicked", "feature", isWcmo ? "wcmo" : "wfm", "feature_cost", featureCost);
  }
  
  private void trackStoreClicked(){
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
		json.put("watch_to_unlock", WatchToUnlock.isEnabled(this));
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.button.store", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - Open Store Clicked", "feature", isWcmo ? "wcmo" : "wfm",
			  "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(this)));
  }
  
  private void trackBuyPackageClicked(){
	  // Both package fields stay empty strings when no package is loaded.
	  String packagePoints = "";
	  if (pointsPlan != null){
		  packagePoints = String.valueOf(pointsPlan.getPoints());
	  }
	  
	  String packagePrice = "";
	  if (pointsPlan != null){
		  // A price of 4.5 gives "$4.50". String.format uses the default locale, so some devices
		  // produce a comma separator.
		  packagePrice = "$" + String.format("%.02f", pointsPlan.getPrice());
	  }
	  
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
		// Sends the raw points value, so -1 can appear here even though the balance label shows 0.
		json.put("current_points", String.valueOf(points));
		json.put("package_points", packagePoints);
		json.put("package_price", packagePrice);
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.button.buy", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - Buy Package Clicked", "feature", isWcmo ? "wcmo" : "wfm",
			  "current_points", String.valueOf(points), "package_points", packagePoints, "package_price", packagePrice);
  }
  
  private void trackManuallyClosed(){
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.close", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - Manually Closed", "feature", isWcmo ? "wcmo" : "wfm");
  }
  
  private void trackUnlockedW2u(){
	  JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
	  
	  try {
		json.put("feature", isWcmo ? "wcmo" : "wfm");
	  }catch (JSONException e) {
		e.printStackTrace();
	  }
	  AnalyticsJsonBuilder.sendJson("revenue.popup.unlocked.w2u", json);
	  
	  EventLogger.getInstance().logEvent("Rev Popups - Unlocked W2U", "feature", isWcmo ? "wcmo" : "wfm");
  }
  
    private void updateBalance() {
    	// Clamping makes an unread balance (-1) display as "0". The shortfall text is refreshed
    	// with it.
    	balanceText.setText(String.valueOf(Math.max(points, 0)));
    	updateNeedMoreText();
    }   
    
    private void updateTeaser(boolean isW2UEnabled){
        if (featurePlan != null) {
            // For example, 30 points against a cost of 50 gives false, which selects the purchase
            // layouts.
            boolean isUnlockWithPtsEnabled = points >= featurePlan.getPoints();
            updateUnlockLayouts(isUnlockWithPtsEnabled, isW2UEnabled);

            Spanned teaserText;
            // A counter above 2 uses the multiple-people text, which states counter - 1. For
            // example, a counter of 5 shows 4. Counters of 1 or 2 use the one-person text.
            if (featurePlan.getCounter() > 2) {
            	// The watch-to-unlock variants also state the cost and go through applyEmojiText;
            	// the plain variants use setText.
            	if (isW2UEnabled){
            		teaserText = Html.fromHtml(getString(R.string.wcmo_teaser_text_multiple_people_w2u, featurePlan.getCounter() - 1, featurePlan.getPoints()));         		
            		checkOutTeaserText.applyEmojiText(teaserText, true, true, 1.0);
            	} else {
            		teaserText = Html.fromHtml(getString(R.string.wcmo_teaser_text_multiple_people, featurePlan.getCounter() - 1));
            		checkOutTeaserText.setText(teaserText);
            	}                
            } else {
            	if (isW2UEnabled){
            		teaserText = Html.fromHtml(getString(R.string.wcmo_teaser_text_one_person_w2u, featurePlan.getPoints()));
            		checkOutTeaserText.applyEmojiText(teaserText, true, true, 1.0);
            	} else {
            		teaserText = Html.fromHtml(getString(R.string.wcmo_teaser_text_one_person));
            		checkOutTeaserText.setText(teaserText);
            	}                
            }
            
            unlockPointsDirectText.setText(String.valueOf(featurePlan.getPoints()));
            // Analytics runs after the layouts are chosen and receives the same enough-points
            // decision.
            trackPopupOpened(isUnlockWithPtsEnabled);
        }
        
        // The photo is loaded even without a plan, using the blank fallback user.
        loadPhoto();
    }
    
    private void loadPhoto(){
    	// The thumbnail URL adds the "_tn65.jpg" suffix to the user's picture URL; it is also the
    	// cache key.
    	final String url = user.getPictureUrl() + "_tn65.jpg";
        final Bitmap bm = ImageCache.getInstance().get(url);

        if (bm != null) {
        	checkOutPhoto.setImageDrawable(new CircleBitmapDrawable(bm));
        } else {
            new LoadPhotoTask().execute(url);
            // The default image is set right after starting the task. onPostExecute runs later on
            // the main thread and replaces it with the result.
            setDefaultPhoto(checkOutPhoto);
        }
    }

    private void setDefaultPhoto(ImageView container) {
        // Matches the exact strings "Male" and "Female"; any other value gets the neutral image.
        if (user.getSex().equals("Male")) {
        	container.setImageDrawable(new CircleBitmapDrawable(ImageUtils.decodeResource(getResources(), R.drawable.default_male_tn65)));
        } else if (user.getSex().equals("Female")) {
        	container.setImageDrawable(new CircleBitmapDrawable(ImageUtils.decodeResource(getResources(), R.drawable.default_female_tn65)));
        } else {
        	container.setImageDrawable(new CircleBitmapDrawable(ImageUtils.decodeResource(getResources(), R.drawable.default_unknown_tn65)));
        }
    }
  
  /**
   * Fills the package's point count and formatted price, and the feature cost in the
   * watch-to-unlock row. For example, a price of 9.99 is passed to price_in_usd as "9.99".
   */
  private void updatePlanPrices(){
	  if (pointsPlan != null){
		// purchase points
		  ((TextView)findViewById(R.id.unlock_points)).setText(String.valueOf(pointsPlan.getPoints()));
		  ((TextView)findViewById(R.id.plan_price)).setText(getString(R.string.price_in_usd, String.format("%.02f", pointsPlan.getPrice())));
		  
		  // purchase for w2u
		  ((TextView)findViewById(R.id.unlock_points_for_w2u)).setText(String.valueOf(featurePlan.getPoints()));
	  }
  }
  
  /**
   * Four outcomes: enough points with watch-to-unlock shows the W2U row with its unlock button;
   * enough points without it shows the plain unlock row. Too few points with watch-to-unlock shows
   * the W2U row with its store button; too few without it shows the purchase row. The balance is
   * only shown when the points cover the cost.
   */
  private void updateUnlockLayouts(boolean isUnlockWithPtsEnabled, boolean isW2UEnabled) {      
      if (pointsPlan != null){
    	  updatePlanPrices();
      }else{
    	  // Each call made while no package is loaded starts another LoadPlansTask.
    	  new LoadPlansTask(this).execute();
      }
      
      
      if (isUnlockWithPtsEnabled){
    	// if watch to unlock is available enable the W to U button.
    	if (isW2UEnabled){
    		unlockWithPointsLayout.setVisibility(View.GONE);
    		purchasePointsLayoutForW2u.setVisibility(View.VISIBLE);
    	}else{
    		unlockWithPointsLayout.setVisibility(View.VISIBLE);
    		purchasePointsLayoutForW2u.setVisibility(View.GONE);
    	}
        
        purchasePointsLayout.setVisibility(View.GONE); // purchase points layout
        purchasePointsButtonForW2u.setVisibility(View.GONE);
        
        balanceContainer.setVisibility(View.VISIBLE); // you have x points
        needMorePointsText.setVisibility(View.GONE); // you need x more points
        
        // W to U layout
        unlockButtonForW2u.setVisibility(View.VISIBLE);        
      } else {
    	// if watch to unlock is available always enable the W to U button.
    	if (isW2UEnabled){
    		purchasePointsLayout.setVisibility(View.GONE);
    		purchasePointsLayoutForW2u.setVisibility(View.VISIBLE);
    	}else{
    		purchasePointsLayout.setVisibility(View.VISIBLE);
    		purchasePointsLayoutForW2u.setVisibility(View.GONE);
    	}
        
        unlockWithPointsLayout.setVisibility(View.GONE);
        
        balanceContainer.setVisibility(View.GONE);
        
        needMorePointsText.setVisibility(View.VISIBLE);
        // Refreshed here because the text only matters when the points fall short.
        updateNeedMoreText();
        
        purchasePointsButtonForW2u.setVisibility(View.VISIBLE);
        unlockButtonForW2u.setVisibility(View.GONE);
      }
    }

  private void updateNeedMoreText(){
	  if (featurePlan != null){
	      // remaining = max(cost - max(points, 0), 0). A cost of 50 with 30 points gives 20, and
	      // with points -1 it gives 50.
	      Spanned needUnlockText = Html.fromHtml(getString(R.string.you_need_x_more_to_unlock, Math.max(featurePlan.getPoints() - Math.max(points, 0), 0)));
	      needMorePointsText.applyEmojiText(needUnlockText, true, true, 1.0);
      }
  }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both PaymentMethods and the points store use 7230. RESULT_OK retries the unlock; any
    	// other result, such as backing out, closes the popup.
    	if (requestCode == 7230){
    		if (resultCode == RESULT_OK){
    			new UnlockFeatureTask().execute();
    		} else {
    			finish();
    		}	    		
    	}    	
    }
    
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
    
  /**
   * Dereferences featurePlan, so it must be loaded. With a counter of 1 and a known user, that
   * profile opens directly; otherwise the list screen for the feature opens. RESULT_OK is set only
   * in the list branch.
   */
  private void openWhoScreen() {
	  FeaturePlanManager.refreshUnlockedFeatures();

	  if (featurePlan.getCounter() == 1 &&
			  featurePlan.getUser() != null) {
		  AppUtils.openProfile((Context) this, featurePlan.getUser().getId(), -1);
	  } else {
		  Intent intent = new Intent(this, isWcmo ? WhoCheckedYouOut.class : WhoFavoritedMe.class);
		  setResult(RESULT_OK);
		  startActivity(intent);    	
	  }

	  finish();
	}
  
  private void openStore(){
	  // Passes request code 7230 so the store's result reaches onActivityResult. It needs a
	  // non-null featurePlan.
	  PointsLauncher.startPointsActivityWithFeature(this, 7230, featurePlan.getPoints(), featurePlan.getFeatureName(),
			  isWcmo ? String.valueOf(Features.WCMO) : String.valueOf(Features.WFM), isWcmo ? Features.WCMO : Features.WFM);
  }
  
  private void disableButtons(){
	if (purchasePointsButton != null){
		purchasePointsButton.setEnabled(false);
		// Removing the listeners as well as disabling keeps taps that arrive while the activity is
		// closing from starting a purchase.
		purchasePointsButton.setOnClickListener(null);
	}
	
	if (viewPackagesButton != null){
		viewPackagesButton.setEnabled(false);
		viewPackagesButton.setOnClickListener(null);
	}
  }
  
  @Override
  public void onFinished() {
	  points = UserService.getCurrentUser().getPoints();
	  
	  // The block check is repeated because the server config may have changed since onCreate.
	  if (!redirectIfBlocked()){
	      if (featurePlan != null){
	    	  updateTeaser(WatchToUnlock.isEnabled(this));
	      }
	      
	      updateBalance();
	  }
  }
  
    private boolean redirectIfBlocked() {
        // Each feature has its own block flag in the current server config.
        if ((isWcmo && ServerConfigManager.getCurrentConfig().isWcmoBlocked())
                || (!isWcmo && ServerConfigManager.getCurrentConfig().isWfmBlocked())) {
            startActivity(isWcmo ? FeatureIntents.createWcmoIntent(this) : FeatureIntents.createWfmIntent(this));
            finish();
            return true;
        }
        
        return false;
    }
  
    private BroadcastReceiver featurePlanLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadFeaturePlan();
			
			// A plan that is still missing after the load broadcast closes the popup rather than
			// leaving it empty.
			if (featurePlan == null){
				finish();
			} else {
				updateTeaser(WatchToUnlock.isEnabled(WcmoWfmPopup.this));
			}
			
		}
    };
    
    private BroadcastReceiver featureUnlockedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // The IS_WCMO and IS_WFM extras are checked separately against the active feature.
		    // Only a match finishes with RESULT_OK.
		    if(intent.getBooleanExtra("IS_WCMO", false) && isWcmo) {
		    	finishWithResult();
			}
		    
		    if(intent.getBooleanExtra("IS_WFM", false) && !isWcmo) {
		    	finishWithResult();
			}
		}
    };
    
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Buttons are disabled before finish so no purchase can start during teardown.
			disableButtons();
			finish();
		}
	};

    @Override
    public void onExtraInit() {
    	// Records the unlock and sends analytics first, then shows the feature's ad and opens the
    	// who screen.
    	AdConfig.recordUnlock(isWcmo ? "wcmo": "wfm");
    	trackUnlockedW2u();

    	if (isWcmo) {
    		AdConfig.showWcmoAd(this);
    	}  else { 
    		AdConfig.showWfmAd(this);    		
    	} 
    	
    	openWhoScreen();
    	finish();
    }
    
    class LoadPhotoTask extends AsyncTask<String, Void, Bitmap> {

        private LoadPhotoTask() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // A null URL skips the cache and returns null, which leads to the default photo.
            final String url = params[0];

            if (url == null) return null;

            // preload fetches into the shared cache; get then reads the bitmap back, so later
            // loadPhoto calls hit the cache.
            ImageCache.getInstance().preload(url);
            return ImageCache.getInstance().get(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
            	checkOutPhoto.setImageDrawable(new CircleBitmapDrawable(result));
            } else {
                setDefaultPhoto(checkOutPhoto);
            }
        }
    }

    class LoadPlansTask extends CancelableTask<Void, Void, List<PointsPlan>> {
        /**
         * The activity is passed as host to CancelableTask, and results come through
         * onResultDelivered.
         */
        public LoadPlansTask(ActivityTaskHost host) {
            super(host);
        }

        @Override
        protected List<PointsPlan> doInBackground(Void... params) {
            return SoapCalls.getPointPlans();
        }

        @Override
        protected void onResultDelivered(List<PointsPlan> plans) {
        	// With no plans, pointsPlan stays null and the purchase row keeps its unset prices.
        	if (plans == null || plans.isEmpty()){
        		return;
        	}
        	
        	for (int i = 0; i < plans.size(); i++){
        		PointsPlan plan = plans.get(i);
        		if (plan != null){
        			// Picks the first non-null plan whose name does not contain "vip" in any case.
        			// Locale.ROOT keeps the lowercasing the same on every device locale.
        			if (!plan.getName().toLowerCase(Locale.ROOT).contains("vip")){
        				pointsPlan = plan;
        				break;
        			}
        		}
        	}      
        	
        	updatePlanPrices();        	
        }
    }
    
    /**
     * Uses the project's own AsyncTask type, not android.os.AsyncTask.
     */
    class UnlockFeatureTask extends com.belranix.android.utils.AsyncTask<Void, Void, SoapObject> {

        private UnlockFeatureTask() {
        }

        @Override
        protected SoapObject doInBackground(Void... args) {
            // Without a plan, returning null makes onPostExecute show the communication-error
            // dialog.
            if (featurePlan == null) {
                return null;
            }
            
            return SoapCalls.unlockFeature(featurePlan.getFeatureId());
        }

        @Override
        protected void onPostExecute(SoapObject ret) {
            // A statusCode of 0 or more counts as success; for example, "-1" leads to the error
            // dialog showing the server's description.
            boolean success = ret != null && Integer.parseInt(ret.getProperty("statusCode").toString()) >= 0;

            if (success) {
            	if (isWcmo){
            		EventLogger.getInstance().logEvent("WCMO - Unlocked");
            	} else {
            		EventLogger.getInstance().logEvent("WFM - Unlocked");
            	}
            	
                // The deduction is applied locally, so 80 points with a cost of 50 leaves 30
                // without reloading the user.
                UserService.getCurrentUser().setPoints(UserService.getCurrentUser().getPoints() - featurePlan.getPoints());
                UserService.getCurrentUser().addUnlockedFeature(featurePlan.getFeatureId());
                FeaturePlanManager.refreshUnlockedFeatures();                
                openWhoScreen();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WcmoWfmPopup.this);
                builder.setTitle(R.string.unlock_feature_failed);

                if (ret == null) {
                    builder.setMessage(R.string.unlock_feature_failed_communication_error);
                } else {
                    String description = ret.getProperty("description").toString();
                    builder.setMessage(getString(R.string.unlock_feature_failed_error, description));
                }

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Closing after an error reports RESULT_CANCELED to the caller.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                // Skips the dialog if the activity is already finishing, because showing one on a
                // closing activity fails.
                if (!WcmoWfmPopup.this.isFinishing()) {
                    builder.create().show();
                }
            }
        }
    }
}
