package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current user's popularity, read from the insights reply: popularity_score, search_rank and
 * daily_stats (the last seven days, oldest first) of {value, profile_views, chat_requests,
 * interested}. Missing keys read as 0 or an empty list.
 */
public class ProfileStats {
	public final List<DailyStat> dailyStats = new ArrayList<DailyStat>();
	public int popularityScore;
	public int searchRank;

	public ProfileStats(JSONObject json) {
		popularityScore = json.optInt("popularity_score");
		searchRank = json.optInt("search_rank");
		JSONArray days = json.optJSONArray("daily_stats");
		for (int i = 0; days != null && i < days.length(); i++) {
			JSONObject day = days.optJSONObject(i);
			DailyStat stat = new DailyStat();
			stat.value = day.optInt("value");
			stat.profileViews = day.optInt("profile_views");
			stat.chatRequests = day.optInt("chat_requests");
			stat.interested = day.optInt("interested");
			dailyStats.add(stat);
		}
	}

	/**
	 * The day of the chart's column index (0..6), the last column being today.
	 */
	public Calendar dateForIndex(int index) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, index - 6);
		return date;
	}

	public static class DailyStat {
		public int value;
		public int profileViews;
		public int chatRequests;
		public int interested;
	}
}
