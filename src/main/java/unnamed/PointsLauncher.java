/*
 * Opens the points activity class given by PointsActivityBase for a result, with the number of
 * points needed and where it was opened from. It can also pass a feature name, a Features value
 * and explanatory text. The result comes back to the calling BaseActivity under the given
 * requestCode.
 */
package unnamed;

import android.content.Intent;

import com.belranix.android.connector.enums.Features;

public class PointsLauncher {


    public static FeatureGatedNotification pendingPoints = null;

    public static void startPointsActivity(BaseActivity base, int requestCode, int pointsNeeded,
                                           String openedFrom) {
        Intent intent = new Intent(base, PointsActivityBase.getActivityClass());
        intent.putExtra("total_points_needed", pointsNeeded);
        intent.putExtra("points_opened_from", openedFrom);

        base.launchActivityForResult(intent, requestCode);
    }

    public static void startPointsActivityWithFeature(
            BaseActivity base,
            int requestCode,
            int pointsNeeded,
            String pointsOpenedFrom,
            String featureName,
            Features feature
    ) {
        // This method takes pointsOpenedFrom before featureName, but startFeaturePointsActivity
        // takes featureName first. The arguments are passed in the target's order, and no
        // explanatory text is given.
        startFeaturePointsActivity(base, requestCode, pointsNeeded,
                featureName, pointsOpenedFrom, feature, null);
    }

    public static void startFeaturePointsActivity(
            BaseActivity base,
            int requestCode,
            int pointsNeeded,
            String featureName,
            String pointsOpenedFrom,
            Features feature,
            String explantoryTextBody
    )
    {
        Intent intent = new Intent(base, PointsActivityBase.getActivityClass());
        intent.putExtra("total_points_needed", pointsNeeded);
        intent.putExtra("points_opened_from", pointsOpenedFrom);
        intent.putExtra("feature_name", featureName);
        // Feature and text extras are added only when non-null, so the receiving activity finds
        // them missing rather than null.
        if (feature != null) {
            intent.putExtra("feature", feature);
        }

        if (explantoryTextBody != null) {
            intent.putExtra("explanatory_feature_text", explantoryTextBody);
        }

        base.launchActivityForResult(intent, requestCode);
    }
}
