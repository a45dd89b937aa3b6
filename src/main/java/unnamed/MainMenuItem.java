/*
 * Extends BaseMenuItem with an optional action button and renders the item as a list row. getView
 * reuses convertView through a MenuItemHolder stored in its tag and otherwise inflates one of two
 * layouts, chosen by the server config's menu style. It then binds the label, icon, indicator and
 * button. Views that a layout lacks come back null from findViewById and are skipped.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

public class MainMenuItem extends BaseMenuItem {

	protected String buttonText;
	protected View.OnClickListener buttonListener;
	protected Integer buttonBackground;
	private int paddingStart = 0;
	private int paddingEnd = 0;
	
	public MainMenuItem(String label, Integer iconResId, Integer bgResId, View.OnClickListener listener, String buttonText,
			View.OnClickListener buttonListener, Integer buttonBackground, int paddingStart){
		super(label, iconResId, bgResId, listener);
		this.buttonListener = buttonListener;
		this.buttonText = buttonText;
		this.buttonBackground = buttonBackground;
		this.paddingStart = paddingStart;
		// The end padding copies the start value, so the button's horizontal padding is symmetric.
		this.paddingEnd = paddingStart;
	}
	
	public String getButtonText() {
		return buttonText;
	}

	public View.OnClickListener getButtonListener() {
		return buttonListener;
	}
	
	@Override
	public View getView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		
		View v = convertView;
		MenuItemHolder holder;
		// Read on every call; it picks the layout to inflate and whether custom button padding
		// applies.
		boolean newStyle = ServerConfigManager.getCurrentConfig().isNewMenuStyle();
		if (v == null) {
			holder = new MenuItemHolder();
			
			v = inflater.inflate(newStyle ? R.layout.new_main_menu_button : R.layout.main_menu_button, null);
			holder.label = (TextView) v.findViewById(R.id.menu_label);
			holder.icon = (ImageView) v.findViewById(R.id.menu_icon);
			holder.indicator = v.findViewById(R.id.menu_indicator);
			holder.button = (Button) v.findViewById(R.id.menu_button);  
			v.setTag(holder);
		} else {
			holder = (MenuItemHolder) v.getTag();
		}
	
		holder.label.setText(getLabel());
		
		if(holder.icon != null){
			boolean hasContent = getIconRes() != null;
			// A missing icon is GONE, so it takes no space in the row.
			holder.icon.setVisibility(hasContent ? View.VISIBLE : View.GONE);
			if(hasContent)holder.icon.setImageResource(getIconRes());
		}
		
		if (holder.indicator != null) {
			boolean hasContent = getBackgroundRes() != null;
			// The indicator is INVISIBLE rather than GONE, so it keeps its space in the layout.
			holder.indicator.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
			if (hasContent){
				holder.indicator.setBackgroundResource(getBackgroundRes());
				// The row background is set in both branches, so a recycled row does not keep the
				// previous item's highlight.
				v.setBackgroundColor(v.getContext().getResources().getColor(R.color.menu_highlight));
			}
			else{
				v.setBackgroundResource(R.drawable.main_menu_item_bg);
			}
		}
		
		if (holder.button != null) {
			holder.button.setText(getButtonText());
			if (buttonBackground != null) {
				holder.button.setBackgroundResource(buttonBackground);
				
				if(!newStyle){ //first menu style needs custom padding for backgrounds
					holder.button.setPadding(paddingStart, 0, paddingEnd, 0);
				}
			}
			
			View.OnClickListener l = getButtonListener();
			// The listener is always set, even when null, so a recycled button drops its
			// earlier listener.
			holder.button.setOnClickListener(l);
		
		}

		return v;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	class MenuItemHolder { // Rows class
		public ImageView icon;
		public TextView label;
		public View indicator;
		public Button button;

		private MenuItemHolder() {}
	}
	
}
