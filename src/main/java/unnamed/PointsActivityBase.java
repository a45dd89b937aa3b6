/*
 * Shared base for the points purchase screen. On create, it logs a screen-open event and sends an
 * analytics JSON message; subclasses show the plans through bindPlans. PlansLoadTask fetches plans
 * in the background, drops any whose name contains "vip", optionally reverses them, appends them
 * to the shared plans list and calls bindPlans. onActivityResult handles a successful purchase
 * result: it toasts the points gained and, when the screen was opened for WCMO or WFM, finishes
 * with RESULT_OK. Configuration changes are routed to the applyContentWidth hook.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.belranix.android.activities.points.PointsActivity;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.utils.points_subscriptions.PointsPlan;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointsActivityBase extends FeatureActivity {

    public List<PointsPlan> plans = new ArrayList<PointsPlan>();
    /**
     * Both indices start at -1, and this class never changes them.
     */
    public int selectedPlanIndex = -1;
    public int pendingPlanIndex = -1;
    /**
     * Read in onActivityResult to decide whether to finish with RESULT_OK; nothing in this class
     * sets it.
     */
    public Features feature;

    public static Class<?> getActivityClass() {
        // Lets callers start the concrete points screen without naming that class.
        return PointsActivity.class;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventLogger.getInstance().logEvent("Points - Screen Opened",
                new String[]{"ScreenType", getScreenType()});

        // May be null when the extra is missing; it is passed unchanged to
        // StringUtils.toSourceValue.
        String pointsOpenedFrom = getIntent().getStringExtra("points_opened_from");

        JSONObject pointsEvent = AnalyticsJsonBuilder.buildDeviceVersionMessage();
        try {
            pointsEvent.put("source", StringUtils.toSourceValue(pointsOpenedFrom));
            // The analytics message uses the literal carousel, while the logged event above uses
            // getScreenType.
            pointsEvent.put("ScreenType", "carousel");
        } catch (JSONException e) {
            // A JSON failure only prints the stack trace; the message is still sent with whichever
            // fields were added.
            e.printStackTrace();
        }

        AnalyticsJsonBuilder.sendJson("points.open", pointsEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are handled in place and routed to applyContentWidth, empty by default.
        applyContentWidth();
    }

    protected void applyContentWidth() {

    }

    protected abstract void bindPlans();

    protected String getScreenType() {
        return "carousel";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request code 11234 is handled, and data must be non-null in that
        // case.
        if (requestCode == 11234 && resultCode == RESULT_OK) {
            boolean isSubscription = data.getBooleanExtra("isSubscriptionPlan", false);
            PointsPlan plan = (PointsPlan) data.getSerializableExtra("plan");

            if (plan != null && plan.getPoints() > 0) {
                // The toast shows getPointsIfSubscribed when isSubscriptionPlan is true and base
                // points otherwise. There is no toast when the plan is missing or has zero points.
                ToastHelper.showToast(this, getString(R.string.points_added, isSubscription ? plan.getPointsIfSubscribed() : plan.getPoints()),
                        R.drawable.generic_toast_icon_points, Toast.LENGTH_LONG);
            }

            // when opened for WCMO or WFM, report success to the caller
            if (feature == Features.WCMO || feature == Features.WFM) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public boolean isPointsFeatureEnabled() {
        // The AppConfig flag turns points on regardless of the server config.
        return AppConfig.isCalabash || ServerConfigManager.getInstance().getConfig().isPointsEnabled();
    }

    public class PlansLoadTask extends CancelableTask<Void, Void, List<PointsPlan>> {
        public PlansLoadTask(ActivityTaskHost host) {
            super(host);
        }

        @Override
        protected List<PointsPlan> doInBackground(Void... params) {
            return SoapCalls.getPointPlans();
        }

        @Override
        public void onResultDelivered(List<PointsPlan> result) {
            // A null or empty result leaves plans and the UI untouched, and bindPlans is not
            // called.
            if (result == null || result.isEmpty()) {
                return;
            }

            for (int i = 0; i < result.size(); ++i) {
                PointsPlan plan = result.get(i);
                // Locale.ROOT keeps lower-casing independent of device language, so names
                // containing VIP or Vip are also dropped.
                if (!plan.getName().toLowerCase(Locale.ROOT).contains("vip")) {
                    // Adds to the outer list without clearing it first, so a second run appends
                    // the plans again.
                    plans.add(plan);
                }
            }
            if (shouldReverseOrder()) {
                // Reverses the whole outer list, including any plans added earlier.
                Collections.reverse(plans);

            }

            onPlansLoaded(plans);
        }

        /**
         * Subclass hook. The default ignores its argument and calls bindPlans, which works from
         * the outer plans list.
         */
        protected void onPlansLoaded(List<PointsPlan> plans) {
            bindPlans();
        }

        /**
         * Override to return true to show plans in reverse of the server's order.
         */
        protected boolean shouldReverseOrder() {
            return false;
        }
    }
}
