package unnamed;

import android.content.Context;

import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.notifications.base.NotificationType;

/**
 * A notification whose content a feature plan unlocks for points, and what opens once it is.
 */
public interface PointsOptions {

	FeaturePlan getFeaturePlan();

	NotificationType getType();

	String getListName();

	void performActionFrom(Context context, String openedFrom);

	default FeaturePlan getFeature() {
		return getFeaturePlan();
	}

	default NotificationType getPushType() {
		return getType();
	}

	/** Where the feature opens from, the notification's list. */
	default String getPayload() {
		return getListName();
	}

	default void openFeature(Context context, String payload) {
		performActionFrom(context, payload);
	}
}
