/*
 * Shows a plan's icon in an enabled or a disabled state, depending on whether FeaturePlanManager
 * reports that plan as unlocked. onStart finds the view by id in the activity and creates the
 * refresh receiver. onResume registers that receiver for the plan-loaded broadcast and redraws the
 * icon at once, and onPause unregisters it. When the view is not found, nothing is registered and
 * every later onStart tries again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.belranix.android.utils.FeaturePlansEnum;

public class FeaturePlanIconFeature extends EmptyFeature implements ActivityFeature {
    
    private int viewId;
    private PlanIconView planIconView;
    
    private int disabledIconRes;
    private int enabledIconRes;
    private FeaturePlansEnum plan;
    private RefreshReceiver planReceiver;
    
    private ImageView planImageView;
    /**
     * True once the view was found and the receiver created; it does not track whether the
     * receiver is currently registered.
     */
    private boolean registered = false;
    /**
     * Chooses a plain ImageView over a PlanIconView; the constructor sets it to false.
     */
    private boolean useImageView = false;
    
    public FeaturePlanIconFeature(int viewId, int disabledIcon, int enabledIcon, FeaturePlansEnum plan) {
        this.viewId = viewId;
        this.disabledIconRes = disabledIcon;
        this.enabledIconRes = enabledIcon;
        this.plan = plan;
        this.useImageView = false;
    }
    
    /**
     * Sets the enabled icon resource when the plan is unlocked and the disabled one otherwise, on
     * whichever view onStart found.
     */
    public void updateIcon() {
        boolean isUnlocked = FeaturePlanManager.isFeatureUnlocked(plan);
        
        if (useImageView) {
            if (isUnlocked) {
                planImageView.setImageResource(enabledIconRes);
            }
            else {
                planImageView.setImageResource(disabledIconRes);
            }
        }
        else {
            if (isUnlocked) {
                planIconView.setIconResource(enabledIconRes);
            }
            else {
                planIconView.setIconResource(disabledIconRes);
            }
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {}
    
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {}
    
    @Override
    public void onPause(Context context) {
        // Skipped when onStart never found the view, so there is no receiver to remove.
        if (registered) {
            context.unregisterReceiver(planReceiver);
        }
    }
    
    @Override
    public void onResume(Context context) {
        if (registered) {
            IntentFilter filter = new IntentFilter("com.belranix.android.FEATURES_PLAN_LOADED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(planReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.registerReceiver(planReceiver, filter);
            }
            // Redrawn on every resume, so a plan change that happened while the receiver was off
            // still shows.
            updateIcon();
        }
    }
    
    @Override
    public void onStart(Context context) {
        // findViewById needs an Activity; any other context leaves the feature inactive.
        if (!registered && context instanceof Activity) {
            if (useImageView) {
                planImageView = (ImageView) ((Activity)context).findViewById(viewId);
                if (planImageView != null) {
                    planReceiver = new RefreshReceiver(this);
                    registered = true;
                }
            }
            else {
                planIconView = (PlanIconView) ((Activity)context).findViewById(viewId);
                if (planIconView != null) {
                    planReceiver = new RefreshReceiver(this);
                    registered = true;
                }
            }
        }        
    }
    
    @Override
    public void onStop(Context context) {}
    
    @Override
    public void onDestroy(Context context) {
        
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    
}
