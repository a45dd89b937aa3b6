/*
 * Indexes news items by their buzz ID in one map and keeps their display order in separate ID
 * lists: one for ungrouped news and one per group key. The key -1 selects the ungrouped list.
 * addNews stores the item and places its ID in the right list, the getters turn an ID list back
 * into news objects, and removeNews drops an ID from the map and from every list. Each structure
 * has its own lock. The two list getters take the map lock first and then the list lock, while the
 * other methods hold one lock at a time.
 */
package unnamed;

import android.support.v4.util.LongSparseArray;

import com.belranix.android.connector.News;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCache {

	private static NewsCache instance;
    private static boolean enabled = true;

	private HashMap<String, News> newsById = new HashMap<String, News>();

	private ArrayList<String> ungroupedIds = new ArrayList<String>();

	private LongSparseArray<ArrayList<String>> idsByGroup = new LongSparseArray<ArrayList<String>>();

	public static synchronized NewsCache getInstance() {
		if (instance == null) {
			instance = new NewsCache();
		}
		return instance;
	}

	/**
	 * Every static accessor goes through getInstance, so whichever is called first creates the
	 * shared instance.
	 */
	public static News getNews(String id) {
		synchronized (getInstance().newsById) {
			return getInstance().newsById.get(id);
		}
	}

	public static ArrayList<News> getNewsByGroup(long groupId) {
		ArrayList<News> ret = new ArrayList<News>();
		synchronized (getInstance().newsById) {
			synchronized (getInstance().idsByGroup) {
				ArrayList<String> newsIds = getInstance().idsByGroup
						.get(groupId);
				if (newsIds != null) {
					for (String id : newsIds) {
						// An unknown group gives an empty list. An ID that is listed here but
						// absent from the map adds a null entry.
						ret.add(getInstance().newsById.get(id));
					}
				}
			}
			return ret;
		}
	}

	public static ArrayList<News> getUngroupedNews() {
		ArrayList<News> ret = new ArrayList<News>();
		synchronized (getInstance().newsById) {
			synchronized (getInstance().ungroupedIds) {
				for (String id : getInstance().ungroupedIds) {
					ret.add(getInstance().newsById.get(id));
				}
			}
			return ret;
		}
	}

	public static void putNews(News news) {
		synchronized (getInstance().newsById) {
			// putNews only stores or replaces the item in the map and touches no ID list. Such an
			// item appears in group or ungrouped results only after addNews lists its ID.
			if (getInstance().newsById.containsKey(news.getBuzzId())) {
				getInstance().newsById.remove(news.getBuzzId());
			}
			getInstance().newsById.put(news.getBuzzId(), news);
		}
	}

	public static void removeNews(String newsId) {
		synchronized (getInstance().newsById) {
			getInstance().newsById.remove(newsId);
		}

		synchronized (getInstance().ungroupedIds) {
			getInstance().ungroupedIds.remove(newsId);
		}
		synchronized (getInstance().idsByGroup) {
			for (int i = 0, len = getInstance().idsByGroup.size(); i < len; i++) {
				ArrayList<String> groupList = getInstance().idsByGroup
						.valueAt(i);
				if (groupList != null) {
					groupList.remove(newsId);
				}
			}
		}

	}

	public static void addNews(News news, int pos, long groupKey) {

		synchronized (getInstance().newsById) {
			if (getInstance().newsById.containsKey(news.getBuzzId())) {
				getInstance().newsById.remove(news.getBuzzId());
			}
			getInstance().newsById.put(news.getBuzzId(), news);
		}

		// A group key of -1 means ungrouped, the same convention removeGroup uses.
		if (groupKey != -1) {
			synchronized (getInstance().idsByGroup) {

				ArrayList<String> groupIds = getInstance().idsByGroup
						.get(groupKey);
				if (groupIds == null) {
					groupIds = new ArrayList<String>();
					getInstance().idsByGroup.put(groupKey, groupIds);
				}

				// An ID that is already listed keeps its position; only the stored object above is
				// replaced.
				if (!groupIds.contains(news.getBuzzId())) {
					// Positions outside the list append. With three IDs listed, pos 0 puts the ID
					// first, pos 3 inserts it at the end, and pos 5 or -1 also appends it.
					if (pos >= 0 && pos <= groupIds.size()) {
						groupIds.add(pos, news.getBuzzId());
					} else {
						groupIds.add(news.getBuzzId());
					}
				}
			}

		} else {
			synchronized (getInstance().ungroupedIds) {
				if (!getInstance().ungroupedIds.contains(news.getBuzzId())) {
					if (pos >= 0 && pos <= getInstance().ungroupedIds.size()) {
						getInstance().ungroupedIds.add(pos, news.getBuzzId());
					} else {
						getInstance().ungroupedIds.add(news.getBuzzId());
					}
				}
			}
		}
	}

	public static void clear() {
		synchronized (getInstance().newsById) {
			getInstance().newsById.clear();
		}
		synchronized (getInstance().ungroupedIds) {
			getInstance().ungroupedIds.clear();
		}
		synchronized (getInstance().idsByGroup) {
			getInstance().idsByGroup.clear();
		}
	}

	public static void removeGroup(long groupId) {

		// Only ID lists are dropped; the news objects stay in the map and can still be fetched
		// with getNews.
		if (groupId == -1) {
			synchronized (getInstance().ungroupedIds) {
				getInstance().ungroupedIds.clear();
			}

		} else {
			synchronized (getInstance().idsByGroup) {
				getInstance().idsByGroup.remove(groupId);
			}
		}

	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		NewsCache.enabled = enabled;
	}

}
