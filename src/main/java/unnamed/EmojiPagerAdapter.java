/*
 * Feeds a ViewPager with one ListView page per emoji category. Each page is backed by a new
 * EmojiRowAdapter that lays the category's emojis out in rows of columnCount. setCategories must
 * run before pages are created. One ListView removed by destroyItem is kept and reused by the next
 * instantiateItem.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private final EmojiCallback callback;
    private final List<Pair<PriorityItem, List<String>>> pages = new ArrayList<Pair<PriorityItem,List<String>>>();
    private Context context;
    private int columnCount;
    private final int emojiSize;
    /**
     * Holds at most one detached page list, stored with its adapter cleared so it no longer shows
     * the old category.
     */
    private ListView cachedListView;

	public EmojiPagerAdapter(Context context, int columnCount, int emojiSize, EmojiCallback callback) {
        this.context = context;
        this.columnCount = columnCount;
        this.callback = callback;
		this.emojiSize = emojiSize;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
    	ListView list = (ListView) object;
    	if (cachedListView == null) {
    		cachedListView = list;
    		cachedListView.setAdapter(null);
    	}
        container.removeView(list);
    }

    public Object instantiateItem(ViewGroup container, int position) {
    	ListView list;
    	Log.v("apptest", "instantiateItem: " + position + " " + getCount());
    	if (cachedListView != null) {
    		list = cachedListView;
    		cachedListView = null;
    	}
    	else {
    		list = new ListView(context);
    		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		list.setDivider(null);
    		Log.v("apptest", "new...");
    	}

        // Row height comes from a dimension resource; emojiSize is converted with dpToPx and
        // handed on as the row adapter's text size.
        EmojiRowAdapter adapter = new EmojiRowAdapter(context, context.getResources().getDimensionPixelOffset(R2.Dimens.chat_media_emoji_row_height), ViewUtils.dpToPx(emojiSize, context), callback);
        adapter.setColumnCount(columnCount);

        list.setAdapter(adapter);
        container.addView(list);
        // Items are set after the adapter is attached to the list and the list to the container;
        // setItems then notifies the list of the new rows.
        adapter.setItems(pages.get(position).second);

        return list;
    }

	public int getCount() {
		return pages.size();
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Pages follow the order of categories, not of the map; a category with no entry in data is
	 * paired with a null list.
	 */
	public void setCategories(List<PriorityItem> categories, HashMap<PriorityItem, List<String>> data) {
		pages.clear();
		for (PriorityItem item: categories) {
			pages.add(new Pair<PriorityItem, List<String>>(item, data.get(item)));
		}
		notifyDataSetChanged();
	}
}
