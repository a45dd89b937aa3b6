package unnamed;

import com.belranix.android.services.UserService;

import org.json.JSONObject;

/**
 * Loads the current user's popularity from users/{me}/insights; null when the call fails.
 */
public class ProfileStatsSource {

	public static ProfileStats fetchProfileStats() {
		JSONObject insights = InsightsRestCalls.getUserInsights(UserService.getCurrentUserId());
		return insights != null ? new ProfileStats(insights) : null;
	}
}
