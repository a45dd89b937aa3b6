/*
 * Shows the free-points screen with a download-apps button and an optional invite-friends button,
 * and sends the download tap to one offer wall. On each resume, pickOfferWall weighs three offer
 * walls and chooses one with a random number. The weights come from server config and from the
 * destination cache's display count. When SPONSORPAY wins, the Fyber SDK is started for the
 * current user and an offer-wall intent is requested and kept in pendingOfferIntent. The download
 * button then opens the S2S wall if config enables it, or calls openOfferWall with the wall chosen
 * at the last resume. A wall opened with request code 11856 refreshes the current user when it
 * returns.
 */
package com.belranix.android.activities.points;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.activities.offerwalls.FlurryOffers;
import com.belranix.android.activities.offerwalls.OfferWallS2S;
import com.belranix.android.activities.offerwalls.TrialPayOffersWall;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.belranix.android.connector.enums.OfferWallType;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.DestinationCache;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;

public class EarnFreePointsActivity extends FeatureActivity implements RequestCallback {
	
	/**
	 * Reassigned on every onResume and read by the download button's click listener, so a tap
	 * opens the wall chosen at the most recent resume.
	 */
	private OfferWallType offerWallType;
	/**
	 * Only the Fyber request callback in onResume fills this. While it is null, the SPONSORPAY
	 * branch of openOfferWall opens nothing and the no-offers toast is shown.
	 */
	Intent pendingOfferIntent;	
	boolean adsEnabled = false;
	
	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);
		
		adsEnabled = ServerConfigManager.getCurrentConfig().isAdsEnabled();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.earn_free_points_activity);
		setTitleById(R.string.earn_free_points);
		
		setupButtons();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The choice is remade on each resume, so config or cache changes made since the last
    	// visit take effect.
    	offerWallType = pickOfferWall();
		
		if (offerWallType == OfferWallType.SPONSORPAY) {
			// The SDK is started with the current user's id and the app key before the offer-wall
			// request below is made.
			Fyber.with(AppConfig.appId, this).
				withUserId(Long.toString(UserService.getCurrentUser().getId())).
				withSecurityToken(AppConfig.appKey).
				start();
			
			// The request is asynchronous and only the available case stores anything. An
			// unavailable or failed request leaves the earlier intent, or null, in place.
			OfferWallRequester.create(new RequestCallback() {

				@Override
				public void onAdAvailable(Intent intent) {
					pendingOfferIntent = intent;
				}

				@Override
				public void onAdNotAvailable(AdFormat format) {
				}

				@Override
				public void onRequestError(RequestError error) {
				}
			}).request(EarnFreePointsActivity.this);
		}    	
    }
	
	private void setupButtons() {
    	TextView header = (TextView) this.findViewById(R.id.header_text);
    	header.setText(getString(R.string.ylp_free_points).toUpperCase());	
    	
    	View downloadApps = findViewById(R.id.download_apps_btn);
    	View inviteFriends = findViewById(R.id.invite_friends_btn);
    	    	
    	downloadApps.findViewById(R.id.download_apps_btn_inner)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        AnalyticsJsonBuilder.sendJson("points.freepoints.downloadapps", AnalyticsJsonBuilder.buildDeviceVersionMessage());
						// When config enables the S2S wall, it wins over the weighted choice made
						// in onResume.
						if(ServerConfigManager.getCurrentConfig().isOfferWallS2SEnabled()){
							Intent openS2S = new Intent(EarnFreePointsActivity.this, OfferWallS2S.class);
				             startActivity(openS2S);    							
						}else{
							openOfferWall(offerWallType);
						}
					}
				});

        if(isInviteFriendsEnabled()){
        	TextView inviteFriendsPoints = (TextView) inviteFriends.findViewById(R.id.invite_friends_points);
        	
    		boolean showLocationText = LocationService.isLocationAvailable(this);
    		int invitePointsAmount = ServerConfigManager.getInstance().getConfig().getInviteFriendsPoints(); 
            // The points amount shows only when it is positive and location is not available. In
            // every other case the label is hidden and the button stays without a number.
            if( invitePointsAmount > 0 && !showLocationText ) {
                inviteFriendsPoints.setText(String.valueOf(invitePointsAmount));
            } else {
            	inviteFriendsPoints.setVisibility(View.GONE);
            }
            
            inviteFriends.findViewById(R.id.invite_friends_btn_inner)
            				.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    AnalyticsJsonBuilder.sendJson("points.freepoints.invitefriends", AnalyticsJsonBuilder.buildDeviceVersionMessage());
									startActivity(
											new Intent(EarnFreePointsActivity.this, InviteFriends.class)
												.putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE", InviteFriendsFlow.POINTS_SCREEN));
								}
							});
            
            // The whole invite button is visible only when config enables
            // invite-friends-for-points.
            inviteFriends.setVisibility(View.VISIBLE);
        } else {
        	inviteFriends.setVisibility(View.GONE);
        }
        
        ((TextView)findViewById(R.id.download_apps_description))
        		.setText(AppUtils.getFormattedString(R.string.complete_offers_and_download_apps_to_earn));
    }
	
	private boolean isInviteFriendsEnabled() {
		return ServerConfigManager.getInstance().getConfig().isInviteFriendsForPointsEnabled();
	}	
    
    private OfferWallType pickOfferWall() {
    	boolean enableTrialPayText = ServerConfigManager.getInstance().getConfig().isTrialPayEnabled();
    	boolean enableSponsorPayText = ServerConfigManager.getInstance().getConfig().isSponsorPayEnabled();
		
		// The FLURRY weight is the destination cache's display count, not a config value like the
		// other two weights.
		int flurryPoints = DestinationCache.getInstance().getDisplayCount();
    	
    	int trialpayPoints = ServerConfigManager.getInstance().getConfig().getTrialPayWeight();
		// A disabled wall keeps its map entry with weight 0, so pickWeightedWall can never select
		// it.
		if (!enableTrialPayText)
				trialpayPoints = 0;
		
		int sponsorPayPoints = ServerConfigManager.getInstance().getConfig().getSponsorPayWeight();
		if (!enableSponsorPayText)
			sponsorPayPoints = 0;
		
		// LinkedHashMap keeps insertion order FLURRY, TRIALPAY, SPONSORPAY, which fixes the order
		// of the cumulative ranges in pickWeightedWall.
		Map<OfferWallType, Integer> walls = new LinkedHashMap<OfferWallType, Integer>(); // used when randomly picking an offer wall to show
		walls.put(OfferWallType.FLURRY, flurryPoints);
		walls.put(OfferWallType.TRIALPAY, trialpayPoints);
		walls.put(OfferWallType.SPONSORPAY, sponsorPayPoints);
		
		StringBuilder sb = new StringBuilder();
		for (OfferWallType key : walls.keySet()){
			sb.append(key.name()).append(": ").append(walls.get(key)).append("\n");
		}
		DebugLog.logVerbose("skoutpoints", sb.toString());
		
		int totalPoints = flurryPoints + trialpayPoints + sponsorPayPoints;

		// With a total of 0, rand stays 0. No cumulative sum then exceeds 0, so pickWeightedWall
		// returns NONE.
		int rand = 0;
		if (totalPoints > 0) {  // this crashes if the total is zero, which it may be.
			if (ServerConfigManager.getInstance().getConfig().isOfferWallSelectionRandom()) {
				rand = new Random().nextInt(totalPoints);
			} else {
				// seeded with the user id, so the same user always gets the same wall
				long userId = UserService.getCurrentUser().getId();
				// A Random seeded with the same id gives the same first nextInt for the same
				// bound. The wall therefore changes for a user only if the total weight or any
				// single weight changes.
				Random randGen = new Random(userId);
				rand = randGen.nextInt(totalPoints);
			}
		}
		
		OfferWallType offerWallType = pickWeightedWall(walls, rand);
		DebugLog.logVerbose("skouetpoints", "offer wall to show: "+offerWallType.name() + ", rand: " + rand);
		return offerWallType;
    }
	
	
    /**
     * Picks an offer wall based on their weights against a preselected random number
     * @param walls The weights of the offer walls
     * @param rand The random number
     * @return The offer wall chosen
     */
    private OfferWallType pickWeightedWall(Map<OfferWallType, Integer> walls, int rand) {
    	OfferWallType offerWallType;
		
		// find the first offer wall where the weight is rand < current value
		int current = 0;
		
		// Example: weights 2, 3 and 5 give ranges [0,2) FLURRY, [2,5) TRIALPAY and [5,10)
		// SPONSORPAY. With rand 4, current becomes 2 and then 5, so TRIALPAY is returned. A zero
		// weight adds an empty range.
		for (OfferWallType key : walls.keySet()) {
			current = current + walls.get(key);
			
			if (rand < current) {
				return key;
			}
		}
		
		// Reached only when rand is not below the total, which from pickOfferWall happens only
		// when every weight is 0.
		offerWallType = OfferWallType.NONE;
    	return offerWallType;
    }
    
    /**
     * Opens an offer wall
     * 
     * @param offerWallType The offer wall selected
     */
    private void openOfferWall(OfferWallType offerWallType) {
    	// Stays false for null, for NONE, and for SPONSORPAY without a loaded intent. In those
    	// cases the no-offers toast is shown instead.
    	boolean openedOfferWall = false;
    	if (offerWallType != null) {
    		switch (offerWallType) {
	    		case FLURRY:
	    			// show flurry
	    			Intent hiyaIntent = new Intent(this, FlurryOffers.class);
	    	        startActivity(hiyaIntent);
	    	        openedOfferWall = true;
	    			break;
	    		case TRIALPAY:
	    			// show trialpay
	    			startActivity(new Intent(this, TrialPayOffersWall.class));
	    			openedOfferWall = true;
	    			break;
	    		case SPONSORPAY:
	    			// show sponsorpay
                    if (pendingOfferIntent != null) {
	    			    // Launched for result with request code 11856 so onActivityResult can
	    			    // refresh the user after the wall closes.
	    			    startActivityForResult(pendingOfferIntent, 11856);
	    			    openedOfferWall = true;
                    }
	    			break;
	    		default:
	    			break;
    		}
    	}
    	
		if (!openedOfferWall) {
            Toast.makeText(this, getString(R.string.points_no_offers), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    
    	// Any result code counts, so the user is refreshed even when the wall is closed without
    	// completing an offer.
    	if (requestCode == 11856) {
    		UserService.refreshCurrentUserNoContext();
    	}
    }
    
    @Override
	public void onExtraInit() {
	}

	/**
	 * These callbacks on the activity itself are empty. The request in onResume passes its own
	 * anonymous callback.
	 */
	@Override
	public void onAdAvailable(Intent intent) {
	}

	@Override
	public void onAdNotAvailable(AdFormat format) {
	}

	@Override
	public void onRequestError(RequestError error) {
	}
}
