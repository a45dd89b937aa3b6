/*
 * Presents a flat list of emojis as ListView rows of columnCount cells each. getCount gives the
 * row count and bindCells maps each row and column back to a list index. When
 * PlatformSupport.isKitKatOrLater() holds, cells are TextViews showing the emoji string; otherwise
 * they are ImageViews showing the icon mapped from an emoticon code. Cell sizes and margins come
 * from EmojiPanelController's static fields, so that controller's layout must be computed first.
 * setColumnCount must be called before rows are built.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EmojiRowAdapter extends ArrayAdapter {

	private final int rowHeight;
	private final List<String> items = new ArrayList<String>();
	private final EmojiCallback callback;

	private int columnCount;

	private boolean textMode = true;
	private final float textSize;

	@Override
	public Object getItem(int position) {
		// Returns the first emoji of the row, at index columnCount * position.
		return getEmoji(columnCount * position);
	}

	public EmojiRowAdapter(Context context, int rowHeight, int textSize,
			EmojiCallback callback) {
		// The -1 resource is never inflated because getView builds every row itself.
		super(context, -1);
		this.rowHeight = rowHeight;
		this.callback = callback;
		textMode = PlatformSupport.isKitKatOrLater();
		this.textSize = textSize;
	}

	public void setItems(List<String> items) {
		this.items.clear();
		this.items.addAll(items);
		Log.v("chatmediabar", "number of rows: " + getCount());
		notifyDataSetChanged();
	}

	public int getCount() {
		if (columnCount == 0) return 0;
		// Rows round up: 25 emojis in 8 columns give 4 rows, the last holding one emoji; a column
		// count of 0 gives no rows.
		return (int) Math.ceil((float) items.size() / (float) columnCount);
	}

	public String getEmoji(int position) {
		return items.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout vg = (LinearLayout) convertView;
		// A new row gets its columnCount cells once; a recycled row keeps its cells and is only
		// rebound, so columnCount has to stay the same while rows exist.
		if (vg == null) {
			vg = new LinearLayout(getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
			vg.setLayoutParams(lp);
			vg.setOrientation(LinearLayout.HORIZONTAL);
			this.addCells(vg);
		}
		bindCells(vg, position);
		return vg;
	}

	public void bindCells(ViewGroup vg, int position) {
		for (int i = 0; i < columnCount; i++) {
			// Row 2 of an 8-column grid covers indices 16 to 23; an index past the end blanks the
			// cell and drops its tag and listener, since a recycled row may still hold old values.
			int l = columnCount * position + i;
			if (textMode) {
				ViewGroup fl = (ViewGroup) vg.getChildAt(i);
				TextView emoji = (TextView) fl.getChildAt(0);

				if (l < items.size()) {
					emoji.setText(getEmoji(l));
					emoji.setTag(getEmoji(l));
					emoji.setOnClickListener(clickListener);
				}
				else {
					emoji.setText("");
					emoji.setTag(null);
					emoji.setOnClickListener(null);
				}
			}
			else {
				ImageView emoji = (ImageView) vg.getChildAt(i);
				if (l < items.size()) {
					emoji.setImageResource(getResourceId(l));
					emoji.setTag(items.get(l));
					emoji.setOnClickListener(clickListener);
				}
				else {
					emoji.setImageResource(0);
					emoji.setTag(null);
					emoji.setOnClickListener(null);
				}
			}
		}
	}

	private int getResourceId(int position) {
		return SmileEmoticons.emoticonIcons.get(items.get(position));
	}

	private void addCells(ViewGroup vg) {
		for (int i = 0; i < columnCount; i++) {
			if (textMode) {
				FrameLayout fl = new FrameLayout(vg.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(EmojiPanelController.emojiSize, EmojiPanelController.rowHeight);
				// Only the first cell adds initialMargin to its left margin, which centres the row
				// in the screen's leftover width.
				lp.setMargins(EmojiPanelController.horizontalMargin + (i == 0? EmojiPanelController.initialMargin :0), 0, EmojiPanelController.horizontalMargin, 0);
				TextView emoji = new TextView(vg.getContext());
				emoji.setTextSize(textSize);
				emoji.setTextColor(Color.BLACK);
				fl.addView(emoji);
				vg.addView(fl, lp);
			}
			else {
				ImageView emoji = new ImageView(vg.getContext());
				emoji.setAdjustViewBounds(true);
				// Image cells share the row width by weight 1 and take cellWidth as their height.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, EmojiPanelController.cellWidth);
				lp.setMargins(EmojiPanelController.cellSpacing,
						EmojiPanelController.cellSpacing,
						EmojiPanelController.cellSpacing, 0);
				lp.weight = 1;
				vg.addView(emoji, lp);
				((LinearLayout) vg).setWeightSum(0);
			}
		}
	}

	public void setColumnCount(int count) {
		columnCount = count;
	}

    private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			String data = (String) view.getTag();
			// The tag holds the emoji string; only cells that hold an emoji get this listener, so
			// the tag is set whenever it runs, and blank strings are ignored.
			if (!data.trim().isEmpty()) {
				callback.onEmojiSelected(data);
			}
		}
	};
}
