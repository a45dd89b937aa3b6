/*
 * Finds feature plans by id in AppController's plan list. A plan counts as unlocked when its id
 * appears as text in the current user's unlocked-features string. refreshUnlockedFeatures fetches
 * the user's profile in the background, copies its unlocked features onto the current user, and
 * then broadcasts "com.belranix.android.FEATURES_PLAN_LOADED" so listeners can read them again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.FeaturePlansEnum;

public class FeaturePlanManager {

    public static FeaturePlan getWcmoPlan() {
        return findPlan(FeaturePlansEnum.WCMO);
    }

    public static FeaturePlan getWfmPlan() {
        return findPlan(FeaturePlansEnum.WFM);
    }

    /**
     * Returns the first plan whose feature id equals the enum's id, or null when none matches.
     */
    public static FeaturePlan findPlan(FeaturePlansEnum fpe) {
        for (int i = 0; i < AppController.getFeaturePlans().size(); i++) {
            if (AppController.getFeaturePlans().get(i).getFeatureId() == fpe.getId()) {
                return AppController.getFeaturePlans().get(i);
            }
        }
        return null;
    }

    public static void refreshUnlockedFeatures() {
        FeaturePlanRefresher fpr = new FeaturePlanRefresher();
        fpr.execute(new Void[0]);
    }

    public static boolean isFeatureUnlocked(FeaturePlansEnum fpe) {
        FeaturePlan plan = findPlan(fpe);
        // Expects a current user to exist. A missing plan or a null unlocked-features string gives
        // false. Example: plan id 5 checked against "3,5" gives true.
        String unlockedFeature = UserService.getCurrentUser().getUnlockedFeatures();
        return (plan != null && unlockedFeature != null && unlockedFeature.contains(plan.getFeatureId()+""));
    }
    
    static class FeaturePlanRefresher extends AsyncTask<Void, Void, User> {

        private FeaturePlanRefresher() {}

		@Override
		protected User doInBackground(Void... params) {
		    return ProfileApi.getMyProfile();
		}
		
		@Override
		protected void onPostExecute(User retrievedUser) {
		    super.onPostExecute(retrievedUser);
		    // A fetch that returns null changes nothing and sends no broadcast. The broadcast
		    // still goes out when there is no current user.
		    if(retrievedUser != null){
		        User currentUser = UserService.getCurrentUser();
		        if(currentUser != null){
		            // Updates the user while holding the user object's own lock, the same lock
		            // other code synchronizing on that user uses.
		            synchronized (currentUser) {
		                currentUser.setUnlockedFeatures(retrievedUser.getUnlockedFeatures());
                    }
		        }
		        DebugLog.logDebug("skoutbilling", "features : retrieved user is " + retrievedUser);
                DebugLog.logDebug("skoutbilling", "features : current user is " + currentUser);
                if(currentUser != null){
                    DebugLog.logDebug("skoutbilling", "features : features are " + currentUser.getUnlockedFeatures());
                }
                
                Context ctx = AppController.getApp();
                ctx.sendBroadcast(new Intent("com.belranix.android.FEATURES_PLAN_LOADED"));
		        
		    }
		    
		}
    	
    }
}
