/*
 * Shows a challenge screen chosen by DarwinChallengeManager when the screen starts, provided a
 * session is valid and the current user is loaded. If the manager holds no challenge yet, onStart
 * only asks it to retrieve one, so a challenge can appear at a later start. Otherwise the
 * challenge matched to this context is shown: buildChallengeIntent picks the activity from the
 * challenge's trigger and result views, and showChallenge adds the texts and starts it. Starting
 * the activity uses the context stored in onCreate, so onCreate must run first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.darwinchallenges.DarwinBasicChallenge;
import com.belranix.android.activities.darwinchallenges.DarwinBuzzChallenge;
import com.belranix.android.activities.darwinchallenges.DarwinFeatureMeChallenge;
import com.belranix.android.activities.darwinchallenges.DarwinProfilePictureChallenge;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.login.LoginManager;

public class DarwinChallengeFeature extends EmptyFeature {
    
    /**
     * Stored by onCreate and used to build and start every challenge intent.
     */
    private Context context;
    
    public void showChallenge(DarwinChallenge darwinChallengeEntry) {
        Intent intent = buildChallengeIntent(darwinChallengeEntry);
        
        intent.putExtra("title", darwinChallengeEntry.getTitle());
        intent.putExtra("description", darwinChallengeEntry.getMessage());
        intent.putExtra("confirmButton", darwinChallengeEntry.getOptIn());
        intent.putExtra("cancelButton", darwinChallengeEntry.getOptOut());
        
        // A MeetPeople screen is told about a feature-me challenge before the challenge activity
        // opens.
        if (context instanceof MeetPeople &&
        		darwinChallengeEntry.getViewResult() != null &&
        		darwinChallengeEntry.getViewResult()
            .equals("SKRuleViewFeatureMe"))
        {
            ((MeetPeople) context).onFeatureMeChallenge();
        }
        
        context.startActivity(intent);
    }
    
    /**
     * Chooses by trigger and result view. For example, trigger SKRuleViewBuzz with result
     * SKRuleViewBuzzPost gives DarwinBuzzChallenge, and result SKRuleViewProfilePictureEdit gives
     * DarwinProfilePictureChallenge whatever the trigger. A null result, or any other pair, falls
     * back to DarwinBasicChallenge.
     */
    private Intent buildChallengeIntent(DarwinChallenge darwinChallengeEntry) {
        Intent intent = null;
        String result = darwinChallengeEntry.getViewResult();
        String origin = darwinChallengeEntry.getViewTrigger();
        
        if (result != null) {
            if (origin.equals("SKRuleViewMeetPeople") &&
            		result.equals("SKRuleViewFeatureMe")) {
                intent = new Intent(context, DarwinFeatureMeChallenge.class);
            }
            else if (origin.equals("SKRuleViewBuzz") &&
            		result.equals("SKRuleViewBuzzPost")) {
                intent = new Intent(context, DarwinBuzzChallenge.class);
            }
            else if (result.equals("SKRuleViewProfilePictureEdit")) {
                intent = new Intent(context, DarwinProfilePictureChallenge.class);
            }
        }
        
        if (intent == null) {
            intent = new Intent(context, DarwinBasicChallenge.class);
        }
        
        return intent;
    }

   
    @Override
    public void onStart(Context context) {
        if (LoginManager.isSessionValid() && UserService.isCurrentUserLoaded())
        {
        	DarwinChallengeManager darwinChallengeManager = DarwinChallengeManager.getInstance();
        	// The first start only asks for a challenge; nothing is shown until the manager has
        	// one.
        	if (!darwinChallengeManager.hasChallenge())
            {
                DebugLog.logVerbose("appdarwin", "DarwinChallengeFeature.onStart() attempt to retrieve challenge");
                darwinChallengeManager.retrieveChallenge();
            }
            else {
            	// match challenge
            	DarwinChallenge darwinChallengeEntry = darwinChallengeManager.matchChallenge(context);
                // matchChallenge can return null when no challenge fits this context, and then
                // nothing is shown.
                if (darwinChallengeEntry != null) {
                    showChallenge(darwinChallengeEntry);
                }
            }
        }
        else {
            DebugLog.logDebug("appdarwin", "DarwinChallengeFeature.onStart() not logged in OR user not initialized"); 
        }
        
    }
    
    @Override
    public void onResume(Context context) {}
    @Override
    public void onPause(Context context) {}
    /**
     * Keeps the context that showChallenge later uses to start activities.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) { this.context = context; }
    @Override
    public void onDestroy(Context context) {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    @Override
    public void onStop(Context context) {}
}
