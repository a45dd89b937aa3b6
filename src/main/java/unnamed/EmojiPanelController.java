/*
 * Drives the emoji keyboard, loading categories either from the bundled emoticon codes or from a
 * raw JSON resource. It sizes emoji cells to the screen width, builds one tab per category and
 * fills a ViewPager through EmojiPagerAdapter. Cell sizes and margins live in static fields that
 * EmojiRowAdapter reads while building rows, so they hold the last layout calculated. Tab clicks
 * move the pager and page changes move the tab selection, which relies on tab index matching page
 * index. Holding the delete button runs a CacheCleanerThread given the callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiPanelController implements ViewPager.OnPageChangeListener {

	private LinearLayout tabHolder;
	private View selectedTab;

	private EmojiPagerAdapter pagerAdapter;
	/**
	 * textSize starts as a pixel dimension and may be lowered by calculateLayout; it is also
	 * passed to the pager adapter as its emoji size.
	 */
	private int columnCount, textSize;
	String sampleEmoji;

    /**
     * categoryMap owns each category's emoji list; categories holds the same keys in sorted order
     * and its indices are the page indices.
     */
    private final HashMap<PriorityItem, List<String>> categoryMap = new HashMap<PriorityItem, List<String>>();
    private final List<PriorityItem> categories = new ArrayList<PriorityItem>();
    private final List<String> countrySpecificEmojis = new ArrayList<String>();
    /**
     * The last category in which an emoji with a listed country alias was found; only that
     * category's list is pruned by removeCountrySpecificEmojis.
     */
    private PriorityItem countryCategory;

	static int emojiSize, rowHeight, rowMarginTop, horizontalMargin, initialMargin;

    private Context context;
    private EmojiCallback emojiCallback;

	/*
	 * Started while the delete button is held down and stopped when it is
	 * released or the touch is cancelled
	 */
	private CacheCleanerThread holdRepeater = null;
	/**
	 * ACTION_DOWN starts a repeater only when none is running, and ACTION_UP or ACTION_CANCEL
	 * stops and clears it, so at most one thread runs per press; other actions such as moves
	 * return false.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				if (holdRepeater != null) {
					holdRepeater.stopRunning();
					holdRepeater = null;
				}
				consumed = true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (holdRepeater == null) {
					holdRepeater = new CacheCleanerThread(emojiCallback);
					holdRepeater.start();
				}
				consumed = true;
			}
			return consumed;
		}
	};

	ViewPager pager;

    private final List<String> countryCodes = new ArrayList<String>();

	public EmojiPanelController(View parent, Context context, EmojiCallback callback) {

        this.context = context;
        this.emojiCallback = callback;

        // Get constants from the resources
        emojiSize = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_size_in_list);
        rowHeight = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_row_height);
        horizontalMargin = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_margin_in_list);
        rowMarginTop = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_row_margin_top);

        // Find views
        pager = (ViewPager) parent.findViewById(R2.Ids.emoji_keyboard_view_pager);
		parent.findViewById(R2.Ids.chat_media_emoji_delete_btn).setOnTouchListener(touchListener);

        // Set up the pager
        textSize = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_textsize_in_list);
		pager.addOnPageChangeListener(this);

		initCountryCodes();
	}

	/**
	 * The page index is the category's position in the sorted categories list; a category not in
	 * it gives -1 to setCurrentItem.
	 */
	public void scrollToCategory(PriorityItem item) {
		pager.setCurrentItem(categories.indexOf(item));
	}

	private int measureTextWidth(String str, int dps) {
		TextPaint tp = new TextPaint();
		tp.setTextSize(ViewUtils.dpToPx(dps, context));
		Rect box = new Rect();
		tp.getTextBounds(str, 0, str.length(), box);
		return box.width();
	}

	/**
	 * Order matters. calculateLayout reads sampleEmoji from the loaded categories.
	 * removeCountrySpecificEmojis uses the textSize it settles on. The adapter needs columnCount
	 * from it. At least one category holding at least one emoji is required, or the sample lookup
	 * and categories.get(0) throw.
	 */
	public void setupView(View parent) {

        // Build the relevant data
        loadCategories();
        calculateLayout();
        removeCountrySpecificEmojis();

        // Build the base layout
        buildTabs((LinearLayout) parent.findViewById(R2.Ids.emoji_keyboard_tab_holder));

        // Set the adapter
		pagerAdapter = new EmojiPagerAdapter(this.context, columnCount, textSize, emojiCallback);
		pagerAdapter.setCategories(categories, categoryMap);
		pager.setAdapter(pagerAdapter);

		// Force button selection
		showCategory(categories.get(0));

		parent.requestLayout();
		parent.invalidate();
	}

	public void buildTabs(LinearLayout holder) {
		this.tabHolder = holder;

		// Tabs come from the map keys, which are the same categories as the sorted list. Sorting,
		// reversing, then inserting each tab at index 0 restores ascending order: for keys A, B, C
		// the loop adds C, then B before it, then A, giving A, B, C. Child index therefore equals
		// page index.
		List<PriorityItem> keys = new ArrayList<PriorityItem>(categoryMap.keySet());
		// With fewer than two categories no tabs are built and the holder is hidden.
		if (keys.size() < 2) {
			this.tabHolder.setVisibility(View.GONE);
		}
		else {
			Collections.sort(keys);
			Collections.reverse(keys);
			for (final PriorityItem category : keys) {
				TextView tab = new TextView(context);
				tab.setText(category.name);
				tab.setGravity(Gravity.CENTER);
				tab.setTextColor(Color.BLACK);
				tab.setTextSize(ViewUtils.dpToPx(textSize, context));
				tab.setBackgroundResource(R2.Drawables.generic_transparent_item_background);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				holder.addView(tab, 0, lp);
				tab.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectTab(v);
						showCategory(category);
					}
				});
			}
			selectTab(holder.getChildAt(0));
			// Each tab weighs 1 out of keys.size() + 1, so 3 tabs share three quarters of the
			// holder's width.
			holder.setWeightSum(keys.size() + 1);
		}
	}


	public void showCategory(PriorityItem category) {
		scrollToCategory(category);
	}


	private void selectTab(View tab) {
		if (selectedTab != null)
			selectedTab.setSelected(false);
		selectedTab = tab;
		tab.setSelected(true);
	}

	private void loadCategories() {
		// Without JSON loading, a single category with default fields receives every code in
		// SmileEmoticons.emoticonCodes.
		if (!shouldLoadFromJson()) {
			PriorityItem everything = new PriorityItem();
			List<String> emoticons = new ArrayList<String>();
			categoryMap.put(everything, emoticons);
		    categories.add(everything);

			for (String s : SmileEmoticons.emoticonCodes) {
				emoticons.add(s);
			}
		}
		else {
			// The JSON is looked up by resource name in the app's own package and read whole into
			// one string; a read error is printed and whatever was read is still parsed.
			InputStream is = context.getResources().openRawResource(
					context.getResources().getIdentifier("raw/emoji", "raw",
							context.getPackageName()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder builder = new StringBuilder();
			try {
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
			catch (IOException exception) {
				exception.printStackTrace();
			}
			finally {
				NetworkHelper.closeQuietly(reader);
			}
			try {
	            // Expects an array of objects with category_name and emoji_list; each category's
	            // priority is its index in the file.
	            JSONArray categoryList = new JSONArray(builder.toString());
				for (int i=0; i < categoryList.length(); i++) {
					JSONObject category = (JSONObject) categoryList.get(i);
					String categoryName = category.getString("category_name");
					JSONArray emojis = category.getJSONArray("emoji_list");

					PriorityItem categoryObject = new PriorityItem();
					categoryObject.name = categoryName;
					categoryObject.priority = i;
					List<String> items = new ArrayList<String>();
					categoryMap.put(categoryObject, items);
					for (int j=0; j < emojis.length(); j++) {
						JSONObject emoji = emojis.getJSONObject(j);
						if (emoji.has("emoji")) {
							items.add(emoji.getString("emoji"));
						}
						// Only the first alias is checked; a match in countryCodes records the
						// emoji for possible removal and marks its category.
						if (emoji.has("aliases")) {
							JSONArray aliases = emoji.getJSONArray("aliases");
							if (aliases.length() > 0) {
								String alias = aliases.getString(0);
								if (countryCodes.contains(alias)) {
									countryCategory = categoryObject;
									countrySpecificEmojis.add(emoji.getString("emoji"));
								}
							}
						}
					}
				}

			    // categories is filled only after every entry parses; a JSONException stops
			    // parsing, prints the trace and leaves categories empty while categoryMap keeps
			    // what was already added.
			    categories.addAll(categoryMap.keySet());
			    Collections.sort(categories);
			}
			catch (JSONException exception) {
				exception.printStackTrace();
			}
		}
	}

	private boolean shouldLoadFromJson() {
		return PlatformSupport.isKitKatOrLater();
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int pos) {
		selectTab(tabHolder.getChildAt(pos));
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	private void calculateLayout() {
		// Go navigate the hash to extract a valid emoji
		if (sampleEmoji == null) {
			// The first emoji of whichever list the map iterator returns first serves as the width
			// sample, so that list must not be empty.
			sampleEmoji = categoryMap.values().iterator().next().get(0);
		}

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int cellsInRow = 0;
        initialMargin = 0;

		if (!shouldLoadFromJson()) {
			cellWidth = ViewUtils.dpToPx(30.0F, context);
			cellSpacing = ViewUtils.dpToPx(10.0F, context);
			// Non-JSON mode uses cells 30 dp wide with 10 dp spacing on each side; if these
			// convert to 90 and 30 px on a 1080 px screen, 1080 / (90 + 60) gives 7 columns.
			cellsInRow = width / (cellWidth + cellSpacing * 2);

			Log.v("appchatmediabar", "calculate smileys in row: " + width + " " + cellWidth + " " + cellSpacing);
		}
		else {
			textSize = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_textsize_in_list);
			int maxWidth = context.getResources().getDimensionPixelSize(R2.Dimens.chat_media_emoji_textsize_in_list) * 2;

			int neededWidth = measureTextWidth(sampleEmoji, textSize);
			// Lowers the text size one step at a time until the sample fits in twice the starting
			// size, stopping at 10. The cell is the measured width plus 4, and the column count is
			// how many cells with a horizontal margin on each side fit the screen.
			while (neededWidth > maxWidth && textSize > 10) {
				textSize--;
				neededWidth = measureTextWidth(sampleEmoji, textSize);
			}
			emojiSize = neededWidth + 4;
			cellsInRow = width / (emojiSize + horizontalMargin * 2);
			Log.v("appchatmediabar", "calculate smileys in row: " + width + " " + emojiSize + " " + horizontalMargin  + " " + cellsInRow);
		}

		// Half the leftover width goes before the first cell: with width 1080, emojiSize 96 and
		// horizontalMargin 8, each cell takes 112 and 1080 % 112 = 72, so initialMargin is 36.
		int extraSpace = width % (emojiSize + horizontalMargin * 2);
		initialMargin = extraSpace / 2;
        Log.v("appchatmediabar", "initial margin: " + initialMargin);

		columnCount = cellsInRow;
	}

	private void removeCountrySpecificEmojis() {
		if (countrySpecificEmojis.size() > 0) {
			int normalSize = measureTextWidth(sampleEmoji, textSize);
			int countrySize = measureTextWidth(countrySpecificEmojis.get(0), textSize);
			// Only the first recorded country emoji is measured; if it exceeds 1.25 times the
			// sample width (60 against 40, limit 50), all recorded ones are removed from
			// countryCategory's list.
			if (countrySize > (float) normalSize * 1.25f) {
				categoryMap.get(countryCategory).removeAll(countrySpecificEmojis);
			}
		}

	}

	/*
	 * Country codes whose emojis are removed when they render noticeably
	 * wider than the sample emoji.
	 */
	private void initCountryCodes(){
		countryCodes.add("de");
		countryCodes.add("fr");
		countryCodes.add("cn");
		countryCodes.add("us");
		countryCodes.add("es");
		countryCodes.add("it");
		countryCodes.add("ru");
		countryCodes.add("gb");
		countryCodes.add("jp");
		countryCodes.add("kr");
	}

    /**
     * Set only in non-JSON mode and read by EmojiRowAdapter for image cell height and margins.
     */
    static int cellWidth;
    static int cellSpacing;


}
